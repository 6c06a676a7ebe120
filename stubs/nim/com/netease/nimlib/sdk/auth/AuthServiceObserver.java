// Stand-in for NetEase NIM SDK: online-status events (LOGINED, KICKOUT, FORBIDDEN, UNLOGIN ...).
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.standin.NimSession;

public class AuthServiceObserver {
    private final NimSession session;

    AuthServiceObserver(NimSession session) {
        this.session = session;
    }

    public void observeOnlineStatus(Observer<StatusCode> observer, boolean register) {
        session.observe("status", observer, register);
    }
}
