// Stand-in for NetEase NIM SDK: profile-change events.
package com.netease.nimlib.sdk.uinfo;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.netease.nimlib.standin.NimSession;

import java.util.List;

public class UserServiceObserve {
    private final NimSession session;

    UserServiceObserve(NimSession session) {
        this.session = session;
    }

    public void observeUserInfoUpdate(Observer<List<NimUserInfo>> observer, boolean register) {
        session.observe("user", observer, register);
    }
}
