/*
 * Stores four fields and exposes them to the NIM SDK as a user profile: the account is accId, the
 * name is nickName and the avatar is avatar. Signature, gender, birthday, mobile, email and both
 * extension getters return null.
 */
package com.gartemex.siyu.ui.im.model;

import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.Map;

/**
 * The app user behind an IM account (chat/yunXin/info), which is also its IM profile for UIKit.
 */
public class IMUserInfo implements NimUserInfo {
    private String accId;
    private String userId;
    private String nickName;
    private String avatar;

    public String getAccId() { return accId; }

    public void setAccId(String accId) { this.accId = accId; }

    /**
     * userId is kept apart from accId and is not part of the NimUserInfo profile.
     */
    public String getUserId() { return userId; }

    public void setUserId(String userId) { this.userId = userId; }

    public String getNickName() { return nickName; }

    public void setNickName(String nickName) { this.nickName = nickName; }

    @Override public String getAvatar() { return avatar; }

    public void setAvatar(String avatar) { this.avatar = avatar; }

    /**
     * getAccount and getAccId read the same field, so setting accId also changes the IM account.
     */
    @Override public String getAccount() { return accId; }

    @Override public String getName() { return nickName; }

    @Override public String getSignature() { return null; }

    @Override public Integer getGender() { return null; }

    @Override public String getBirthday() { return null; }

    @Override public String getMobile() { return null; }

    @Override public String getEmail() { return null; }

    @Override public String getExtension() { return null; }

    @Override public Map<String, Object> getExtensionMap() { return null; }
}
