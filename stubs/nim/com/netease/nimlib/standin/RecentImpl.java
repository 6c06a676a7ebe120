// Stand-in for NetEase NIM SDK: a recent-contact row kept per account by the in-process IM service.
package com.netease.nimlib.standin;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.Map;

public class RecentImpl implements RecentContact {
    final String contactId;
    final SessionTypeEnum sessionType;
    MsgImpl last;
    int unread;
    long tag;
    Map<String, Object> extension;

    RecentImpl(String contactId, SessionTypeEnum sessionType) {
        this.contactId = contactId;
        this.sessionType = sessionType;
    }

    RecentImpl copy() {
        RecentImpl r = new RecentImpl(contactId, sessionType);
        r.last = last;
        r.unread = unread;
        r.tag = tag;
        r.extension = extension;
        return r;
    }

    @Override public String getContactId() { return contactId; }

    @Override public String getFromAccount() { return last == null ? null : last.fromAccount; }

    @Override public String getFromNick() { return last == null ? null : last.fromNick; }

    @Override public SessionTypeEnum getSessionType() { return sessionType; }

    @Override public String getRecentMessageId() { return last == null ? null : last.uuid; }

    @Override public MsgTypeEnum getMsgType() { return last == null ? MsgTypeEnum.undef : last.msgType; }

    @Override public MsgStatusEnum getMsgStatus() { return last == null ? MsgStatusEnum.draft : last.status; }

    @Override public void setMsgStatus(MsgStatusEnum status) { if (last != null) last.status = status; }

    @Override public int getUnreadCount() { return unread; }

    @Override public String getContent() { return last == null ? "" : last.getContent(); }

    @Override public long getTime() { return last == null ? 0 : last.time; }

    @Override public MsgAttachment getAttachment() { return last == null ? null : last.getAttachment(); }

    @Override public void setTag(long tag) { this.tag = tag; }

    @Override public long getTag() { return tag; }

    @Override public Map<String, Object> getExtension() { return extension; }

    @Override public void setExtension(Map<String, Object> extension) { this.extension = extension; }

    @Override
    public String toString() {
        return "RecentContact{" + contactId + ", unread=" + unread + ", " + getContent() + "}";
    }
}
