/*
 * Describes a gift sent in chat as an attachment of type Gift. Its name, image, effect image and
 * price quota are all held as strings, and parseData and packData use the same four keys.
 */
package com.gartemex.siyu.ui.im.session.extension;

import com.alibaba.fastjson.JSONObject;

/*@description:送礼*/
public class GiftAttachment extends CustomAttachment {
    private String name;
    private String image, effectImg;
    private String priceQuota;

    public GiftAttachment() {
        super(CustomAttachmentType.Gift);
    }

    /**
     * The price quota is kept as text and is not converted to a number in this class.
     */
    public GiftAttachment(String name, String imgPath, String effectImg, String priceQuota) {
        this();
        this.name = name;
        image = imgPath;
        this.effectImg = effectImg;
        this.priceQuota = priceQuota;
    }

    @Override
    protected void parseData(JSONObject data) {
        name = data.getString("name");
        image = data.getString("image");
        effectImg = data.getString("effectImg");
        priceQuota = data.getString("priceQuota");
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put("name", name);
        data.put("image", image);
        data.put("effectImg", effectImg);
        data.put("priceQuota", priceQuota);
        return data;
    }

    /**
     * Only image and name have getters, so effectImg and priceQuota are reachable only through
     * packData.
     */
    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }
}
