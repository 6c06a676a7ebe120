// Stand-in for NetEase NIM SDK: chat-room member query kinds.
package com.netease.nimlib.sdk.chatroom.model;

public enum MemberQueryType {
    NORMAL, ONLINE_NORMAL, GUEST
}
