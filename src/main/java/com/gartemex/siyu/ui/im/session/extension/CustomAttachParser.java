/*
 * Turns the JSON of a custom message attachment into the matching CustomAttachment subclass, and
 * builds that JSON when one is sent. On the wire it is an object with an integer "type" and an
 * optional "data" object. parse picks a subclass by type and hands data to fromJson. packData
 * wraps a subclass's packData result under the same two keys, so both directions agree.
 */
package com.gartemex.siyu.ui.im.session.extension;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;

public class CustomAttachParser implements MsgAttachmentParser {
    private static final String KEY_TYPE = "type";
    private static final String KEY_DATA = "data";

    @Override
    public MsgAttachment parse(String json) {
        CustomAttachment attachment = null;
        try {
            JSONObject object = JSON.parseObject(json);
            // A null json or a missing type makes this line throw, and the catch below then leaves
            // the result null.
            int type = object.getInteger(KEY_TYPE);
            JSONObject data = object.getJSONObject(KEY_DATA);
            switch (type) {
                case CustomAttachmentType.Sticker:
                    attachment = new StickerAttachment();
                    break;
                case CustomAttachmentType.BusinessCard:
                    attachment = new BusinessCardAttachment();
                    break;
                case CustomAttachmentType.Dynamic:
                    attachment = new DynamicAttachment();
                    break;
                case CustomAttachmentType.Order:
                    attachment = new OrderInfoAttachment();
                    break;
                case CustomAttachmentType.AudioRoom:
                    attachment = new AudioRoomAttachment();
                    break;
                case CustomAttachmentType.Gift:
                    attachment = new GiftAttachment();
                    break;
                case CustomAttachmentType.RED_ENVELOPE:
                    attachment = new RedEnvelopeAttachment();
                    break;
                case CustomAttachmentType.GAME:
                    attachment = new GameAttachment();
                    break;
                // Unknown types fall back to a sticker, and so does EXPRESSION (30), the type that
                // StickerAttachment itself sends.
                default:
                    attachment = new StickerAttachment();
                    break;
            }
            attachment.fromJson(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return attachment;
    }

    // 将自定义的附件类型和数据部分（子类实现）封装成一个完整的消息附件格式
    public static String packData(int type, JSONObject data) {
        JSONObject object = new JSONObject();
        object.put(KEY_TYPE, type);
        // With no data the "data" key is left out, and parse on that JSON passes null to fromJson.
        if (data != null) {
            object.put(KEY_DATA, data);
        }
        //调用toJSONString方法将该JSONObject对象转换成一个JSON字符串并返回
        return object.toJSONString();
    }
}
