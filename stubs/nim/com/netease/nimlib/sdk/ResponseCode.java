// Stand-in for NetEase NIM SDK: result codes.
package com.netease.nimlib.sdk;

/**
 * Only a few of the NIM SDK's result codes are declared here; the SDK's own ResponseCode has many
 * more, such as a timeout code, and none of those can be referred to in this build.
 */
public class ResponseCode {
    public static final short RES_SUCCESS = 200;
    public static final short RES_EUIDPASS = 302;
    public static final short RES_FORBIDDEN = 403;
    public static final short RES_ENONEXIST = 404;
    public static final short RES_EPARAM = 414;
    public static final short RES_EXCEPTION = 1000;
    public static final short RES_OFFLINE = 1001;
    public static final short RES_IN_BLACK_LIST = 7101;
    public static final short RES_CHATROOM_MUTED = 13004;
    public static final short RES_CHATROOM_NOT_IN = 13002;
}
