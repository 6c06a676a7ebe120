// Stand-in for NetEase NIM SDK: the in-process IM cloud. Keeps accounts, messages, recent contacts, custom
// notifications and chat rooms (members, messages, queue) and delivers them to the logged-in clients.
// The public static methods are the API for the local backend stand-in and for tests.
package com.netease.nimlib.standin;

import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomInfo;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomKickOutEvent;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessageExtension;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomNotificationAttachment;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomPartClearAttachment;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomQueueChangeAttachment;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomRoomMemberInAttachment;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomStatusChangeData;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomTempMuteAddAttachment;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomTempMuteRemoveAttachment;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomData;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData;
import com.netease.nimlib.sdk.chatroom.model.MemberType;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.ChatRoomQueueChangeType;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.NotificationType;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.BroadcastMessage;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.netease.nimlib.sdk.util.Entry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps an in-memory IM backend in static maps: account tokens, user profiles, the online session
 * of each account, per-account P2P history and recent contacts, blacklists and chat rooms, with
 * most public methods synchronized on the class. login checks the token stored by registerAccount,
 * kicks out an older session of the same account and records the new one as online; dropSession
 * makes a session leave its rooms and go offline. P2P messages pass through deliverP2P, which
 * stores the sender's copy and recent entry first. Unless the receiver has blacklisted the sender,
 * it then stores a receiver copy, counts it as unread unless that client is chatting with the
 * sender, and emits events to online clients. Room calls create missing rooms on first use, change
 * Room state and send a notification message to every session in the room; a member who leaves
 * frees the transient queue keys it owned.
 */
public final class NimServer {
    static volatile MsgAttachmentParser parser;
    private static final Map<String, String> tokens = new HashMap<>();
    private static final Map<String, UserImpl> users = new LinkedHashMap<>();
    private static final Map<String, NimSession> online = new HashMap<>();
    private static final Map<String, Map<String, List<MsgImpl>>> history = new HashMap<>();
    private static final Map<String, Map<String, RecentImpl>> recents = new HashMap<>();
    private static final Map<String, Set<String>> blacklists = new HashMap<>();
    private static final Map<String, Room> rooms = new LinkedHashMap<>();
    private static long broadcastSeq;
    /** The app servers that ask for a copy of each message a member sends in a chat room (room id, message). */
    public static final List<java.util.function.BiConsumer<String, ChatRoomMessage>> roomCopy = new java.util.concurrent.CopyOnWriteArrayList<>();

    private NimServer() {
    }

    static final class Room {
        final String id;
        String name, creator, announcement;
        Map<String, Object> extension;
        boolean muted;
        final LinkedHashMap<String, ChatRoomMember> members = new LinkedHashMap<>();
        final Map<String, NimSession> sessions = new HashMap<>();
        final LinkedHashMap<String, String> queue = new LinkedHashMap<>();
        final Map<String, String> transientOwner = new HashMap<>();
        final Set<String> mutedAccounts = new HashSet<>();
        final Map<String, Long> tempMuteUntil = new HashMap<>();

        Room(String id) {
            this.id = id;
        }

        ChatRoomInfo info() {
            return new ChatRoomInfo(id, name, creator, announcement, extension, members.size(), muted);
        }
    }

    // ------------------------------------------------------------------ API for the backend stand-in / tests

    /** creates the IM account (or changes its token); the app logs in with exactly this pair */
    public static synchronized void registerAccount(String accid, String token) {
        registerAccount(accid, token, null, null);
    }

    public static synchronized void registerAccount(String accid, String token, String name, String avatar) {
        tokens.put(accid, token);
        UserImpl u = user(accid);
        if (name != null) u.name = name;
        if (avatar != null) u.avatar = avatar;
    }

    public static synchronized boolean hasAccount(String accid) {
        return tokens.containsKey(accid);
    }

    public static synchronized String getToken(String accid) {
        return tokens.get(accid);
    }

    public static synchronized boolean isOnline(String accid) {
        return online.containsKey(accid);
    }

    /** changes the profile (null leaves a field as it is; extension is a JSON text) and tells every client */
    public static synchronized void updateUserInfo(String accid, String name, String avatar, String extension) {
        UserImpl u = user(accid);
        if (name != null) u.name = name;
        if (avatar != null) u.avatar = avatar;
        if (extension != null) u.extension = extension;
        userChanged(u);
    }

    /** the account is frozen: its client gets FORBIDDEN and is logged out; the token no longer works */
    public static synchronized void forbid(String accid) {
        tokens.remove(accid);
        NimSession s = online.get(accid);
        if (s != null) {
            dropSession(s);
            s.setStatus(StatusCode.FORBIDDEN);
        }
    }

    /** a custom notification from `from` to the online client of `to` (not stored) */
    public static synchronized boolean sendCustomNotification(String from, String to, String content) {
        CustomNotification n = new CustomNotification();
        n.setSessionId(from);
        n.setSessionType(SessionTypeEnum.P2P);
        n.setFromAccount(from);
        n.setContent(content);
        n.setTime(System.currentTimeMillis());
        NimSession s = online.get(to);
        if (s != null) s.emit("notify", n);
        return s != null;
    }

    /** a broadcast to every online client */
    public static synchronized void broadcast(String from, String content) {
        BroadcastMessage b = new BroadcastMessage(++broadcastSeq, from, System.currentTimeMillis(), content);
        for (NimSession s : online.values()) s.emit("broadcast", b);
    }

    /** a p2p text message sent by the server in the name of `from` */
    public static synchronized int sendTextMessage(String from, String to, String text) {
        MsgImpl m = new MsgImpl(to, SessionTypeEnum.P2P, MsgTypeEnum.text);
        m.content = text;
        return deliverP2P(from, m);
    }

    /** a p2p custom message: attachJson is parsed with the app's attachment parser; it is also the content */
    public static synchronized int sendCustomMessage(String from, String to, String attachJson) {
        MsgImpl m = new MsgImpl(to, SessionTypeEnum.P2P, MsgTypeEnum.custom);
        m.attachJson = attachJson;
        m.content = attachJson;
        return deliverP2P(from, m);
    }

    /** the message history of `accid` with `contactId`, oldest first */
    public static synchronized List<IMMessage> history(String accid, String contactId) {
        return new ArrayList<IMMessage>(histList(accid, "P2P:" + contactId));
    }

    public static synchronized List<RecentContact> recentContacts(String accid) {
        return new ArrayList<RecentContact>(recentsOf(accid));
    }

    public static synchronized void createChatRoom(String roomId, String creator, String name, Map<String, Object> extension) {
        Room r = room(roomId);
        r.creator = creator;
        r.name = name;
        if (extension != null) r.extension = new HashMap<>(extension);
    }

    public static synchronized boolean hasChatRoom(String roomId) {
        return rooms.containsKey(roomId);
    }

    /** replaces the room extension; with notify every member gets ChatRoomInfoUpdated (notifyExt as its extension) */
    public static synchronized void updateChatRoomInfo(String roomId, String name, String announcement, Map<String, Object> extension,
                                                       boolean notify, Map<String, Object> notifyExt) {
        Room r = room(roomId);
        if (name != null) r.name = name;
        if (announcement != null) r.announcement = announcement;
        if (extension != null) r.extension = new HashMap<>(extension);
        if (notify) notifyRoom(r, new ChatRoomNotificationAttachment(NotificationType.ChatRoomInfoUpdated, r.creator, null,
                null, null, notifyExt), null);
    }

    /** closes the room: every member is kicked out (ChatRoomKickOutEvent CHAT_ROOM_INVALID) */
    public static synchronized void closeChatRoom(String roomId) {
        Room r = rooms.remove(roomId);
        if (r == null) return;
        for (NimSession s : r.sessions.values()) {
            s.rooms.remove(roomId);
            s.emit("room.kick", new ChatRoomKickOutEvent(roomId, ChatRoomKickOutEvent.ChatRoomKickOutReason.CHAT_ROOM_INVALID, null));
        }
    }

    /** a room message in the name of `from` (text, or custom when attachJson is set) */
    public static synchronized void sendChatRoomMessage(String roomId, String from, String text, String attachJson,
                                                        Map<String, Object> remoteExtension) {
        Room r = room(roomId);
        MsgImpl m = new MsgImpl(roomId, SessionTypeEnum.ChatRoom, attachJson != null ? MsgTypeEnum.custom : MsgTypeEnum.text);
        m.content = text;
        m.attachJson = attachJson;
        m.remoteExtension = remoteExtension;
        m.fromAccount = from;
        ChatRoomMember mem = r.members.get(from);
        UserImpl u = users.get(from);
        m.fromNick = mem != null ? mem.getNick() : u != null ? u.name : from;
        m.roomExtension = new ChatRoomMessageExtension(m.fromNick, mem != null ? mem.getAvatar() : u != null ? u.avatar : null,
                mem != null ? mem.getExtension() : null);
        m.status = MsgStatusEnum.success;
        toRoom(r, m, null);
    }

    public static synchronized List<Entry<String, String>> queue(String roomId) {
        List<Entry<String, String>> list = new ArrayList<>();
        Room r = rooms.get(roomId);
        if (r != null) for (Map.Entry<String, String> e : r.queue.entrySet()) list.add(new Entry<>(e.getKey(), e.getValue()));
        return list;
    }

    public static synchronized void queueOffer(String roomId, String key, String value) {
        queueUpdate(room(roomId), null, key, value, false);
    }

    public static synchronized String queuePoll(String roomId, String key) {
        return queueTake(room(roomId), null, key);
    }

    public static synchronized void queueDrop(String roomId) {
        Room r = room(roomId);
        r.queue.clear();
        r.transientOwner.clear();
        queueNotify(r, null, ChatRoomQueueChangeType.DROP, null, null);
    }

    /** accounts in the room, in order of entry */
    public static synchronized List<String> roomMembers(String roomId) {
        Room r = rooms.get(roomId);
        return r == null ? new ArrayList<String>() : new ArrayList<>(r.members.keySet());
    }

    public static synchronized void muteMember(String roomId, String accid, boolean mute) {
        mute(room(roomId), null, accid, mute);
    }

    public static synchronized void tempMuteMember(String roomId, String accid, long seconds) {
        tempMute(room(roomId), null, accid, seconds);
    }

    public static synchronized void muteRoom(String roomId, boolean mute) {
        Room r = room(roomId);
        r.muted = mute;
        notifyRoom(r, new ChatRoomNotificationAttachment(mute ? NotificationType.ChatRoomRoomMuted : NotificationType.ChatRoomRoomDeMuted,
                r.creator, null, null, null, null), null);
    }

    public static synchronized void kickMember(String roomId, String accid, Map<String, Object> extension) {
        Room r = rooms.get(roomId);
        if (r == null || !r.members.containsKey(accid)) return;
        NimSession s = r.sessions.get(accid);
        leaveRoom(r, accid);
        if (s != null) s.emit("room.kick", new ChatRoomKickOutEvent(roomId, ChatRoomKickOutEvent.ChatRoomKickOutReason.KICK_OUT_BY_MANAGER, extension));
    }

    /** forgets everything (for tests) */
    public static synchronized void reset() {
        for (NimSession s : online.values()) {
            s.status = StatusCode.UNLOGIN;
            s.rooms.clear();
        }
        tokens.clear();
        users.clear();
        online.clear();
        history.clear();
        recents.clear();
        blacklists.clear();
        rooms.clear();
    }

    // ------------------------------------------------------------------ login

    public static synchronized Fut<LoginInfo> login(NimSession s, LoginInfo info) {
        if (info == null || !info.valid()) return Fut.fail(ResponseCode.RES_EPARAM);
        String token = tokens.get(info.getAccount());
        if (token == null || !token.equals(info.getToken())) {
            s.setStatus(StatusCode.PWD_ERROR);
            return Fut.fail(ResponseCode.RES_EUIDPASS);
        }
        if (s.status == StatusCode.LOGINED) dropSession(s);
        NimSession old = online.get(info.getAccount());
        if (old != null && old != s) {
            dropSession(old);
            old.setStatus(StatusCode.KICKOUT);
        }
        s.account = info.getAccount();
        online.put(s.account, s);
        s.emit("status", StatusCode.LOGINING);
        s.emit("status", StatusCode.SYNCING);
        s.setStatus(StatusCode.LOGINED);
        return Fut.ok(info);
    }

    public static synchronized void logout(NimSession s) {
        if (s.status != StatusCode.LOGINED) {
            s.status = StatusCode.UNLOGIN;
            return;
        }
        dropSession(s);
        s.setStatus(StatusCode.UNLOGIN);
    }

    private static void dropSession(NimSession s) {
        for (String roomId : new ArrayList<>(s.rooms)) exitRoom(s, roomId);
        if (s.account != null && online.get(s.account) == s) online.remove(s.account);
        s.status = StatusCode.UNLOGIN;
        s.chattingAccount = null;
    }

    // ------------------------------------------------------------------ users and friends

    private static UserImpl user(String accid) {
        UserImpl u = users.get(accid);
        if (u == null) users.put(accid, u = new UserImpl(accid));
        return u;
    }

    public static synchronized NimUserInfo getUser(String accid) {
        return accid == null ? null : users.get(accid);
    }

    /** profiles fetched from the cloud are saved on the client, which tells its observeUserInfoUpdate observers */
    public static void userFetched(NimSession s, List<NimUserInfo> users) {
        if (!users.isEmpty()) s.emit("user", new ArrayList<>(users));
    }

    public static synchronized List<NimUserInfo> allUsers() {
        return new ArrayList<NimUserInfo>(users.values());
    }

    public static synchronized Fut<Void> updateOwnUser(NimSession s, Map<UserInfoFieldEnum, Object> fields) {
        if (s.getAccount() == null) return Fut.fail(ResponseCode.RES_OFFLINE);
        UserImpl u = user(s.account);
        for (Map.Entry<UserInfoFieldEnum, Object> e : fields.entrySet()) u.set(e.getKey(), e.getValue());
        userChanged(u);
        return Fut.ok(null);
    }

    private static void userChanged(UserImpl u) {
        for (NimSession s : online.values()) s.emit("user", Collections.singletonList((NimUserInfo) u));
    }

    public static synchronized boolean inBlackList(NimSession s, String accid) {
        Set<String> b = blacklists.get(s.account);
        return s.getAccount() != null && b != null && b.contains(accid);
    }

    public static synchronized Fut<Void> setBlack(NimSession s, String accid, boolean black) {
        if (s.getAccount() == null) return Fut.fail(ResponseCode.RES_OFFLINE);
        Set<String> b = blacklists.get(s.account);
        if (b == null) blacklists.put(s.account, b = new HashSet<>());
        if (black) b.add(accid);
        else b.remove(accid);
        return Fut.ok(null);
    }

    // ------------------------------------------------------------------ p2p messages, recents, notifications

    private static List<MsgImpl> histList(String accid, String key) {
        Map<String, List<MsgImpl>> h = history.get(accid);
        if (h == null) history.put(accid, h = new HashMap<>());
        List<MsgImpl> l = h.get(key);
        if (l == null) h.put(key, l = new ArrayList<>());
        return l;
    }

    static List<RecentImpl> recentsOf(String accid) {
        Map<String, RecentImpl> m = recents.get(accid);
        List<RecentImpl> list = m == null ? new ArrayList<RecentImpl>() : new ArrayList<>(m.values());
        Collections.sort(list, (a, b) -> Long.compare(b.getTime(), a.getTime()));
        return list;
    }

    private static RecentImpl recent(String accid, String contactId, boolean create) {
        Map<String, RecentImpl> m = recents.get(accid);
        if (m == null) recents.put(accid, m = new LinkedHashMap<>());
        RecentImpl r = m.get(contactId);
        if (r == null && create) m.put(contactId, r = new RecentImpl(contactId, SessionTypeEnum.P2P));
        return r;
    }

    public static synchronized Fut<Void> send(NimSession s, MsgImpl m) {
        if (s.getAccount() == null) {
            m.status = MsgStatusEnum.fail;
            return Fut.fail(ResponseCode.RES_OFFLINE);
        }
        if (m.sessionType != SessionTypeEnum.P2P) {
            m.status = MsgStatusEnum.fail;
            return Fut.fail(ResponseCode.RES_EPARAM);
        }
        int code = deliverP2P(s.account, m);
        return code == ResponseCode.RES_SUCCESS ? Fut.<Void>ok(null) : Fut.<Void>fail(code);
    }

    private static int deliverP2P(String from, MsgImpl m) {
        String to = m.sessionId;
        UserImpl fu = user(from);
        m.fromAccount = from;
        m.fromNick = fu.name;
        m.time = System.currentTimeMillis();
        m.direct = MsgDirectionEnum.Out;
        int code = ResponseCode.RES_SUCCESS;
        // an account the backend has not announced yet still gets the message when it logs in
        if (to == null || to.isEmpty()) code = ResponseCode.RES_ENONEXIST;
        else if (blacklists.containsKey(to) && blacklists.get(to).contains(from)) code = ResponseCode.RES_IN_BLACK_LIST;
        m.status = code == ResponseCode.RES_SUCCESS ? MsgStatusEnum.success : MsgStatusEnum.fail;
        List<MsgImpl> mine = histList(from, "P2P:" + to);
        if (!mine.contains(m)) mine.add(m);
        RecentImpl rf = recent(from, to, true);
        rf.last = m;
        NimSession fs = online.get(from);
        if (fs != null) fs.emit("recent", Collections.singletonList((RecentContact) rf.copy()));
        if (code != ResponseCode.RES_SUCCESS) return code;

        MsgImpl copy = m.copyForReceiver(from);
        histList(to, "P2P:" + from).add(copy);
        RecentImpl rt = recent(to, from, true);
        rt.last = copy;
        NimSession ts = online.get(to);
        boolean chatting = ts != null && from.equals(ts.chattingAccount);
        if (!chatting) rt.unread++;
        else copy.status = MsgStatusEnum.read;
        if (ts != null) {
            ts.emit("msg", Collections.singletonList((IMMessage) copy));
            ts.emit("recent", Collections.singletonList((RecentContact) rt.copy()));
        }
        return code;
    }

    public static synchronized List<IMMessage> query(NimSession s, String contactId, int offset, int limit) {
        if (s.getAccount() == null) return new ArrayList<>();
        List<MsgImpl> all = histList(s.account, "P2P:" + contactId);
        int end = Math.max(0, all.size() - offset);
        int start = Math.max(0, end - limit);
        return new ArrayList<IMMessage>(all.subList(start, end));
    }

    public static synchronized List<RecentContact> queryRecents(NimSession s) {
        List<RecentContact> list = new ArrayList<>();
        if (s.getAccount() == null) return list;
        for (RecentImpl r : recentsOf(s.account)) list.add(r.copy());
        return list;
    }

    public static synchronized void updateRecent(NimSession s, RecentContact rc) {
        if (s.getAccount() == null || rc == null) return;
        RecentImpl r = recent(s.account, rc.getContactId(), false);
        if (r != null) {
            r.tag = rc.getTag();
            r.extension = rc.getExtension();
        }
    }

    public static synchronized void deleteRecent(NimSession s, String contactId) {
        Map<String, RecentImpl> m = recents.get(s.account);
        if (s.getAccount() != null && m != null) m.remove(contactId);
    }

    public static synchronized void clearUnread(NimSession s, String contactId) {
        if (s.getAccount() == null) return;
        RecentImpl r = recent(s.account, contactId, false);
        if (r != null && r.unread > 0) {
            r.unread = 0;
            s.emit("recent", Collections.singletonList((RecentContact) r.copy()));
        }
    }

    public static synchronized int totalUnread(NimSession s) {
        int n = 0;
        if (s.getAccount() != null) for (RecentImpl r : recentsOf(s.account)) n += r.unread;
        return n;
    }

    public static synchronized Fut<Void> notify(NimSession s, CustomNotification n) {
        if (s.getAccount() == null) return Fut.fail(ResponseCode.RES_OFFLINE);
        if (n.getSessionId() == null || n.getSessionId().isEmpty()) return Fut.fail(ResponseCode.RES_ENONEXIST);
        sendCustomNotification(s.account, n.getSessionId(), n.getContent());
        return Fut.ok(null);
    }

    // ------------------------------------------------------------------ chat rooms

    private static Room room(String roomId) {
        Room r = rooms.get(roomId);
        if (r == null) rooms.put(roomId, r = new Room(roomId));
        return r;
    }

    public static synchronized Fut<EnterChatRoomResultData> enterRoom(NimSession s, EnterChatRoomData data) {
        if (s.getAccount() == null) return Fut.fail(ResponseCode.RES_OFFLINE);
        if (data == null || data.getRoomId() == null) return Fut.fail(ResponseCode.RES_EPARAM);
        // rooms are made by the app's backend; a room the backend never announced is opened on first entry
        Room r = room(data.getRoomId());
        String acc = s.account;
        if (r.members.containsKey(acc)) leaveRoom(r, acc);
        UserImpl u = user(acc);
        ChatRoomMember mem = new ChatRoomMember(r.id, acc, data.getNick() != null ? data.getNick() : u.name,
                data.getAvatar() != null ? data.getAvatar() : u.avatar, data.getExtension(), System.currentTimeMillis());
        mem.setMemberType(acc.equals(r.creator) ? MemberType.CREATOR : MemberType.NORMAL);
        mem.setMuted(r.mutedAccounts.contains(acc));
        mem.setTempMuted(tempMuted(r, acc));
        r.members.put(acc, mem);
        r.sessions.put(acc, s);
        s.rooms.add(r.id);
        ChatRoomRoomMemberInAttachment a = new ChatRoomRoomMemberInAttachment(acc, mem.getNick(), list(acc), list(mem.getNick()),
                data.getNotifyExtension());
        notifyRoom(r, a, mem);
        s.emit("room.status", new ChatRoomStatusChangeData(r.id, StatusCode.LOGINED));
        return Fut.ok(new EnterChatRoomResultData(r.id, r.info(), mem.copy()));
    }

    public static synchronized void exitRoom(NimSession s, String roomId) {
        Room r = rooms.get(roomId);
        s.rooms.remove(roomId);
        if (r != null && s.account != null && r.sessions.get(s.account) == s) leaveRoom(r, s.account);
    }

    private static void leaveRoom(Room r, String acc) {
        ChatRoomMember mem = r.members.remove(acc);
        NimSession s = r.sessions.remove(acc);
        if (s != null) s.rooms.remove(r.id);
        if (mem == null) return;
        Map<String, String> cleared = new LinkedHashMap<>();
        for (Iterator<Map.Entry<String, String>> it = r.transientOwner.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, String> e = it.next();
            if (acc.equals(e.getValue())) {
                cleared.put(e.getKey(), r.queue.remove(e.getKey()));
                it.remove();
            }
        }
        if (!cleared.isEmpty()) notifyRoom(r, new ChatRoomPartClearAttachment(acc, mem.getNick(), cleared), mem);
        notifyRoom(r, new ChatRoomQueueChangeAttachment(NotificationType.ChatRoomMemberExit, acc, mem.getNick(), list(acc),
                list(mem.getNick()), null, ChatRoomQueueChangeType.undefined, null, null), mem);
    }

    public static synchronized Fut<Void> sendRoom(NimSession s, MsgImpl m) {
        Room r = rooms.get(m.sessionId);
        if (s.getAccount() == null || r == null || r.sessions.get(s.account) != s) {
            m.status = MsgStatusEnum.fail;
            return Fut.fail(ResponseCode.RES_CHATROOM_NOT_IN);
        }
        String acc = s.account;
        if (r.muted && !acc.equals(r.creator) || r.mutedAccounts.contains(acc) || tempMuted(r, acc)) {
            m.status = MsgStatusEnum.fail;
            return Fut.fail(ResponseCode.RES_CHATROOM_MUTED);
        }
        ChatRoomMember mem = r.members.get(acc);
        m.fromAccount = acc;
        m.fromNick = mem.getNick();
        m.time = System.currentTimeMillis();
        m.direct = MsgDirectionEnum.Out;
        m.status = MsgStatusEnum.success;
        m.roomExtension = new ChatRoomMessageExtension(mem.getNick(), mem.getAvatar(), mem.getExtension());
        toRoom(r, m, acc);
        for (java.util.function.BiConsumer<String, ChatRoomMessage> c : roomCopy) c.accept(r.id, m);
        return Fut.ok(null);
    }

    private static void toRoom(Room r, MsgImpl m, String except) {
        for (Map.Entry<String, NimSession> e : r.sessions.entrySet()) {
            if (e.getKey().equals(except)) continue;
            e.getValue().emit("room.msg", Collections.singletonList(m.copyForReceiver(r.id)));
        }
    }

    private static void notifyRoom(Room r, ChatRoomNotificationAttachment a, ChatRoomMember sender) {
        MsgImpl m = new MsgImpl(r.id, SessionTypeEnum.ChatRoom, MsgTypeEnum.notification);
        m.attachment = a;
        m.fromAccount = a.getOperator();
        m.fromNick = a.getOperatorNick();
        m.status = MsgStatusEnum.success;
        if (sender != null) m.roomExtension = new ChatRoomMessageExtension(sender.getNick(), sender.getAvatar(), sender.getExtension());
        toRoom(r, m, null);
    }

    public static synchronized ChatRoomInfo roomInfo(String roomId) {
        Room r = rooms.get(roomId);
        return r == null ? null : r.info();
    }

    public static synchronized List<ChatRoomMember> members(String roomId, List<String> accounts, int limit) {
        List<ChatRoomMember> list = new ArrayList<>();
        Room r = rooms.get(roomId);
        if (r == null) return list;
        List<ChatRoomMember> all = new ArrayList<>(r.members.values());
        Collections.reverse(all);
        for (ChatRoomMember m : all) {
            if (accounts != null && !accounts.contains(m.getAccount())) continue;
            if (list.size() >= limit) break;
            ChatRoomMember c = m.copy();
            c.setTempMuted(tempMuted(r, m.getAccount()));
            list.add(c);
        }
        return list;
    }

    public static synchronized Fut<Void> queueUpdate(NimSession s, String roomId, String key, String value, boolean isTransient) {
        Room r = rooms.get(roomId);
        if (r == null || s.getAccount() == null || r.sessions.get(s.account) != s) return Fut.fail(ResponseCode.RES_CHATROOM_NOT_IN);
        queueUpdate(r, s.account, key, value, isTransient);
        return Fut.ok(null);
    }

    private static void queueUpdate(Room r, String acc, String key, String value, boolean isTransient) {
        r.queue.put(key, value);
        if (isTransient && acc != null) r.transientOwner.put(key, acc);
        else r.transientOwner.remove(key);
        queueNotify(r, acc, ChatRoomQueueChangeType.OFFER, key, value);
    }

    public static synchronized Fut<Entry<String, String>> queuePoll(NimSession s, String roomId, String key) {
        Room r = rooms.get(roomId);
        if (r == null || s.getAccount() == null || r.sessions.get(s.account) != s) return Fut.fail(ResponseCode.RES_CHATROOM_NOT_IN);
        if (r.queue.isEmpty() || key != null && !r.queue.containsKey(key)) return Fut.fail(ResponseCode.RES_ENONEXIST);
        String k = key != null ? key : r.queue.keySet().iterator().next();
        String v = queueTake(r, s.account, k);
        return Fut.ok(new Entry<>(k, v));
    }

    private static String queueTake(Room r, String acc, String key) {
        if (!r.queue.containsKey(key)) return null;
        String v = r.queue.remove(key);
        r.transientOwner.remove(key);
        queueNotify(r, acc, ChatRoomQueueChangeType.POLL, key, v);
        return v;
    }

    public static synchronized Fut<Void> queueDrop(NimSession s, String roomId) {
        Room r = rooms.get(roomId);
        if (r == null || s.getAccount() == null) return Fut.fail(ResponseCode.RES_CHATROOM_NOT_IN);
        r.queue.clear();
        r.transientOwner.clear();
        queueNotify(r, s.account, ChatRoomQueueChangeType.DROP, null, null);
        return Fut.ok(null);
    }

    private static void queueNotify(Room r, String acc, ChatRoomQueueChangeType type, String key, String value) {
        ChatRoomMember mem = acc == null ? null : r.members.get(acc);
        notifyRoom(r, new ChatRoomQueueChangeAttachment(NotificationType.ChatRoomQueueChange, acc, mem == null ? null : mem.getNick(),
                null, null, null, type, key, value), mem);
    }

    public static synchronized Fut<Void> mute(NimSession s, String roomId, String accid, boolean mute, long tempSeconds) {
        Room r = rooms.get(roomId);
        if (r == null || s.getAccount() == null) return Fut.fail(ResponseCode.RES_CHATROOM_NOT_IN);
        if (tempSeconds >= 0) tempMute(r, s.account, accid, tempSeconds);
        else mute(r, s.account, accid, mute);
        return Fut.ok(null);
    }

    private static void mute(Room r, String op, String accid, boolean mute) {
        if (mute) r.mutedAccounts.add(accid);
        else r.mutedAccounts.remove(accid);
        ChatRoomMember m = r.members.get(accid);
        if (m != null) m.setMuted(mute);
        notifyRoom(r, new ChatRoomQueueChangeAttachment(mute ? NotificationType.ChatRoomMemberMuteAdd : NotificationType.ChatRoomMemberMuteRemove,
                op, nick(r, op), list(accid), list(nick(r, accid)), null, ChatRoomQueueChangeType.undefined, null, null), r.members.get(op));
    }

    private static void tempMute(Room r, String op, String accid, long seconds) {
        if (seconds > 0) r.tempMuteUntil.put(accid, System.currentTimeMillis() + seconds * 1000);
        else r.tempMuteUntil.remove(accid);
        ChatRoomNotificationAttachment a = seconds > 0
                ? new ChatRoomTempMuteAddAttachment(op, nick(r, op), list(accid), list(nick(r, accid)), null)
                : new ChatRoomTempMuteRemoveAttachment(op, nick(r, op), list(accid), list(nick(r, accid)), null);
        if (a instanceof ChatRoomTempMuteAddAttachment) ((ChatRoomTempMuteAddAttachment) a).setMuteDuration(seconds);
        notifyRoom(r, a, r.members.get(op));
    }

    private static boolean tempMuted(Room r, String acc) {
        Long until = r.tempMuteUntil.get(acc);
        return until != null && until > System.currentTimeMillis();
    }

    private static String nick(Room r, String acc) {
        ChatRoomMember m = acc == null ? null : r.members.get(acc);
        return m != null ? m.getNick() : acc == null || !users.containsKey(acc) ? null : users.get(acc).name;
    }

    public static synchronized void kick(NimSession s, String roomId, String accid, Map<String, Object> ext) {
        if (s.getAccount() != null) kickMember(roomId, accid, ext);
    }

    private static List<String> list(String s) {
        List<String> l = new ArrayList<>();
        l.add(s);
        return l;
    }

    public static void setParser(MsgAttachmentParser p) {
        parser = p;
    }

    public static synchronized void setChatting(NimSession s, String account, SessionTypeEnum type) {
        s.chattingAccount = account;
        s.chattingType = type;
        if (account != null) clearUnread(s, account);
    }
}
