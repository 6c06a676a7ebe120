/*
 * Shows one decoration effect from the AvatarBean passed in the fragment arguments, and lets the
 * user buy, renew, wear or take it off. onViewCreated fills in the preview, name and status, and
 * picks which buttons to show from the bean's ownType, dressUp and condition flags. The buttons
 * act on their current label text. Buy and renew dismiss the dialog and hand the bean to
 * OnBuyBubbleListener. Wear and remove send a PUT request whose subscriber updates the cached
 * user, broadcasts the change and dismisses the dialog.
 */
package com.gartemex.siyu.ui.mine.dialog

import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import cn.kt.baselib.fragment.BaseDialogFragment
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.visible

import com.gartemex.siyu.R
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.ui.mine.bean.AvatarBean
import com.gartemex.siyu.util.getLoginUserInfo
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.toRequestBody
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.netease.nim.avchatkit.common.util.TimeUtil

class BubbleShowDialog(var listener: OnBuyBubbleListener? = null) : BaseDialogFragment<String>() {
    /**
     * The click handlers compare a button's text with these labels, so any text set on a button
     * must equal one of them for a click to do anything.
     */
    val BUTTON_NO_BUY = "等级不足"
    val BUTTON_YES_BUY = "钻石购买"
    val BUTTON_UNDRESS = "卸下装扮"
    val BUTTON_USE = "装扮"
    val BUTTON_REMOVE = "卸下"
    /**
     * Read on first access from the Serializable stored under "data", so the arguments must be set
     * before the view is created.
     */
    val avatarBean: AvatarBean? by lazy { arguments?.getSerializable("data") as AvatarBean }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(2, R.style.DressStyle)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Converts 260dp to pixels; at density 3.0 that is 780 px. Without a context the width
        // falls back to WRAP_CONTENT.
        val width = context?.let { it.resources.displayMetrics.density * 260 }?.toInt()
                ?: ViewGroup.LayoutParams.WRAP_CONTENT
        dialog?.window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog?.window?.setGravity(Gravity.CENTER)
        dialog?.setCanceledOnTouchOutside(true)
        dialog?.setCancelable(true)
        // Sends dismiss events to this fragment, which must therefore implement the dismiss
        // listener.
        dialog?.setOnDismissListener(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_bubble_show, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        avatarBean?.apply {
            requireView().findViewById<SimpleDraweeView>(R.id.showBubbleView).setImageURI(resourcesUrl)
            requireView().findViewById<TextView>(R.id.tvName).text = name
            // A condition of 1 shows the unlocked label; otherwise the bean's title name is shown.
            // For owned items, the expiry text further down replaces either one.
            if (condition == 1) {
                requireView().findViewById<TextView>(R.id.tvGrade).text = "已解锁"
            } else {
                requireView().findViewById<TextView>(R.id.tvGrade).text = titleName
            }

            // Seconds left before expireTime, which is in epoch milliseconds; the value is
            // negative once the item has expired.
            val seconds = (expireTime - System.currentTimeMillis()) / 1000
            // An owned item (ownType 1) shows the status tag plus the renew and wear/remove pair.
            // Any other ownType shows only the single buy button.
            if (ownType == 1) {
                requireView().findViewById<TextView>(R.id.tvState).visible()
                requireView().findViewById<Button>(R.id.btnBuy).gone()
                requireView().findViewById<LinearLayout>(R.id.lvOperateGroup).visible()
                // If the item is worn now (dressUp 1), the second button offers removal; otherwise
                // it offers wearing.
                if (dressUp == 1) {
                    requireView().findViewById<TextView>(R.id.tvState).text = "已装扮"
                    requireView().findViewById<TextView>(R.id.tvState).setBackgroundResource(R.drawable.shape_dress_up_use_bg)
                    requireView().findViewById<Button>(R.id.btnAgainUse).text = BUTTON_REMOVE
                } else {
                    requireView().findViewById<TextView>(R.id.tvState).text = "已拥有"
                    requireView().findViewById<TextView>(R.id.tvState).setBackgroundResource(R.drawable.shape_dress_up_have_bg)
                    requireView().findViewById<Button>(R.id.btnAgainUse).text = BUTTON_USE
                }
                // Under one day left, including already expired, the exact expiry time is shown in
                // red. Otherwise whole days are shown, rounded down: 302400 s / 86400 = 3 days.
                if (seconds < 24 * 3600) {
                    requireView().findViewById<TextView>(R.id.tvGrade).text = "于${TimeUtil.getDateTimeString(expireTime, "MM月dd日 HH:mm")}过期"
                    requireView().findViewById<TextView>(R.id.tvGrade).setTextColor(Color.parseColor("#FF3333"))
                } else {
                    requireView().findViewById<TextView>(R.id.tvGrade).text = (seconds / (24 * 3600)).toInt().takeIf { it > 0 }?.let { "剩余${it}天" } ?: "剩余1天"
                    requireView().findViewById<TextView>(R.id.tvGrade).setTextColor(Color.parseColor("#999999"))
                }
            } else {
                requireView().findViewById<Button>(R.id.btnBuy).visible()
                requireView().findViewById<LinearLayout>(R.id.lvOperateGroup).gone()
                // Only condition 1 gets the purchase label. The other label matches no branch in
                // the click handler, so tapping it does nothing.
                if (condition == 1) {
                    requireView().findViewById<Button>(R.id.btnBuy).setBackgroundResource(R.mipmap.button_dress_red)
                    requireView().findViewById<Button>(R.id.btnBuy).text = BUTTON_YES_BUY
                } else {
                    requireView().findViewById<Button>(R.id.btnBuy).setBackgroundResource(R.mipmap.button_dress_kightcolor)
                    requireView().findViewById<Button>(R.id.btnBuy).text = BUTTON_NO_BUY
                }
            }
        }
        showBlurry()
        // The action is chosen from the label set above, not from the bean, so changing a label
        // constant changes the behaviour.
        requireView().findViewById<Button>(R.id.btnBuy).setOnClickListener {
            val buyText = requireView().findViewById<Button>(R.id.btnBuy).text.toString()
            when (buyText) {
                BUTTON_YES_BUY -> {
                    // The dialog is dismissed before the listener runs, so the purchase flow
                    // starts after the dialog has closed; the bean passed may be null.
                    dismiss()
                    listener?.onBuyBubble(avatarBean)
                }
                BUTTON_USE -> {
                    use()
                }
                BUTTON_UNDRESS -> {
                    remove()
                }
            }
        }
        requireView().findViewById<Button>(R.id.btnAgainBuy).setOnClickListener {
            dismiss()
            listener?.onBuyBubble(avatarBean)
        }
        requireView().findViewById<Button>(R.id.btnAgainUse).setOnClickListener {
            val buyText = requireView().findViewById<Button>(R.id.btnAgainUse).text.toString()
            when (buyText) {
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
     * Sends the bean's id as the worn EFFECT decoration. The dialog itself acts as request helper
     * and as the subscriber's target; the subscriber closes the dialog on success.
     */
    private fun use() {
        Api.get()
                .put("/user/userDecorateBuy/useOrInstallDecorate",
                        mapOf("type" to "EFFECT", "decorateId" to avatarBean?.id, "userId" to loginUser()).toRequestBody())
                .defaultScheduler()
                .subscribe(UseResponseSubscriber(true, this, null, this, null, this))
    }

    /**
     * Uses the same endpoint with a null decorateId, which takes off the user's current effect.
     */
    private fun remove() {
        Api.get()
                .put("/user/userDecorateBuy/useOrInstallDecorate",
                        mapOf("type" to "EFFECT", "decorateId" to null, "userId" to loginUser()).toRequestBody())
                .defaultScheduler()
                .subscribe(RemoveResponseSubscriber(true, this, null, this, null, this))
    }

    // Shows the logged-in user's avatar blurred as the dialog background
    private fun showBlurry() {
        try {
            getLoginUserInfo()?.apply {
                val uri = Uri.parse(avatar)
                if (uri != null) {
                    // Fresco blurs the user's avatar with 6 box-blur passes of radius 10. Passing
                    // the old controller lets the view reuse it rather than build a new one.
                    val request = ImageRequestBuilder.newBuilderWithSource(uri).setPostprocessor(IterativeBoxBlurPostProcessor(6, 10)).build()
                    val callerContext = Fresco.newDraweeControllerBuilder()
                    val draweeController = callerContext.setOldController(requireView().findViewById<SimpleDraweeView>(R.id.ivThumb).controller)
                            .setImageRequest(request)
                            .build()
                    requireView().findViewById<SimpleDraweeView>(R.id.ivThumb).controller = draweeController
                }
            }
        } catch (e: Exception) {
        }


    }

    /**
     * The host implements this to start a purchase.
     */
    interface OnBuyBubbleListener {
        fun onBuyBubble(bubble: AvatarBean?)
    }
}
