// Stand-in for NetEase NIM SDK: makes p2p messages.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.standin.MsgImpl;

import java.io.File;

public class MessageBuilder {
    public static IMMessage createTextMessage(String sessionId, SessionTypeEnum sessionType, String text) {
        MsgImpl m = new MsgImpl(sessionId, sessionType, MsgTypeEnum.text);
        m.content = text;
        return m;
    }

    public static IMMessage createCustomMessage(String sessionId, SessionTypeEnum sessionType, MsgAttachment attachment) {
        MsgImpl m = new MsgImpl(sessionId, sessionType, MsgTypeEnum.custom);
        m.attachment = attachment;
        return m;
    }

    public static IMMessage createCustomMessage(String sessionId, SessionTypeEnum sessionType, String content, MsgAttachment attachment) {
        MsgImpl m = new MsgImpl(sessionId, sessionType, MsgTypeEnum.custom);
        m.content = content;
        m.attachment = attachment;
        return m;
    }

    public static IMMessage createAudioMessage(String sessionId, SessionTypeEnum sessionType, File file, long duration) {
        MsgImpl m = new MsgImpl(sessionId, sessionType, MsgTypeEnum.audio);
        // Only the local absolute path is stored; the SDK uploads the file when the message is
        // sent and receivers get a URL, while here getUrl returns this same path.
        m.attachment = new AudioAttachment(file.getAbsolutePath(), duration);
        return m;
    }

    public static IMMessage createTipMessage(String sessionId, SessionTypeEnum sessionType, String content) {
        MsgImpl m = new MsgImpl(sessionId, sessionType, MsgTypeEnum.tip);
        m.content = content;
        return m;
    }
}
