// Stand-in for NetEase NIM SDK: runs callbacks on the main thread, as the SDK does.
package com.netease.nimlib.standin;

import android.os.Handler;
import android.os.Looper;


public final class Main {
    private Main() {
    }

    /** posts to the main looper; without one (plain JVM) runs at once */
    public static void post(Runnable r) {
        if (Looper.getMainLooper() == null) r.run();
        else new Handler(Looper.getMainLooper()).post(r);
    }
}
