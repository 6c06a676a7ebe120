// Stand-in for NetEase NIM SDK: p2p messages, recent contacts, unread counts, custom notifications.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.standin.Fut;
import com.netease.nimlib.standin.MsgImpl;
import com.netease.nimlib.standin.NimServer;
import com.netease.nimlib.standin.NimSession;

import java.util.List;

public class MsgService {
    /** setChattingAccount value meaning "no chat open" */
    public static final String MSG_CHATTING_ACCOUNT_NONE = null;
    private final NimSession session;

    MsgService(NimSession session) {
        this.session = session;
    }

    public InvocationFuture<Void> sendMessage(IMMessage message, boolean resend) {
        return NimServer.send(session, (MsgImpl) message);
    }

    public InvocationFuture<Void> sendCustomNotification(CustomNotification notification) {
        return NimServer.notify(session, notification);
    }

    /** the parser used for every custom attachment that arrives (one per process) */
    public void registerCustomAttachmentParser(MsgAttachmentParser parser) {
        NimServer.setParser(parser);
    }

    public InvocationFuture<List<RecentContact>> queryRecentContacts() {
        return Fut.ok(NimServer.queryRecents(session));
    }

    public List<RecentContact> queryRecentContactsBlock() {
        return NimServer.queryRecents(session);
    }

    public void updateRecent(RecentContact recent) {
        NimServer.updateRecent(session, recent);
    }

    public void deleteRecentContact(RecentContact recent) {
        if (recent != null) NimServer.deleteRecent(session, recent.getContactId());
    }

    public void clearUnreadCount(String account, SessionTypeEnum sessionType) {
        NimServer.clearUnread(session, account);
    }

    public int getTotalUnreadCount() {
        return NimServer.totalUnread(session);
    }

    /** the chat now on screen: its messages arrive read, its unread count is cleared */
    public void setChattingAccount(String account, SessionTypeEnum sessionType) {
        NimServer.setChatting(session, account, sessionType);
    }

    /** history with one account: the newest `limit` messages after skipping `offset` newer ones, oldest first */
    public InvocationFuture<List<IMMessage>> queryMessageList(String account, SessionTypeEnum sessionType, long offset, int limit) {
        return Fut.ok(NimServer.query(session, account, (int) offset, limit));
    }

    public void updateIMMessageStatus(IMMessage message) {
        // messages are kept as the very objects handed out, so their status is already stored
    }
}
