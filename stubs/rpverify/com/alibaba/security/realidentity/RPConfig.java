// Stand-in for Alibaba RPVerify's config: the skin settings the app sets.
package com.alibaba.security.realidentity;

public class RPConfig {
    final boolean skinInAssets;
    final String skinPath;

    RPConfig(boolean skinInAssets, String skinPath) {
        this.skinInAssets = skinInAssets;
        this.skinPath = skinPath;
    }

    public static class Builder {
        private boolean skinInAssets;
        private String skinPath;

        public Builder setSkinInAssets(boolean inAssets) {
            skinInAssets = inAssets;
            return this;
        }

        public Builder setSkinPath(String path) {
            skinPath = path;
            return this;
        }

        public RPConfig build() {
            return new RPConfig(skinInAssets, skinPath);
        }
    }
}
