/*
 * Shares a feed post in chat as an attachment of type Dynamic, carrying the post's id, image, text
 * and post type. parseData and packData map the same four keys, with the post id under "id".
 */
package com.gartemex.siyu.ui.im.session.extension;

import com.alibaba.fastjson.JSONObject;

/*@description:动态*/
public class DynamicAttachment extends CustomAttachment {
    private String image;
    private String content;
    private String dynamicId;//动态id
    /**
     * Stays -1 when the no-arg constructor is used and no data arrives, because fromJson then
     * skips parseData.
     */
    private int dType = -1;//动态类型

    public DynamicAttachment() {
        super(CustomAttachmentType.Dynamic);
    }

    public DynamicAttachment(String id, String imgPath, String content, int dType) {
        this();
        this.dynamicId = id;
        this.image = imgPath;
        this.content = content;
        this.dType = dType;
    }

    @Override
    protected void parseData(JSONObject data) {
        dynamicId = data.getString("id");
        image = data.getString("image");
        content = data.getString("content");
        // dType is read as an Integer and unboxed into the int field.
        dType = data.getInteger("dType");
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put("id", dynamicId);
        data.put("image", image);
        data.put("content", content);
        data.put("dType", dType);
        return data;
    }

    public String getImage() {
        return image;
    }

    public String getContent() {
        return content;
    }

    public String getDynamicId() {
        return dynamicId;
    }

    public int getDType() {
        return dType;
    }
}
