/*
 * Sends a sticker as an attachment whose data is the Gson form of a StickerBean. The data is kept
 * as a raw JSON string and re-parsed on each packData call.
 */
package com.gartemex.siyu.ui.im.session.extension;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;

public class StickerAttachment extends CustomAttachment {
    private String content;

    public StickerAttachment() {
        // Uses type EXPRESSION (30), not Sticker. The parser has no case for 30, so it reaches its
        // default branch, which also builds a StickerAttachment.
        super(CustomAttachmentType.EXPRESSION);
    }

    public StickerAttachment(String catalog, String chartlet) {
        this();
        content = new Gson().toJson(new StickerBean(catalog, chartlet));
    }

    @Override
    protected void parseData(JSONObject data) {
        content = data.toJSONString();
    }

    @Override
    protected JSONObject packData() {
        JSONObject jsonObject = null;
        try {
            jsonObject = JSONObject.parseObject(content);
        } catch (Exception e) {
        }
        return jsonObject;
    }

    public String getContent() {
        return content;
    }
}
