// Stand-in for NetEase NIM SDK: room notification: several queue entries removed at once (the entries of a member who left).
package com.netease.nimlib.sdk.chatroom.model;

import com.netease.nimlib.sdk.msg.constant.ChatRoomQueueChangeType;
import com.netease.nimlib.sdk.msg.constant.NotificationType;

import java.util.Map;

public class ChatRoomPartClearAttachment extends ChatRoomNotificationAttachment {
    private final Map<String, String> contentMap;

    public ChatRoomPartClearAttachment(String operator, String operatorNick, Map<String, String> contentMap) {
        super(NotificationType.ChatRoomQueueBatchChange, operator, operatorNick, null, null, null);
        this.contentMap = contentMap;
    }

    public ChatRoomQueueChangeType getChatRoomQueueChangeType() { return ChatRoomQueueChangeType.PARTCLEAR; }

    public Map<String, String> getContentMap() { return contentMap; }
}
