// Stand-in for NetEase NIM SDK: room notification about the queue (also used for member exit and mute notices).
package com.netease.nimlib.sdk.chatroom.model;

import com.netease.nimlib.sdk.msg.constant.ChatRoomQueueChangeType;
import com.netease.nimlib.sdk.msg.constant.NotificationType;

import java.util.List;
import java.util.Map;

public class ChatRoomQueueChangeAttachment extends ChatRoomNotificationAttachment {
    private final ChatRoomQueueChangeType chatRoomQueueChangeType;
    private final String key;
    private final String content;

    public ChatRoomQueueChangeAttachment(NotificationType type, String operator, String operatorNick, List<String> targets,
                                         List<String> targetNicks, Map<String, Object> extension,
                                         ChatRoomQueueChangeType changeType, String key, String content) {
        super(type, operator, operatorNick, targets, targetNicks, extension);
        this.chatRoomQueueChangeType = changeType == null ? ChatRoomQueueChangeType.undefined : changeType;
        this.key = key;
        this.content = content;
    }

    public ChatRoomQueueChangeType getChatRoomQueueChangeType() { return chatRoomQueueChangeType; }

    public String getKey() { return key; }

    public String getContent() { return content; }

    @Override
    public String toString() {
        return "ChatRoomQueueChangeAttachment{" + getType() + ", " + chatRoomQueueChangeType + ", " + key + "=" + content + "}";
    }
}
