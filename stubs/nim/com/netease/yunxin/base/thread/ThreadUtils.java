// Stand-in for NetEase yunxin base (NRTC): main-thread helpers.
package com.netease.yunxin.base.thread;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtils {
    /** runs at once on the main thread, else posts to it */
    public static void runOnUiThread(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) r.run();
        else new Handler(Looper.getMainLooper()).post(r);
    }

    public static void runOnUiThreadDelayed(Runnable r, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(r, delayMillis);
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
