// Stand-in for NetEase NIM SDK: turns the JSON of a custom attachment back into an attachment on delivery.
package com.netease.nimlib.sdk.msg.attachment;

import java.io.Serializable;

public interface MsgAttachmentParser extends Serializable {
    MsgAttachment parse(String attach);
}
