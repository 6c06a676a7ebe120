package com.gartemex.siyu.util

/**
 * 分享类型
 *
 */
enum class ShareType(val value: String) {

    /** -- 聊天室 -- **/
    CHAT_ROOM("chatroom"),

    /** -- 普通动态 -- **/
    ORDINGRY_DYNAMIC("ordinaryDynamic"),

    /** -- 视频动态 -- **/
    VIDEO_DYNAMIC("videoDynamic"),

    /** -- 用户信息 -- **/
    USER_INFO("userInfo");

}
