// Stand-in for NetEase NIM SDK: room data returned by fetchRoomInfo / enter.
package com.netease.nimlib.sdk.chatroom.model;

import java.io.Serializable;
import java.util.Map;

public class ChatRoomInfo implements Serializable {
    private final String roomId;
    private final String name;
    private final String creator;
    private final String announcement;
    private final Map<String, Object> extension;
    private final int onlineUserCount;
    private final boolean mute;

    public ChatRoomInfo(String roomId, String name, String creator, String announcement, Map<String, Object> extension,
                        int onlineUserCount, boolean mute) {
        this.roomId = roomId;
        this.name = name;
        this.creator = creator;
        this.announcement = announcement;
        this.extension = extension;
        this.onlineUserCount = onlineUserCount;
        this.mute = mute;
    }

    public String getRoomId() { return roomId; }

    public String getName() { return name; }

    public String getCreator() { return creator; }

    public String getAnnouncement() { return announcement; }

    public Map<String, Object> getExtension() { return extension; }

    public int getOnlineUserCount() { return onlineUserCount; }

    public boolean isMute() { return mute; }

    /**
     * Always true in this stub, unlike the NIM SDK, where it reports whether the chat room is
     * still valid.
     */
    public boolean isValid() { return true; }
}
