/*
 * Lets the UI kit read users from IMUserInfoCache. Synchronous lookups use only the local map,
 * while asynchronous ones go through the cache's remote requests and are wrapped in adapter
 * callbacks.
 */
package com.gartemex.siyu.ui.im.session

import com.netease.nim.uikit.api.model.SimpleCallback
import com.netease.nim.uikit.api.model.user.IUserInfoProvider
import com.netease.nim.uikit.impl.cache.NimUserInfoCache
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo

class ImUserInfoProvider : IUserInfoProvider<NimUserInfo> {
    override fun getUserInfo(account: String?): NimUserInfo? {
        var user: NimUserInfo? = IMUserInfoCache.instance.getUserInfo(account)
        // On a miss, a fetch is started through the UI kit's own NimUserInfoCache, and null is
        // still returned right away.
        if (user == null) {
            NimUserInfoCache.getInstance().getUserInfoFromRemote(account, null)
        }
        return user
    }

    /**
     * Accounts missing from the local map are left out, so the result can be shorter than the
     * input.
     */
    override fun getUserInfo(accounts: MutableList<String>?): MutableList<NimUserInfo> {
        val users = ArrayList<NimUserInfo>()
        if (accounts != null) {
            for (account in accounts) {
                val user = getUserInfo(account)
                if (user != null) {
                    users.add(user)
                }
            }
        }
        return users
    }
    override fun getUserInfoAsync(account: String?, callback: SimpleCallback<NimUserInfo>?) {
        IMUserInfoCache.instance.getUserInfoFromRemote(
            account,
            AsyncUserInfoCallback(callback)
        )
    }

    override fun getUserInfoAsync(accounts: MutableList<String>?, callback: SimpleCallback<MutableList<NimUserInfo>>?) {
        IMUserInfoCache.instance.getUserInfoFromRemote(
            accounts,
            AsyncUserInfoListCallback(callback)
        )
    }
}
