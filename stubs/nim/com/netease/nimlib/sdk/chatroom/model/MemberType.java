// Stand-in for NetEase NIM SDK: chat-room member roles.
package com.netease.nimlib.sdk.chatroom.model;

public enum MemberType {
    UNKNOWN, GUEST, NORMAL, CREATOR, ADMIN, LIMITED
}
