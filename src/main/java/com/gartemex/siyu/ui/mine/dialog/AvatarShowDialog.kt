/*
 * Shows one avatar-frame item, passed in the arguments under "data", as a preview over the
 * logged-in user's avatar, with a blurred copy of that avatar behind it. It then offers buy, equip
 * or remove actions depending on whether the item is owned and worn. onViewCreated fills the views
 * from the bean and sets the button labels. The click handlers branch on each button's current
 * text, so the labels also act as state. Buying is handed to the listener after the dialog closes.
 * Equip and remove call the same PUT endpoint, update the cached user info, send a local broadcast
 * and then dismiss.
 */
package com.gartemex.siyu.ui.mine.dialog

import android.annotation.SuppressLint
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.core.os.bundleOf

import cn.kt.baselib.fragment.BaseDialogFragment
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.visible

import com.gartemex.siyu.R
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.ui.mine.bean.AvatarBean
import com.gartemex.siyu.util.loginUserInfo
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.saveUserInfo
import com.gartemex.siyu.util.sendLocalBroadcast
import com.gartemex.siyu.util.toRequestBody
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder
import com.facebook.drawee.controller.AbstractDraweeController
import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.netease.nim.avchatkit.common.util.TimeUtil
import com.google.gson.JsonElement
import com.tencent.mmkv.MMKV

import kotlinx.android.synthetic.main.dialog_avatar_show.view.*

class AvatarShowDialog(var listener: OnBuyAvatarListener? = null) : BaseDialogFragment<String>() {

    // These label texts are set on the buttons and then compared with the button text in the click
    // handlers, so they must stay distinct and must match exactly.
    val BUTTON_NO_BUY: String = "等级不足"
    val BUTTON_YES_BUY: String = "钻石购买"
    val BUTTON_UNDRESS: String = "卸下装扮"
    val BUTTON_USE: String = "装扮"
    val BUTTON_REMOVE: String = "卸下"

    // The caller must put an AvatarBean under "data" before the dialog is shown; it is read on
    // first access and kept for the dialog's life.
    private val avatarBean: AvatarBean? by lazy { arguments?.getSerializable("data") as AvatarBean }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.DressStyle)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The width is 260dp converted to pixels (density 3 gives 780px), falling back to
        // WRAP_CONTENT when there is no context; the window exists by this callback, so its layout
        // can be set here.
        dialog?.window?.setLayout(
            context?.resources?.displayMetrics?.density?.times(260)?.toInt()
                ?: WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT
        )
        dialog?.window?.setGravity(Gravity.CENTER)
        dialog?.setCanceledOnTouchOutside(true)
        dialog?.setCancelable(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_avatar_show, container, false)
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        avatarBean?.let {
            requireView().avatarView.setImageURI(it.resourcesUrl)
            requireView().coverView.setImageURI(loginUserInfo?.avatar)
            requireView().tvName.text = it.name
            // A condition of 1 shows the fixed unlocked text; any other value shows the item's
            // titleName. For owned items, the expiry text below overwrites this.
            if (it.condition == 1) {
                requireView().tvGrade.text = "已解锁"
            } else {
                requireView().tvGrade.text = it.titleName
            }

            // This is the number of seconds left until expireTime, which is in epoch milliseconds;
            // it is negative once the item has expired.
            val timeoutTemp = (it.expireTime - System.currentTimeMillis()) / 1000
            // For owned items, the state tag and the renew/equip group are shown and the single
            // buy button is hidden.
            if (it.ownType == 1) {
                requireView().tvState.visible()
                requireView().btnBuy.gone()

                requireView().lvOperateGroup.visible()
                // A dressUp of 1 means the item is worn, so the second button becomes remove;
                // otherwise it becomes equip.
                if (it.dressUp == 1) {
                    requireView().tvState.text = "已装扮"
                    requireView().tvState.setBackgroundResource(R.drawable.shape_dress_up_use_bg)

                    requireView().btnAgainUse.text = BUTTON_REMOVE
                } else {
                    requireView().tvState.text = "已拥有"
                    requireView().tvState.setBackgroundResource(R.drawable.shape_dress_up_have_bg)

                    requireView().btnAgainUse.text = BUTTON_USE
                }

                val days = 60 * 60 * 24L
                // With less than a day left, or once expired, the exact expiry time is shown in
                // red instead of a day count.
                if (timeoutTemp < days) {
                    requireView().tvGrade.text =
                        "于" + TimeUtil.getDateTimeString(
                            it.expireTime,
                            "MM月dd日 HH:mm"
                        ) + "过期"
                    requireView().tvGrade.setTextColor(Color.parseColor("#FF3333"))
                } else {
                    // Whole days are rounded down, for example 200000 s / 86400 = 2, which shows
                    // as 2 days left.
                    val dayTime = timeoutTemp / days
                    requireView().tvGrade.text = "剩余${
                        if (dayTime.toInt() <= 0) {
                            1
                        } else {
                            dayTime.toInt()
                        }
                    }天"
                    requireView().tvGrade.setTextColor(Color.parseColor("#999999"))
                }
            } else {
                // For unowned items, only a condition of 1 makes the button a diamond purchase;
                // otherwise it shows the not-enough-level label.
                requireView().btnBuy.visible()
                requireView().lvOperateGroup.gone()

                if (it.condition == 1) {
                    requireView().btnBuy.setBackgroundResource(R.mipmap.button_dress_red)
                    requireView().btnBuy.text = BUTTON_YES_BUY
                } else {
                    requireView().btnBuy.setBackgroundResource(R.mipmap.button_dress_kightcolor)
                    requireView().btnBuy.text = BUTTON_NO_BUY
                }
            }
        }
        // The blurred backdrop is loaded even when no bean was passed.
        showBlurry()
        requireView().btnBuy.setOnClickListener {
            // The not-enough-level label maps to an empty branch, so the button does nothing in
            // that state.
            when (requireView().btnBuy.text.toString()) {
                BUTTON_YES_BUY -> {
                    // The dialog is dismissed before the listener runs, so the listener handles
                    // the purchase on its own.
                    dismiss()
                    listener?.onBuyAvatar(avatarBean)
                }
                BUTTON_USE -> {
                    use()
                }
                BUTTON_NO_BUY -> {}
                BUTTON_UNDRESS -> {
                    remove()
                }
            }
        }
        // The renew button in the owned group always passes the current bean to the listener,
        // whatever the item's state.
        requireView().btnAgainBuy.setOnClickListener {
            dismiss()
            listener?.onBuyAvatar(avatarBean)
        }
        requireView().btnAgainUse.setOnClickListener {
            when (requireView().btnAgainUse.text.toString()) {
                BUTTON_USE -> {
                    use()
                }
                BUTTON_REMOVE -> {
                    remove()
                }
            }
        }
    }

    /**
     * 使用头像框
     */
    private fun use() {
        // The room id comes from the MMKV key "showRoomID" and may be null; it is sent as is with
        // the equip request.
        val roomId = MMKV.defaultMMKV().decodeString("showRoomID")
        Api.get()
            .put(
                "/user/userDecorateBuy/useOrInstallDecorate",
                mapOf(
                    "type" to "AVATER",
                    "decorateId" to avatarBean?.id,
                    "userId" to loginUser(),
                    "roomId" to roomId
                ).toRequestBody()
            )
            .defaultScheduler()
            .subscribe(object : RespSubscriber<JsonElement>(this, null) {
                override fun showToast() = true

                // On success, the item's resource URL is cached as the user's decorateAvatarUrl
                // (empty if missing) and saved. A broadcast carries the id and URL so lists can
                // refresh, and then the dialog closes. On error, the dialog stays open and
                // handling is left to the base subscriber.
                override fun onSuccess(data: JsonElement?, message: String?) {
                    //更新本地拥有的头像
                    val loginUser = loginUserInfo
                    loginUser?.decorateAvatarUrl = avatarBean?.resourcesUrl ?: ""
                    loginUser?.let { saveUserInfo(it) }

                    //刷新头像列表数据
                    sendLocalBroadcast(
                        "com.gartemex.siyu.action.DRESS_AVATAR_USE",
                        bundleOf(
                            "id" to avatarBean?.id,
                            "data" to avatarBean?.resourcesUrl
                        )
                    )
                    dismiss()
                }

                override fun onError(code: Int, message: String?) {
                    super.onError(code, message)
                }
            })
    }

    /**
     * 卸下头像框
     */
    private fun remove() {
        // The item is removed through the same endpoint by sending a null decorateId, without a
        // room id.
        Api.get()
            .put(
                "/user/userDecorateBuy/useOrInstallDecorate",
                mapOf(
                    "type" to "AVATER",
                    "decorateId" to null,
                    "userId" to loginUser()
                ).toRequestBody()
            )
            .defaultScheduler()
            .subscribe(object : RespSubscriber<JsonElement>(this, null) {
                override fun showToast() = true

                override fun onSuccess(data: JsonElement?, message: String?) {
                    //更新本地拥有的头像
                    val loginUser = loginUserInfo
                    // An empty URL marks the user as wearing no avatar frame in the locally saved
                    // info.
                    loginUser?.decorateAvatarUrl = ""
                    loginUser?.let { saveUserInfo(it) }

                    //刷新头像列表数据
                    sendLocalBroadcast(
                        "com.gartemex.siyu.action.DRESS_AVATAR_REMOVE",
                        bundleOf("id" to avatarBean?.id)
                    )
                    dismiss()
                }

                override fun onError(code: Int, message: String?) {
                    super.onError(code, message)
                }
            })
    }

    private fun showBlurry() {
        try {
            // Uri.parse throws on a null avatar. This and any other exception in this block is
            // swallowed, which leaves ivThumb without the blurred image.
            val url = Uri.parse(loginUserInfo?.avatar)
            url ?: return
            // Fresco's IterativeBoxBlurPostProcessor takes (iterations, blurRadius), so here 6
            // box-blur passes of radius 10 are applied after decoding.
            val imagePipeline = ImageRequestBuilder.newBuilderWithSource(url)
                .setPostprocessor(IterativeBoxBlurPostProcessor(6, 10))
                .build()
            val draweeController: PipelineDraweeControllerBuilder =
                Fresco.newDraweeControllerBuilder()
            // Passing the old controller lets Fresco reuse it instead of building a new one for
            // ivThumb.
            val controller: AbstractDraweeController<*, *> =
                draweeController.setOldController(requireView().ivThumb.controller)
                    .setImageRequest(imagePipeline)
                    .build()
            requireView().ivThumb.controller = controller
        } catch (e: Exception) {
        }
    }

    // The listener is called after the dialog is dismissed; it receives the bean, which may be
    // null.
    interface OnBuyAvatarListener {
        fun onBuyAvatar(avatar: AvatarBean?)
    }
}
