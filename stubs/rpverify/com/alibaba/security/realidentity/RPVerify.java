// Stand-in for Alibaba RPVerify: the real-person check can't be done here; it finishes "not verified".
package com.alibaba.security.realidentity;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class RPVerify {
    public static final String CODE_UNAVAILABLE = "-1";

    public static void startByNative(Context context, String token, RPConfig config, final RPEventListener listener) {
        if (listener == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onFinish(RPResult.AUDIT_NOT, CODE_UNAVAILABLE, "real-person verification is not available");
            }
        });
    }
}
