// Stand-in for NetEase NIM SDK: black list of the logged-in account (a blacklisted sender's p2p messages fail with 7101).
package com.netease.nimlib.sdk.friend;

import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.standin.Fut;
import com.netease.nimlib.standin.NimServer;
import com.netease.nimlib.standin.NimSession;

import java.util.Collections;

/**
 * Here a class bound to one NimSession; the SDK's FriendService is an interface got from
 * NIMClient.getService.
 */
public class FriendService {
    private final NimSession session;

    FriendService(NimSession session) {
        this.session = session;
    }

    public boolean isInBlackList(String account) {
        return NimServer.inBlackList(session, account);
    }

    public InvocationFuture<Void> addToBlackList(String account) {
        return changed(NimServer.setBlack(session, account, true), account, true);
    }

    public InvocationFuture<Void> removeFromBlackList(String account) {
        return changed(NimServer.setBlack(session, account, false), account, false);
    }

    private InvocationFuture<Void> changed(Fut<Void> f, String account, boolean black) {
        if (f.isOk()) NimUIKitImpl.getContactChangedObservable().notifyBlackList(Collections.singletonList(account), black);
        return f;
    }
}
