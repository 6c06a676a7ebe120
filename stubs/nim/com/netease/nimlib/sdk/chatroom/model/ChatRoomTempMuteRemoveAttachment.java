// Stand-in for NetEase NIM SDK: room notification ChatRoomMemberTempMuteRemove.
package com.netease.nimlib.sdk.chatroom.model;

import com.netease.nimlib.sdk.msg.constant.NotificationType;

import java.util.List;
import java.util.Map;

public class ChatRoomTempMuteRemoveAttachment extends ChatRoomNotificationAttachment {
    private long muteDuration;

    public ChatRoomTempMuteRemoveAttachment(String operator, String operatorNick, List<String> targets, List<String> targetNicks, Map<String, Object> extension) {
        super(NotificationType.ChatRoomMemberTempMuteRemove, operator, operatorNick, targets, targetNicks, extension);
    }

    public long getMuteDuration() { return muteDuration; }

    public void setMuteDuration(long d) { muteDuration = d; }
}
