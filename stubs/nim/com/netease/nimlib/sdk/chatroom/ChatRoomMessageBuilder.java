// Stand-in for NetEase NIM SDK: makes chat-room messages.
package com.netease.nimlib.sdk.chatroom;

import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.standin.MsgImpl;

public class ChatRoomMessageBuilder {
    public static ChatRoomMessage createChatRoomTextMessage(String roomId, String text) {
        MsgImpl m = new MsgImpl(roomId, SessionTypeEnum.ChatRoom, MsgTypeEnum.text);
        m.content = text;
        return m;
    }

    public static ChatRoomMessage createChatRoomCustomMessage(String roomId, MsgAttachment attachment) {
        MsgImpl m = new MsgImpl(roomId, SessionTypeEnum.ChatRoom, MsgTypeEnum.custom);
        m.attachment = attachment;
        return m;
    }
}
