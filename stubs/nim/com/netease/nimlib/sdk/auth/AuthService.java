// Stand-in for NetEase NIM SDK: login / logout of a client.
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.standin.NimServer;
import com.netease.nimlib.standin.NimSession;

public class AuthService {
    private final NimSession session;

    AuthService(NimSession session) {
        this.session = session;
    }

    /** fails with 302 when the account/token pair was not registered by the backend */
    public AbortableFuture<LoginInfo> login(LoginInfo info) {
        return NimServer.login(session, info);
    }

    public void logout() {
        NimServer.logout(session);
    }
}
