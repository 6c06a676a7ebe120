// Stand-in for NetEase NIM SDK: runs callbacks on the main thread, as the SDK does.
package com.netease.nimlib.standin;

import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.Observer;

import java.util.List;

public final class Main {
    private static Handler handler;

    private Main() {
    }

    public static synchronized void post(Runnable r) {
        if (handler == null) handler = new Handler(Looper.getMainLooper());
        handler.post(r);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void emit(List<Observer> observers, final Object event) {
        for (final Observer o : observers) post(() -> o.onEvent(event));
    }
}
