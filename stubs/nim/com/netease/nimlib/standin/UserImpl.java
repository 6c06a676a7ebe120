// Stand-in for NetEase NIM SDK: the IM profile of an account.
package com.netease.nimlib.standin;

import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UserImpl implements NimUserInfo {
    final String account;
    String name, avatar, signature, birthday, mobile, email, extension;
    Integer gender = 0;

    UserImpl(String account) {
        this.account = account;
    }

    void set(UserInfoFieldEnum field, Object value) {
        String v = value == null ? null : String.valueOf(value);
        switch (field) {
            case Name: name = v; break;
            case AVATAR: avatar = v; break;
            case SIGNATURE: signature = v; break;
            case GENDER: gender = value instanceof Number ? ((Number) value).intValue() : 0; break;
            case EMAIL: email = v; break;
            case BIRTHDAY: birthday = v; break;
            case MOBILE: mobile = v; break;
            case EXTEND: extension = value instanceof Map ? new JSONObject((Map<?, ?>) value).toString() : v; break;
        }
    }

    @Override public String getAccount() { return account; }

    @Override public String getName() { return name; }

    @Override public String getAvatar() { return avatar; }

    @Override public String getSignature() { return signature; }

    @Override public Integer getGender() { return gender; }

    @Override public String getBirthday() { return birthday; }

    @Override public String getMobile() { return mobile; }

    @Override public String getEmail() { return email; }

    @Override public String getExtension() { return extension; }

    @Override
    public Map<String, Object> getExtensionMap() {
        if (extension == null) return null;
        try {
            JSONObject o = new JSONObject(extension);
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                String k = it.next();
                map.put(k, o.get(k));
            }
            return map;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return "NimUserInfo{" + account + ", " + name + "}";
    }
}
