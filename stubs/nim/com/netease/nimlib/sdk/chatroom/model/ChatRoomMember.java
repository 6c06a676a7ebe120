// Stand-in for NetEase NIM SDK: a member of a chat room.
package com.netease.nimlib.sdk.chatroom.model;

import java.io.Serializable;
import java.util.Map;

public class ChatRoomMember implements Serializable {
    private String roomId;
    private String account;
    private String nick;
    private String avatar;
    private Map<String, Object> extension;
    private MemberType memberType = MemberType.NORMAL;
    private boolean muted;
    private boolean tempMuted;
    private long tempMuteDuration;
    private boolean online = true;
    private long enterTime;

    public ChatRoomMember() {
    }

    public ChatRoomMember(String roomId, String account, String nick, String avatar, Map<String, Object> extension, long enterTime) {
        this.roomId = roomId;
        this.account = account;
        this.nick = nick;
        this.avatar = avatar;
        this.extension = extension;
        this.enterTime = enterTime;
    }

    public String getRoomId() { return roomId; }

    public String getAccount() { return account; }

    public String getNick() { return nick; }

    public void setNick(String nick) { this.nick = nick; }

    public String getAvatar() { return avatar; }

    public void setAvatar(String avatar) { this.avatar = avatar; }

    public Map<String, Object> getExtension() { return extension; }

    public void setExtension(Map<String, Object> extension) { this.extension = extension; }

    public MemberType getMemberType() { return memberType; }

    public void setMemberType(MemberType memberType) { this.memberType = memberType; }

    public boolean isMuted() { return muted; }

    public void setMuted(boolean muted) { this.muted = muted; }

    public boolean isTempMuted() { return tempMuted; }

    public void setTempMuted(boolean tempMuted) { this.tempMuted = tempMuted; }

    public long getTempMuteDuration() { return tempMuteDuration; }

    public void setTempMuteDuration(long d) { tempMuteDuration = d; }

    public boolean isOnline() { return online; }

    public void setOnline(boolean online) { this.online = online; }

    public long getEnterTime() { return enterTime; }

    public ChatRoomMember copy() {
        ChatRoomMember m = new ChatRoomMember(roomId, account, nick, avatar, extension, enterTime);
        m.memberType = memberType;
        m.muted = muted;
        m.tempMuted = tempMuted;
        m.tempMuteDuration = tempMuteDuration;
        m.online = online;
        return m;
    }

    @Override
    public String toString() {
        return "ChatRoomMember{" + account + ", " + nick + "}";
    }
}
