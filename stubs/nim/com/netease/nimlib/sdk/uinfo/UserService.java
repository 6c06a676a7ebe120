// Stand-in for NetEase NIM SDK: IM profiles of accounts.
package com.netease.nimlib.sdk.uinfo;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.netease.nimlib.standin.Fut;
import com.netease.nimlib.standin.NimServer;
import com.netease.nimlib.standin.NimSession;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UserService {
    private final NimSession session;

    UserService(NimSession session) {
        this.session = session;
    }

    public NimUserInfo getUserInfo(String account) {
        // This reads NimServer directly, whereas the SDK reads a local cache that may hold nothing
        // until fetchUserInfo has run for that account.
        return NimServer.getUser(account);
    }

    public List<NimUserInfo> getUserInfoList(List<String> accounts) {
        List<NimUserInfo> list = new ArrayList<>();
        if (accounts != null) for (String a : accounts) {
            NimUserInfo u = NimServer.getUser(a);
            if (u != null) list.add(u);
        }
        return list;
    }

    public List<NimUserInfo> getAllUserInfo() {
        return NimServer.allUsers();
    }

    public InvocationFuture<List<NimUserInfo>> fetchUserInfo(List<String> accounts) {
        List<NimUserInfo> list = getUserInfoList(accounts);
        NimServer.userFetched(session, list);
        return Fut.ok(list);
    }

    /** changes the profile of the logged-in account; every client hears of it through observeUserInfoUpdate */
    public InvocationFuture<Void> updateUserInfo(Map<UserInfoFieldEnum, Object> fields) {
        return NimServer.updateOwnUser(session, fields);
    }
}
