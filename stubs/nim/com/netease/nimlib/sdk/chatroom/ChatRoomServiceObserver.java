// Stand-in for NetEase NIM SDK: chat-room events.
package com.netease.nimlib.sdk.chatroom;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomKickOutEvent;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomStatusChangeData;
import com.netease.nimlib.standin.NimSession;

import java.util.List;

/**
 * Here a class bound to one NimSession; the SDK's is an interface got from NIMClient.getService.
 */
public class ChatRoomServiceObserver {
    private final NimSession session;

    ChatRoomServiceObserver(NimSession session) {
        this.session = session;
    }

    public void observeReceiveMessage(Observer<List<ChatRoomMessage>> observer, boolean register) {
        session.observe("room.msg", observer, register);
    }

    public void observeOnlineStatus(Observer<ChatRoomStatusChangeData> observer, boolean register) {
        session.observe("room.status", observer, register);
    }

    public void observeKickOutEvent(Observer<ChatRoomKickOutEvent> observer, boolean register) {
        session.observe("room.kick", observer, register);
    }
}
