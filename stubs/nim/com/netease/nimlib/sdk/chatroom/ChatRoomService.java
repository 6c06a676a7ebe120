// Stand-in for NetEase NIM SDK: chat rooms: enter/exit, messages, members, room info, the room queue (mic seats), mute and kick.
package com.netease.nimlib.sdk.chatroom;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomInfo;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomData;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData;
import com.netease.nimlib.sdk.chatroom.model.MemberOption;
import com.netease.nimlib.sdk.chatroom.model.MemberQueryType;
import com.netease.nimlib.sdk.util.Entry;
import com.netease.nimlib.standin.Fut;
import com.netease.nimlib.standin.MsgImpl;
import com.netease.nimlib.standin.NimServer;
import com.netease.nimlib.standin.NimSession;

import java.util.List;
import java.util.Map;

public class ChatRoomService {
    private final NimSession session;

    ChatRoomService(NimSession session) {
        this.session = session;
    }

    /** enters the room; every member (this client too) gets a ChatRoomMemberIn notification */
    public AbortableFuture<EnterChatRoomResultData> enterChatRoomEx(EnterChatRoomData data, int retryCount) {
        return NimServer.enterRoom(session, data);
    }

    public AbortableFuture<EnterChatRoomResultData> enterChatRoom(EnterChatRoomData data) {
        return NimServer.enterRoom(session, data);
    }

    /** leaves the room: its transient queue entries go (ChatRoomQueueBatchChange), the rest get ChatRoomMemberExit */
    public void exitChatRoom(String roomId) {
        NimServer.exitRoom(session, roomId);
    }

    /** delivered to every other member of the room (not echoed back) */
    public InvocationFuture<Void> sendMessage(ChatRoomMessage message, boolean resend) {
        return NimServer.sendRoom(session, (MsgImpl) message);
    }

    public InvocationFuture<ChatRoomInfo> fetchRoomInfo(String roomId) {
        ChatRoomInfo info = NimServer.roomInfo(roomId);
        return info == null ? Fut.<ChatRoomInfo>fail(ResponseCode.RES_ENONEXIST) : Fut.ok(info);
    }

    /** online members, newest first; time is ignored (no paging beyond limit) */
    public InvocationFuture<List<ChatRoomMember>> fetchRoomMembers(String roomId, MemberQueryType type, long time, int limit) {
        return Fut.ok(NimServer.members(roomId, null, limit));
    }

    public InvocationFuture<List<ChatRoomMember>> fetchRoomMembersByIds(String roomId, List<String> accounts) {
        return Fut.ok(NimServer.members(roomId, accounts, Integer.MAX_VALUE));
    }

    public InvocationFuture<List<Entry<String, String>>> fetchQueue(String roomId) {
        return Fut.ok(NimServer.queue(roomId));
    }

    /** adds or replaces a queue entry; every member gets ChatRoomQueueChange OFFER */
    public InvocationFuture<Void> updateQueue(String roomId, String key, String value) {
        return NimServer.queueUpdate(session, roomId, key, value, false);
    }

    /** isTransient: the entry is removed when this client leaves the room */
    public InvocationFuture<Void> updateQueueEx(String roomId, String key, String value, boolean isTransient) {
        return NimServer.queueUpdate(session, roomId, key, value, isTransient);
    }

    /** removes one entry (key null: the first); ChatRoomQueueChange POLL */
    public InvocationFuture<Entry<String, String>> pollQueue(String roomId, String key) {
        return NimServer.queuePoll(session, roomId, key);
    }

    /** clears the queue; ChatRoomQueueChange DROP */
    public InvocationFuture<Void> dropQueue(String roomId) {
        return NimServer.queueDrop(session, roomId);
    }

    public InvocationFuture<ChatRoomMember> markChatRoomMutedList(boolean isAdd, MemberOption option) {
        return member(NimServer.mute(session, option.getRoomId(), option.getAccount(), isAdd, -1), option);
    }

    /** duration in seconds, 0 lifts the mute */
    public InvocationFuture<Void> markChatRoomTempMute(boolean needNotify, long duration, MemberOption option) {
        return NimServer.mute(session, option.getRoomId(), option.getAccount(), true, duration);
    }

    public InvocationFuture<Void> kickMember(String roomId, String account, Map<String, Object> notifyExtension) {
        NimServer.kick(session, roomId, account, notifyExtension);
        return Fut.ok(null);
    }

    private InvocationFuture<ChatRoomMember> member(Fut<Void> f, MemberOption option) {
        if (!f.isOk()) return Fut.fail(f.getCode());
        List<ChatRoomMember> l = NimServer.members(option.getRoomId(), java.util.Collections.singletonList(option.getAccount()), 1);
        return Fut.ok(l.isEmpty() ? null : l.get(0));
    }
}
