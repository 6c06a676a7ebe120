/*
 * Holds an in-memory map from account to NimUserInfo, filled by buildCache from the users the SDK
 * has stored locally and kept current by an SDK update observer that also tells the UI kit which
 * accounts changed. Remote lookups call the app's "chat/yunXin/info" endpoint with an accIds
 * query. The subscriber classes hand the results to callbacks, not into the map. Single-account
 * lookups are combined: requestUserInfoMap collects callbacks while a request is pending, and
 * UserInfoRemoteSubscriber drains and removes the entry. One shared instance is reached through
 * the companion's instance.
 */
package com.gartemex.siyu.ui.im.session

import android.text.TextUtils

import cn.kt.baselib.net.RequestHelper
import cn.kt.baselib.utils.defaultScheduler

import com.gartemex.siyu.net.Api
import com.netease.nim.uikit.common.util.log.LogUtil
import com.netease.nim.uikit.impl.NimUIKitImpl
import com.netease.nim.uikit.impl.cache.DataCacheManager
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.uinfo.UserService
import com.netease.nimlib.sdk.uinfo.UserServiceObserve
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo

import io.reactivex.Flowable
import io.reactivex.disposables.Disposable

import java.util.concurrent.ConcurrentHashMap

import okhttp3.ResponseBody

/**
 * Implements RequestHelper only so it can be passed to the subscribers; its three hooks do
 * nothing.
 */
class IMUserInfoCache : RequestHelper {
    /**
     * 用户信息缓存，包括自己、联系人、在群里聊天的陌生人
     */
    private val account2UserMap: MutableMap<String, NimUserInfo> = ConcurrentHashMap()


    /**
     * Fills the map with notify set to false, so this initial load sends no change notice to the
     * UI kit.
     */
    fun buildCache() {
        val userInfoList = NIMClient.getService(UserService::class.java).allUserInfo
        addOrUpdateUsers(userInfoList, false)
        LogUtil.i(LOG_TAG, "build IMUserInfoCache completed, users count = " + account2UserMap?.size)
    }

    fun clear() {
        clearUserCache()
    }
    /**
     * Accounts with a remote lookup in flight, mapped to the callbacks waiting for it.
     * UserInfoRemoteSubscriber removes an entry once it succeeds or fails.
     */
    val requestUserInfoMap: MutableMap<String, MutableList<RequestCallback<NimUserInfo>>> = java.util.concurrent.ConcurrentHashMap()
    /**
     * If the account already has an entry in requestUserInfoMap, the callback joins that list and
     * no new request is sent. Example: two calls for "a" before the reply give one HTTP request,
     * and both callbacks receive its result.
     */
    fun getUserInfoFromRemote(account: String?, callback: RequestCallback<NimUserInfo>?) {
        if (account.isNullOrEmpty()) {
            return
        }
        if (requestUserInfoMap.containsKey(account)) {
            // 已经在查询这个account的资料了，直接返回
            if (callback != null) {
                requestUserInfoMap[account]?.add(callback)
            }
            return
        }
        // The entry is created even without a callback, so later calls still see the request as
        // pending.
        requestUserInfoMap[account] = java.util.ArrayList<RequestCallback<NimUserInfo>>().also {
            if (callback != null) {
                it.add(callback)
            }
        }
        val tempAccountList = java.util.ArrayList<String>(1)
        tempAccountList.add(account)
        val imap = HashMap<String, String>()
        imap.put("accIds", account)
        val data: Flowable<ResponseBody> = Api.get()
            .get("chat/yunXin/info", imap)
        // The subscriber gets this cache to reach requestUserInfoMap and gets the account to find
        // its entry; true turns on error toasts.
        data.defaultScheduler().subscribe(
            UserInfoRemoteSubscriber(
                true,
                this, null,
                this, null,
                this,
                account
            )
        )
    }

    /**
     * List lookups are not combined: each call sends its own request, and the same callback
     * receives either success or failure.
     */
    fun getUserInfoFromRemote(accounts: List<String?>?, callback: RequestCallback<List<NimUserInfo>>?) {
        if (accounts.isNullOrEmpty()) {
            return
        }
        // Example: ["a", null, "b"] becomes "a,null,b", because joinToString writes null as the
        // text null.
        val join = accounts.joinToString(",")
        val imap = HashMap<String, String>()
        imap.put("accIds", join)
        val data: Flowable<ResponseBody> = Api.get()
            .get("chat/yunXin/info", imap)
        data.defaultScheduler().subscribe(
            UserInfoRemoteListSubscriber(
                true,
                this, null,
                this, null,
                this,
                callback,
                callback
            )
        )
    }

    /**
     * Reads only the local map. A miss returns null without fetching, and an empty account also
     * logs an error.
     */
    fun getUserInfo(account: String?): NimUserInfo? {
        var userInfo: NimUserInfo? = null
        if (!TextUtils.isEmpty(account) && account2UserMap != null) {
            userInfo = account2UserMap[account]
        } else {
            LogUtil.e(
                LOG_TAG,
                "getUserInfo null, account=$account, account2UserMap=$account2UserMap"
            )
        }
        return userInfo
    }

    private fun hasUser(account: String?): Boolean {
        var has = false
        if (!TextUtils.isEmpty(account) && account2UserMap != null) {
            has = account2UserMap!!.containsKey(account)
        } else {
            LogUtil.e(
                LOG_TAG,
                "hasUser null, account=$account, account2UserMap=$account2UserMap"
            )
        }
        return has
    }

    private fun clearUserCache() {
        if (account2UserMap != null) {
            account2UserMap.clear()
        }
    }

    /**
     * Pass true to start and false to stop receiving SDK user-info updates; both calls use the
     * same observer instance held in the field below.
     */
    fun registerObservers(register: Boolean) {
        NIMClient.getService(UserServiceObserve::class.java).observeUserInfoUpdate(userInfoUpdateObserver, register)
    }

    private val userInfoUpdateObserver: Observer<List<NimUserInfo?>> = object : Observer<List<NimUserInfo?>> {
        override fun onEvent(userInfos: List<NimUserInfo?>?) {
            if (userInfos == null || userInfos.isEmpty()) {
                return
            }
            addOrUpdateUsers(userInfos, true)
        }
    }

    /**
     * Null entries are skipped; an existing account is overwritten by the newer object.
     */
    private fun addOrUpdateUsers(users: List<NimUserInfo?>?, notify: Boolean) {
        if (users.isNullOrEmpty()) {
            return
        }
        for (user in users) {
            if (user == null) {
                continue
            }
            if (account2UserMap == null) {
                throw NullPointerException()
            }
            account2UserMap[user.account] = user
        }
        val accounts = getAccounts(users)
        DataCacheManager.Log(accounts, "on userInfo changed", LOG_TAG)
        // Only observer-driven updates notify the UI kit; buildCache passes false.
        if (notify && accounts != null && !accounts.isEmpty()) {
            NimUIKitImpl.getUserInfoObservable().notifyUserInfoChanged(accounts)
        }
    }


    /**
     * Returns null for a null or empty list, otherwise the accounts of the non-null users in their
     * original order.
     */
    private fun getAccounts(users: List<NimUserInfo?>?): List<String>? {
        if (users.isNullOrEmpty()) {
            return null
        }
        val accounts: MutableList<String> = ArrayList<String>(users.size)
        for (user in users) {
            if (user != null) {
                accounts.add(user.account)
            }
        }
        return accounts
    }

    /**
     * A Kotlin object is initialised on first access, so the cache is created when instance is
     * first read.
     */
    object InstanceHolder {
        val instance: IMUserInfoCache = IMUserInfoCache()
    }

    override fun onBindHelper(disposable: Disposable) {

    }

    override fun onRequestFinish() {

    }

    override fun errorToast(msg: String?) {

    }

    companion object {
        // log tag
        private const val LOG_TAG = "USER_CACHE"

        val instance: IMUserInfoCache
            get() = InstanceHolder.instance
    }
}
