// Stand-in for NetEase NIM UIKit: display names of accounts.
package com.netease.nim.uikit.business.uinfo;

import com.netease.nim.uikit.api.model.user.IUserInfoProvider;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

public class UserInfoHelper {
    /** the name from the app's provider, else from the IM profile, else the account id */
    public static String getUserTitleName(String account, SessionTypeEnum sessionType) {
        if (account == null) return "";
        NimUserInfo user = null;
        IUserInfoProvider<Object> provider = NimUIKitImpl.getUserInfoProvider();
        Object u = provider == null ? null : provider.getUserInfo(account);
        if (u instanceof NimUserInfo) user = (NimUserInfo) u;
        if (user == null) user = NIMClient.getService(UserService.class).getUserInfo(account);
        String name = user == null ? null : user.getName();
        return name == null || name.isEmpty() ? account : name;
    }

    public static String getUserDisplayName(String account) {
        return getUserTitleName(account, SessionTypeEnum.P2P);
    }
}
