// Stand-in for NetEase NIM SDK (RTC): data of a joined RTC room.
package com.netease.nimlib.sdk.avchat.model;

public class AVChatData {
    private final String roomName;
    private final long chatId;

    public AVChatData(String roomName, long chatId) {
        this.roomName = roomName;
        this.chatId = chatId;
    }

    public String getRoomName() { return roomName; }

    public long getChatId() { return chatId; }
}
