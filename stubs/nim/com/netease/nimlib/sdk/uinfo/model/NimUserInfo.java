// Stand-in for NetEase NIM SDK: the IM profile of an account.
package com.netease.nimlib.sdk.uinfo.model;

import java.io.Serializable;
import java.util.Map;

public interface NimUserInfo extends Serializable {
    String getAccount();

    String getName();

    String getAvatar();

    String getSignature();

    Integer getGender();

    String getBirthday();

    String getMobile();

    String getEmail();

    String getExtension();

    Map<String, Object> getExtensionMap();
}
