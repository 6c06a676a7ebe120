/*
 * Holds the chat partner's profile and the outcome of gift rewards as LiveData for the chat
 * screen. loadUserInfo fills userInfo, which reward needs before it posts anything; reward results
 * arrive on rewardGiftResult through a separate subscriber.
 */
package com.gartemex.siyu.ui.im.session.view_model

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import cn.kt.baselib.net.RequestHelper
import cn.kt.baselib.utils.defaultScheduler
import com.gartemex.siyu.db.entity.GiftBean
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.ui.im.model.IMUserInfo
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.toRequestBody
import io.reactivex.disposables.Disposable

class ChatViewModel : ViewModel(), RequestHelper {
    enum class RewardAction {
        SUCCESS, TOAST;

        /**
         * Each constant is a single instance, so these values stay on it until the next reward
         * overwrites them.
         */
        var gift: GiftBean? = null
        var msg = ""
        var dismiss = false
    }

    internal val userInfo = MutableLiveData<IMUserInfo>()
    internal val rewardGiftResult = MutableLiveData<RewardAction>()


    val rewardResult: MutableLiveData<RewardAction> get() {
        return rewardGiftResult
    }

    fun reward(gift: GiftBean, helper: RequestHelper) {
        val userId = userInfo.value?.userId ?: ""
        // Without a loaded partner id no request is made; a TOAST asking for dismissal is posted
        // instead.
        if (userId.isEmpty()) {
            rewardGiftResult.value = RewardAction.TOAST.apply {
                msg = "该用户信息异常，无法赠送礼物！"
                dismiss = true
            }
        } else {
            // Logs one gift sent to the partner, whose id fills both targetId and parentId.
            Api.get().post(
                "chat/giftReceiveLog", mapOf(
                    "giftId" to gift.showId,
                    "priceQuota" to gift.priceQuota,
                    "giftName" to (gift.name ?: ""),
                    "showImg" to gift.showImg,
                    "number" to 1,
                    "targetId" to userId, "parentId" to userId,
                    "type" to "FRIEND",
                    "userId" to loginUser(),
                ).toRequestBody()
            ).defaultScheduler()
                .subscribe(ChatViewModelRewardSubscriber(true, helper, null, this, gift))
        }
    }

    fun loadUserInfo(accountId: String) {
        // Uses this view model as its own request helper and shows no error toasts.
        Api.get().get("chat/yunXin/info", mapOf("accIds" to accountId))
            .defaultScheduler()
            .subscribe(ChatViewModelLoadUserInfoSubscriber(false, this, null, this))
    }

    override fun errorToast(msg: String) {

    }

    override fun onRequestFinish() {

    }

    override fun onBindHelper(disposable: Disposable) {
    }
}
