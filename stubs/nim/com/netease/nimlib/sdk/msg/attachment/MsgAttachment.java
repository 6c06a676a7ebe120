// Stand-in for NetEase NIM SDK: message attachment; serialized with toJson(false) when a message is sent.
package com.netease.nimlib.sdk.msg.attachment;

import java.io.Serializable;

public interface MsgAttachment extends Serializable {
    String toJson(boolean send);
}
