/*
 * Carries a voice chat room card (room id, room type, cover image, text) as a custom attachment of
 * type AudioRoom. CustomAttachParser builds it with the no-arg constructor and fills it through
 * parseData. Sending goes through packData, which writes the same four keys that parseData reads.
 */
package com.gartemex.siyu.ui.im.session.extension;

import com.alibaba.fastjson.JSONObject;

/*@description:语聊房间*/
public class AudioRoomAttachment extends CustomAttachment {
    private String image;
    private String id;
    private String content, roomType;

    public AudioRoomAttachment() {
        super(CustomAttachmentType.AudioRoom);
    }

    /**
     * Arguments come in the order id, roomType, image, content, which differs from the field
     * order.
     */
    public AudioRoomAttachment(String id, String roomType, String imgPath, String content) {
        this();
        this.id = id;
        image = imgPath;
        this.content = content;
        this.roomType = roomType;
    }

    @Override
    protected void parseData(JSONObject data) {
        id = data.getString("id");
        image = data.getString("image");
        content = data.getString("content");
        roomType = data.getString("roomType");
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put("id", id);
        data.put("image", image);
        data.put("content", content);
        data.put("roomType", roomType);
        return data;
    }

    public String getImage() {
        return image;
    }

    public String getContent() {
        return content;
    }

    public String getRoomId() {
        return id;
    }

    /**
     * A missing roomType reads as an empty string, so callers can compare it without a null check.
     */
    public String getRoomType() {
        return roomType == null ? "" : roomType;
    }
}
