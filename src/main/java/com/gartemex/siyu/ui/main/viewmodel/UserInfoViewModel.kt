/*
 * Backs a user-profile screen and an account-cancellation flow by sending GET requests through Api
 * with the logged-in user's id from loginUser(). Each request runs through defaultScheduler into a
 * RespSubscriber bound to this view model. Each subscriber's onSuccess and onError post into one
 * LiveData per call, so the UI observes a field and then calls the matching method. loadData fills
 * the inherited mResult with the profile.
 */
package com.gartemex.siyu.ui.main.viewmodel

import androidx.lifecycle.MutableLiveData
import cn.kt.baselib.utils.defaultScheduler
import com.gartemex.siyu.bean.UserBean
import com.gartemex.siyu.bean.UserDestortBean
import com.gartemex.siyu.bean.UserDestortReadyBean
import com.gartemex.siyu.bean.isFirstCzBean
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.net.viewmodel.BaseApiViewModel
import com.gartemex.siyu.util.loginUser

class UserInfoViewModel : BaseApiViewModel<UserBean>() {
    val imageAction = MutableLiveData<ImageAction>()
    val destoryAction = MutableLiveData<UserDestortBean>()
    val postDestoryAction = MutableLiveData<UserDestortBean>()
    val cancelAccountLive=MutableLiveData<Boolean>()
    val cancelAccountReadyLive=MutableLiveData<UserDestortReadyBean>()
    val isFirstCzyLive=MutableLiveData<isFirstCzBean>()

    override fun initLoad() = false

    /**
     * params[0] is required and is sent as targetId, so calling with no arguments throws
     * ArrayIndexOutOfBoundsException before any request is made.
     */
    override fun loadData(vararg params: Any) {
        Api.get().get(
            "user/userInfo/info",
            mapOf("userId" to loginUser(), "targetId" to params[0])
        )
            .defaultScheduler()
            .subscribe(
                object : RespSubscriber<UserBean>(this) {
                    override fun onSuccess(data: UserBean?, msg: String?) {
                        // A successful response with a null body leaves mResult unchanged, so
                        // observers see no update rather than a null.
                        data?.run {
                            mResult.postValue(data)
                        }
                    }

                    override fun showToast() = true
                }
            )
    }


    /**
     * Sets value synchronously, so this must be called on the main thread; observers receive the
     * tapped position wrapped in a new ImageAction.
     */
    fun onImageClick(position: Int) {
        imageAction.value = ImageAction(position)
    }

    fun getDestoryData(vararg params: Any?) {
        Api.get().get(
            "user/userInfo/info",
            mapOf("userId" to loginUser())
        )
            .defaultScheduler()
            .subscribe(
                object : RespSubscriber<UserDestortBean>(this) {
                    override fun onSuccess(data: UserDestortBean?, msg: String?) {
                        // Only a non-null body reaches destoryAction, and no error override exists
                        // here, so a failed request posts nothing.
                        data?.run {
                            destoryAction.postValue(data)
                        }
                    }

                    override fun showToast() = true
                }
            )
    }

    fun postDestoryData(vararg params: Any?) {
        Api.get().get(
            "user/userInfo/info",
            mapOf("userId" to loginUser())
        )
            .defaultScheduler()
            .subscribe(
                object : RespSubscriber<UserDestortBean>(this) {
                    override fun onSuccess(data: UserDestortBean?, msg: String?) {
                        data?.run {
                            postDestoryAction.postValue(data)
                        }
                    }

                    override fun showToast() = true

                    // Posting null on failure gives observers of postDestoryAction a signal to
                    // leave any waiting state; a non-null value means success.
                    override fun onError(errorCode: Int, msg: String?) {
                        super.onError(errorCode, msg)
                        postDestoryAction.postValue(null)
                    }
                }
            )
    }
    //注销账号
    fun destoryUser(phone:String?="",smsCode:String?="") {
        // The nullable phone and smsCode are sent through toString(), so a null argument goes out
        // as the text "null", while the defaults send empty strings.
        Api.get().get(
            "user/user/unsubscribe",
            mapOf("phone" to phone.toString(),"smsCode" to smsCode.toString(),"userId" to loginUser())
        )
            .defaultScheduler()
            .subscribe(
                object : RespSubscriber<UserDestortBean>(this) {
                    override fun onSuccess(data: UserDestortBean?, msg: String?) {
                        // cancelAccountLive becomes true only when the body is non-null; a success
                        // with no body posts nothing, and any error posts false.
                        data?.run {
                            cancelAccountLive.postValue(true)
                        }
                    }

                    override fun showToast() = true

                    override fun onError(errorCode: Int, msg: String?) {
                        super.onError(errorCode, msg)
                        cancelAccountLive.postValue(false)
                    }
                }
            )
    }
    //申请注销账号
    fun destoryUserReady() {
        Api.get().get(
            "user/user/applyLogout",
            mapOf("userId" to loginUser())
        )
            .defaultScheduler()
            .subscribe(
                object : RespSubscriber<UserDestortReadyBean>(this) {
                    override fun onSuccess(data: UserDestortReadyBean?, msg: String?) {
                        // cancelAccountReadyLive gets the body on success and null on error, so
                        // observers treat null as a failed request.
                        data?.run {
                            cancelAccountReadyLive.postValue(data)
                        }
                    }

                    override fun showToast() = true

                    override fun onError(errorCode: Int, msg: String?) {
                        super.onError(errorCode, msg)
                        cancelAccountReadyLive.postValue(null)
                    }
                }
            )
    }
    //获取是否是首次充值优惠
    fun isFirstCz(){
        Api.get().get(
            "user/user/firstRecharge",
            mapOf("userId" to loginUser())
        )
            .defaultScheduler()
            .subscribe(
                object : RespSubscriber<isFirstCzBean>(this) {
                    override fun onSuccess(data: isFirstCzBean?, msg: String?) {
                        // Unlike the other handlers, a null body is posted as well, so observers
                        // get null both for an empty success and for an error.
                        isFirstCzyLive.postValue(data)
                    }

                    override fun showToast() = true

                    override fun onError(errorCode: Int, msg: String?) {
                        super.onError(errorCode, msg)
                        isFirstCzyLive.postValue(null)
                    }
                }
            )
    }
    /**
     * Carries the tapped image index from onImageClick to observers of imageAction.
     */
    class ImageAction(
        val position: Int
    )

}
