// Stand-in for NetEase NIM SDK: attachment of a room notification (member in/out, mute, queue change, room info update).
package com.netease.nimlib.sdk.chatroom.model;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.NotificationType;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChatRoomNotificationAttachment implements MsgAttachment {
    private NotificationType type;
    private String operator;
    private String operatorNick;
    private List<String> targets = new ArrayList<>();
    private List<String> targetNicks = new ArrayList<>();
    private Map<String, Object> extension;

    public ChatRoomNotificationAttachment() {
    }

    public ChatRoomNotificationAttachment(NotificationType type, String operator, String operatorNick,
                                          List<String> targets, List<String> targetNicks, Map<String, Object> extension) {
        this.type = type;
        this.operator = operator;
        this.operatorNick = operatorNick;
        if (targets != null) this.targets = targets;
        if (targetNicks != null) this.targetNicks = targetNicks;
        this.extension = extension;
    }

    public NotificationType getType() { return type; }

    public String getOperator() { return operator; }

    public String getOperatorNick() { return operatorNick; }

    public List<String> getTargets() { return targets; }

    public List<String> getTargetNicks() { return targetNicks; }

    public Map<String, Object> getExtension() { return extension; }

    @Override
    public String toJson(boolean send) {
        try {
            return new JSONObject().put("id", type == null ? -1 : type.ordinal()).put("operator", operator)
                    .put("opeNick", operatorNick).put("target", new JSONArray(targets))
                    .put("ext", extension == null ? null : new JSONObject(extension)).toString();
        } catch (Exception e) {
            return "{}";
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + type + ", op=" + operator + ", targets=" + targets + "}";
    }
}
