// Stand-in for NetEase NIM SDK: the message object behind IMMessage / ChatRoomMessage.
package com.netease.nimlib.standin;

import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessageExtension;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class MsgImpl implements ChatRoomMessage {
    public String uuid = UUID.randomUUID().toString();
    public String sessionId;
    public SessionTypeEnum sessionType;
    public MsgTypeEnum msgType;
    public String content;
    public String fromAccount;
    public String fromNick;
    public long time = System.currentTimeMillis();
    public MsgDirectionEnum direct = MsgDirectionEnum.Out;
    public MsgStatusEnum status = MsgStatusEnum.sending;
    public MsgAttachment attachment;
    /** JSON of the attachment as it travelled; parsed lazily with the receiving client's parser */
    public String attachJson;
    public AttachStatusEnum attachStatus = AttachStatusEnum.def;
    public Map<String, Object> remoteExtension;
    public Map<String, Object> localExtension;
    public ChatRoomMessageExtension roomExtension;

    public MsgImpl(String sessionId, SessionTypeEnum sessionType, MsgTypeEnum msgType) {
        this.sessionId = sessionId;
        this.sessionType = sessionType;
        this.msgType = msgType;
    }

    /** the copy a receiver gets: same id and data, attachment travels as JSON */
    public MsgImpl copyForReceiver(String newSessionId) {
        MsgImpl m = new MsgImpl(newSessionId, sessionType, msgType);
        m.uuid = uuid;
        m.content = content;
        m.fromAccount = fromAccount;
        m.fromNick = fromNick;
        m.time = time;
        m.direct = MsgDirectionEnum.In;
        m.status = MsgStatusEnum.unread;
        m.attachJson = attachJson != null ? attachJson : attachment != null ? attachment.toJson(false) : null;
        if (attachJson == null && attachment != null && !(msgType == MsgTypeEnum.custom || msgType == MsgTypeEnum.audio)) {
            m.attachment = attachment; // SDK-made notification attachments are shared as they are
        }
        m.remoteExtension = remoteExtension == null ? null : new HashMap<>(remoteExtension);
        m.roomExtension = roomExtension;
        return m;
    }

    @Override public String getUuid() { return uuid; }

    @Override public String getSessionId() { return sessionId; }

    @Override public SessionTypeEnum getSessionType() { return sessionType; }

    @Override public MsgTypeEnum getMsgType() { return msgType; }

    @Override public String getContent() { return content == null ? "" : content; }

    @Override public void setContent(String content) { this.content = content; }

    @Override public String getFromAccount() { return fromAccount; }

    @Override public String getFromNick() { return fromNick; }

    @Override public long getTime() { return time; }

    @Override public MsgDirectionEnum getDirect() { return direct; }

    @Override public MsgStatusEnum getStatus() { return status; }

    @Override public void setStatus(MsgStatusEnum status) { this.status = status; }

    @Override
    public synchronized MsgAttachment getAttachment() {
        if (attachment == null && attachJson != null) {
            if (msgType == MsgTypeEnum.audio) attachment = AudioAttachment.fromJson(attachJson);
            else if (NimServer.parser != null) {
                try {
                    attachment = NimServer.parser.parse(attachJson);
                } catch (RuntimeException ignored) {
                }
            }
        }
        return attachment;
    }

    @Override public void setAttachment(MsgAttachment attachment) { this.attachment = attachment; attachJson = null; }

    @Override public AttachStatusEnum getAttachStatus() { return attachStatus; }

    @Override public void setAttachStatus(AttachStatusEnum status) { attachStatus = status; }

    @Override public Map<String, Object> getRemoteExtension() { return remoteExtension; }

    @Override public void setRemoteExtension(Map<String, Object> extension) { remoteExtension = extension; }

    @Override public Map<String, Object> getLocalExtension() { return localExtension; }

    @Override public void setLocalExtension(Map<String, Object> extension) { localExtension = extension; }

    @Override public ChatRoomMessageExtension getChatRoomMessageExtension() { return roomExtension; }

    @Override
    public boolean isTheSame(IMMessage message) {
        return message != null && uuid.equals(message.getUuid());
    }

    @Override
    public String toString() {
        return "IMMessage{" + sessionType + " " + fromAccount + "->" + sessionId + " " + msgType + " " + getContent()
                + (attachJson != null ? " " + attachJson : attachment != null ? " " + attachment : "") + "}";
    }
}
