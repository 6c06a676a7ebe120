package com.qw.curtain.lib;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = 2131820618;

        private string() {
        }
    }

    public static final class anim {
        public static final int
        alpha_in = 2130771980,
        alpha_out = 2130771981;

        private anim() {
        }
    }

    public static final class style {
        public static final int
                dialogWindowAnim = 2131886845,
                TransparentDialog = 2131886660;

        private style() {
        }
    }
}
