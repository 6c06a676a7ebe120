// Stand-in for NetEase NIM SDK: entry point; hands out the services of the current client (see NimSession for several clients).
package com.netease.nimlib.sdk;

import android.content.Context;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.standin.NimSession;

public class NIMClient {
    private static NimSession current = new NimSession();
    private static Context context;

    /** with a LoginInfo the client logs in at once, as the SDK's auto-login does */
    public static void init(Context ctx, LoginInfo info, SDKOptions options) {
        context = ctx == null ? null : ctx.getApplicationContext();
        if (info != null && current.getAccount() == null) current.getService(AuthService.class).login(info);
    }

    public static Context getContext() {
        return context;
    }

    public static <T> T getService(Class<T> type) {
        return current.getService(type);
    }

    public static StatusCode getStatus() {
        return current.getStatus();
    }

    /** the client NIMClient talks to now */
    public static NimSession getSession() {
        return current;
    }

    /** makes another client current (tests with two accounts); returns the one before */
    public static NimSession setSession(NimSession session) {
        NimSession old = current;
        current = session;
        return old;
    }
}
