/*
 * Runs the union, blacklist and union-bill requests for a screen and hands each result to the UI
 * through observable holders. Each public method builds query parameters or a JSON body, calls
 * Api, switches threads with defaultScheduler and subscribes a RespSubscriber bound to this view
 * model. That subscriber writes one specific holder on success or error. The RequestHelper
 * callbacks at the end send error text to mErrorMsg and a completion signal to mFinishMsg. Paged
 * calls pass the page index as "current" with a fixed page size.
 */
package com.gartemex.siyu.ui.im.session.view_model

import androidx.lifecycle.MediatorLiveData

import cn.kt.baselib.net.RequestHelper
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.viewmode.BaseViewModel

import com.gartemex.siyu.bean.BlackListBean
import com.gartemex.siyu.bean.BlackListDetailBean
import com.gartemex.siyu.bean.UnionBean
import com.gartemex.siyu.bean.UnionBillBean
import com.gartemex.siyu.bean.UnionJoinBean
import com.gartemex.siyu.bean.UnionUnJoinBean
import com.gartemex.siyu.event.SingleLiveEvent
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.util.getUserId
import com.gartemex.siyu.util.toRequestBody

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject

import io.reactivex.disposables.Disposable

import java.lang.reflect.Type

/**
 * 个人信息 viewmodel
 */
class UserInfoViewMode : BaseViewModel(), RequestHelper {

    /**
     * Receives pages from listOfUnions; null stands for both an empty page and a failed request.
     */
    var unionInfoList: SingleLiveEvent<List<UnionBean>> = SingleLiveEvent()
    /**
     * Filled only by listOfUnionsSearch and only with a non-empty list, so an empty search emits
     * nothing here.
     */
    var unionInfoListSearch: SingleLiveEvent<List<UnionBean>> = SingleLiveEvent()
    var mUnionUnJoinBean: SingleLiveEvent<UnionUnJoinBean> = SingleLiveEvent()
    /**
     * Unlike the other holders this is a plain MediatorLiveData, so it keeps the last joined-union
     * detail for any observer that attaches later.
     */
    var mUnionJoinBean: MediatorLiveData<UnionJoinBean> = MediatorLiveData()
    /**
     * Set to true when joinAunion succeeds and to false when it fails; mUnionIsExit works the same
     * way for exitAunion.
     */
    var mUnionIsJoin: SingleLiveEvent<Boolean> = SingleLiveEvent()
    var mUnionIsExit: SingleLiveEvent<Boolean> = SingleLiveEvent()
    var mUnionBillBeanLive: SingleLiveEvent<List<UnionBillBean>> = SingleLiveEvent()
    var mBlackListBeanLive: SingleLiveEvent<List<BlackListBean>> = SingleLiveEvent()
    var mBlackListDetailBeanLive: SingleLiveEvent<BlackListDetailBean> = SingleLiveEvent()
    var mSaveSpecificationLive: SingleLiveEvent<String> = SingleLiveEvent()
    /**
     * Written by errorToast with the message RespSubscriber reports.
     */
    var mErrorMsg: SingleLiveEvent<String> = SingleLiveEvent()
    /**
     * A Unit event that is always emitted with a null value; the emission itself is the signal.
     */
    var mFinishMsg = SingleLiveEvent<Unit>()
    var userInfoList1: SingleLiveEvent<UnionBean> = SingleLiveEvent()

    //收录工会
    fun saveSpecification(unionBean: UnionBean) {
        // The union id goes straight into the query string, and the response is read as a string
        // through asString.
        Api.get().get("${Api.UNION_SAVE_URL}?unionId=${unionBean.id}")?.defaultScheduler()
            ?.subscribe(object : RespSubscriber<JsonElement>(this@UserInfoViewMode, null as Type?) {
                override fun onSuccess(o: JsonElement?, msg: String?) {
                    // Flips the local flag on each success: true becomes false, while false or
                    // null becomes true. Both branches then post the same response string.
                    if (unionBean.recordUnion == true) {
                        unionBean.recordUnion = false
                        // The answer is the rules page (HTML) the screen shows.
                        mSaveSpecificationLive.value = o?.asString
                        return
                    }
                    unionBean.recordUnion = true
                    mSaveSpecificationLive.value = o?.asString


                }

                // Returns false, as every request here does except joinAunion and exitAunion,
                // which return true.
                override fun showToast(): Boolean {
                    return false
                }
            })

    }

    //黑名单
    fun getBkackList(pageIndex: Int) {
        // Requests blacklist pages of 10 entries, with pageIndex passed as "current".
        Api.get().get(
            "user/userSet/darkRoom",
            mapOf(
                "current" to pageIndex,
                "size" to 10
            )
        )
            .defaultScheduler()
            .subscribe(object : RespSubscriber<List<BlackListBean>>(this@UserInfoViewMode, null as Type?) {

                override fun onSuccess(o: List<BlackListBean>?, msg: String?) {
                    // A null or empty page posts null, so the observer gets the same value on the
                    // last page as it does on an error.
                    val items = o as List<BlackListBean>?
                    if (!items.isNullOrEmpty()) {
                        mBlackListBeanLive.value = items
                    } else {
                        mBlackListBeanLive.value = null

                    }
                }

                override fun showToast(): Boolean {
                    return false
                }

                // Calls super first so the shared error handling runs, then posts null.
                override fun onError(code: Int, msg: String?) {
                    super.onError(code, msg)
                    mBlackListBeanLive.value = null

                }
            })

    }

    //黑名单详情
    fun getBkackDetail(darkId: Long) {
        // Loads one blacklist entry by darkId. onSuccess forwards whatever arrives, including
        // null.
        Api.get().get(
            " user/userSet/getDarkDetailed",
            mapOf(
                "darkId" to darkId
            )
        )
            .defaultScheduler()
            .subscribe(object : RespSubscriber<BlackListDetailBean>(this@UserInfoViewMode, null as Type?) {

                override fun onSuccess(o: BlackListDetailBean?, msg: String?) {
                    val items = o as BlackListDetailBean?
                    mBlackListDetailBeanLive.value = items

                }

                override fun showToast(): Boolean {
                    return false
                }

                override fun onError(code: Int, msg: String?) {
                    super.onError(code, msg)
                    mBlackListDetailBeanLive.value = null

                }
            })

    }

    //工会流水
    fun guildFlow(pageIndex: Int) {
        // Lists the current user's union bill in pages of 10.
        Api.get().get(
            "user/union/bill",
            mapOf(
                "userId" to getUserId(),
                "current" to pageIndex,
                "size" to 10
            )
        )
            .defaultScheduler()
            .subscribe(object : RespSubscriber<List<UnionBillBean>>(this@UserInfoViewMode, null as Type?) {

                override fun onSuccess(o: List<UnionBillBean>?, msg: String?) {
                    val items = o as List<UnionBillBean>?
                    if (!items.isNullOrEmpty()) {
                        mUnionBillBeanLive.value = items
                    }
                }

                override fun showToast(): Boolean {
                    return false
                }

                override fun onError(code: Int, msg: String?) {
                    super.onError(code, msg)
                    mUnionBillBeanLive.value = null

                }
            })

    }

    /**
     * 加入工会接口
     *
     * @param contractTime  合同签约时间
     * @param unionId 工会id
     */
    fun joinAunion(contractTime: Int = 90, unionId: String) {
        // contractTime defaults to 90. The map is sent as the request body through toRequestBody
        // instead of as query parameters.
        val params = mapOf(
            "contractTime" to contractTime,
            "unionId" to unionId,
            "userId" to getUserId()
        )
        Api.get().post("user/union/joinUnion", toRequestBody(params))
            .defaultScheduler()
            .subscribe(object : RespSubscriber<JsonObject>(this@UserInfoViewMode, null as Type?) {
                override fun onSuccess(o: JsonObject?, msg: String?) {
                    // The response body is never read; any success sets the flag to true.
                    o as JsonObject?
                    mUnionIsJoin.value = true
                }

                override fun showToast(): Boolean {
                    return true

                }

                // Runs the inherited error handling first and then reports failure as false.
                override fun onError(code: Int, msg: String?) {

                    super.onError(code, msg)
                    mUnionIsJoin.value = false
                }
            })


    }

    /**
     * 退出工会接口
     */
    fun exitAunion() {
        // Leaving a union needs only the current user id.
        val params = mapOf(
            "userId" to getUserId()
        )
        Api.get().post("user/union/quitUnion", toRequestBody(params))
            .defaultScheduler()
            .subscribe(object : RespSubscriber<JsonObject>(this@UserInfoViewMode, null as Type?) {
                override fun onSuccess(o: JsonObject?, msg: String?) {
                    o as JsonObject?
                    mUnionIsExit.value = true
                }

                override fun showToast(): Boolean {
                    return true
                }

                override fun onError(code: Int, msg: String?) {

                    super.onError(code, msg)
                    mUnionIsExit.value = false
                }
            })


    }
    /**
     * 工会列表
     */
    fun listOfUnions(pageIndex: Int, keyWords: String = "") {
        // Fetches pages of 10 unions. keyWords is sent as given, including its default value.
        Api.get().get(
            "user/union/list",
            mapOf(
                "current" to pageIndex,
                "keyWords" to keyWords,
                "size" to 10
            )
        )
            .defaultScheduler()
            .subscribe(object : RespSubscriber<List<UnionBean>>(this@UserInfoViewMode, null as Type?) {

                override fun onSuccess(o: List<UnionBean>?, msg: String?) {
                    val items = o as List<UnionBean>?
                    if (!items.isNullOrEmpty()) {
                        unionInfoList.value = items
                    } else {
                        unionInfoList.value = null

                    }
                }

                override fun showToast(): Boolean {
                    return false
                }

                override fun onError(code: Int, msg: String?) {
                    super.onError(code, msg)
                    unionInfoList.value = null

                }
            })

    }

    //搜索接口
    fun listOfUnionsSearch(pageIndex: Int, keyWords: String = "") {
        // Uses the same endpoint as listOfUnions, but with pages of 30. Results go to a separate
        // holder, so a search never replaces the main list.
        Api.get().get(
            "user/union/list",
            mapOf(
                "current" to pageIndex,
                "keyWords" to keyWords,
                "size" to 30
            )
        )
            .defaultScheduler()
            .subscribe(object : RespSubscriber<List<UnionBean>>(this@UserInfoViewMode, null as Type?) {
                override fun onSuccess(o: List<UnionBean>?, msg: String?) {
                    // A null body returns early, and the isNotEmpty check below drops empty lists,
                    // so neither case emits anything.
                    o ?: return
                    val items = o as List<UnionBean>
                    if (items.isNotEmpty()) {
                        unionInfoListSearch.value = items
                    }
                }

                override fun showToast(): Boolean {
                    return false
                }

                override fun onError(code: Int, msg: String?) {
                    super.onError(code, msg)
                    // On failure this emits the finish signal and leaves unionInfoListSearch
                    // untouched.
                    mFinishMsg.value = null


                }

            })
    }

    /**
     * 未加入的工会信息
     */
    fun unionInformationNotjoin(id: String) {
        // The id is part of the path. The JSON object is mapped to UnionUnJoinBean with Gson.
        // onError is not overridden, so a failure posts nothing to mUnionUnJoinBean.
        Api.get().get("user/union/$id")?.defaultScheduler()
            ?.subscribe(object : RespSubscriber<JsonObject>(this@UserInfoViewMode, null as Type?) {
                override fun onSuccess(o: JsonObject?, msg: String?) {
                    o ?: return
                    o as JsonObject
                    val b = Gson().fromJson(o, UnionUnJoinBean::class.java)
                    mUnionUnJoinBean.value = b

                }

                override fun showToast(): Boolean {
                    return false
                }
            })

    }

    /**
     * 已加入的工会信息
     */
    fun unionInformationJoin() {
        // Looks up the detail of the union the current user has joined.
        Api.get().get(
            "user/union/getUnionDetailed",
            mapOf(
                "userId" to getUserId()
            )
        )?.defaultScheduler()
            ?.subscribe(object : RespSubscriber<JsonObject>(this@UserInfoViewMode, null as Type?) {
                override fun onSuccess(o: JsonObject?, msg: String?) {
                    o ?: return
                    o as JsonObject
                    // Converts the JSON object to UnionJoinBean with Gson. A null result clears
                    // the holder, and so does onError.
                    val b = Gson().fromJson(o, UnionJoinBean::class.java)
                    if (b!=null) {
                        mUnionJoinBean.value = b
                    }else{
                        mUnionJoinBean.value = null

                    }


                }

                override fun showToast(): Boolean {
                    return false
                }

                override fun onError(code: Int, msg: String?) {
                    super.onError(code, msg)
                    mUnionJoinBean.value = null

                }
            })
    }

    /**
     * The disposable is not kept, so these requests are not disposed here.
     */
    override fun onBindHelper(disposable: Disposable) {
    }

    /**
     * Routes the failure message to mErrorMsg so the screen decides how to show it.
     */
    override fun errorToast(msg: String?) {
        mErrorMsg.value = msg
    }

    /**
     * Called after a request completes. It emits on mFinishMsg so observers can end loading state.
     */
    override fun onRequestFinish() {
        mFinishMsg.value = null
    }


}
