/*
 * Holds a user's profile card as a custom attachment of type BusinessCard. When a card is sent, it
 * is copied from a UserBean. When one is received, CustomAttachParser rebuilds it from the data
 * object. parseData and packData share the same seven keys, with the user id under "id" and the
 * nickname under "nick".
 */
package com.gartemex.siyu.ui.im.session.extension;

import com.alibaba.fastjson.JSONObject;
import com.gartemex.siyu.bean.UserBean;
import com.gartemex.siyu.net.Gender;

public class BusinessCardAttachment extends CustomAttachment {
    private String userId, avatar;
    private String userNick;
    private String vipIconUrl, titleIconUrl;
    private Gender gender;
    private Long birthday;

    public BusinessCardAttachment() {
        super(CustomAttachmentType.BusinessCard);
    }

    /**
     * Copies the bean's current values into this card's own fields, so later setter calls on the
     * bean do not change the card.
     */
    public BusinessCardAttachment(UserBean userBean) {
        this();
        userId = userBean.getUserId();
        avatar = userBean.getAvatar();
        userNick = userBean.getNickName();
        birthday = userBean.getBirthday();
        vipIconUrl = userBean.getVipIconUrl();
        titleIconUrl = userBean.getTitleIconUrl();
        gender = userBean.getGender();
    }

    @Override
    protected void parseData(JSONObject data) {
        userId = data.getString("id");
        avatar = data.getString("avatar");
        userNick = data.getString("nick");
        vipIconUrl = data.getString("vipIconUrl");
        titleIconUrl = data.getString("titleIconUrl");
        // fastjson's getLong returns null when the key is absent, which is why birthday is a boxed
        // Long.
        birthday = data.getLong("birthday");
        gender = data.getObject("gender", Gender.class);
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put("id", userId);
        data.put("avatar", avatar);
        data.put("nick", userNick);
        data.put("vipIconUrl", vipIconUrl);
        data.put("titleIconUrl", titleIconUrl);
        data.put("birthday", birthday);
        // Gender is written as its enum constant name, the form that getObject in parseData
        // converts back to Gender.
        data.put("gender", gender.name());
        return data;
    }

    public Long getBirthday() {
        return birthday;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserNick() {
        return userNick;
    }

    public String getTitleIconUrl() {
        return titleIconUrl;
    }

    public String getVipIconUrl() {
        return vipIconUrl;
    }

    public Gender getGender() {
        return gender;
    }

}
