/*
 * Sends a game result as an attachment of type GAME and keeps the whole data object as a JSON
 * string. When sending, that string comes from a GameBean via Gson; when receiving, it is the
 * received data object copied verbatim.
 */
package com.gartemex.siyu.ui.im.session.extension;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;

public class GameAttachment extends CustomAttachment {
    private String content;

    public GameAttachment() {
        super(CustomAttachmentType.GAME);
    }

    /**
     * @param gType  游戏类型
     * @param gValue 游戏结果
     */
    public GameAttachment(int gType, String gValue) {
        this();
        content = new Gson().toJson(new GameBean(gType, gValue));
    }

    @Override
    protected void parseData(JSONObject data) {
        content = data.toJSONString();
    }

    @Override
    protected JSONObject packData() {
        // If content does not parse, null is returned, so the packed message carries only its
        // type.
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
