// Stand-in for NetEase NIM SDK: incoming messages, recent-contact changes, custom notifications, broadcasts.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.BroadcastMessage;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.standin.NimSession;

import java.util.List;

public class MsgServiceObserve {
    private final NimSession session;

    MsgServiceObserve(NimSession session) {
        this.session = session;
    }

    public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
        session.observe("msg", observer, register);
    }

    public void observeRecentContact(Observer<List<RecentContact>> observer, boolean register) {
        session.observe("recent", observer, register);
    }

    public void observeCustomNotification(Observer<CustomNotification> observer, boolean register) {
        session.observe("notify", observer, register);
    }

    public void observeBroadcastMessage(Observer<BroadcastMessage> observer, boolean register) {
        session.observe("broadcast", observer, register);
    }
}
