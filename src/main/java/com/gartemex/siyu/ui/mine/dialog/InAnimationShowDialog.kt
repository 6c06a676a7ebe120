/*
 * Shows a centred card for one entrance-animation decoration passed in the arguments, previews the
 * animation, and lets the user buy it, equip it or take it off. onViewCreated reads the AvatarBean
 * and sets the labels and which buttons are visible. The click handlers then choose an action by
 * reading the button's current text, so the BUTTON_* strings are both the displayed labels and the
 * dispatch keys. use() and remove() send the same PUT request, update the cached login user,
 * broadcast the change and dismiss. Buying is passed to the listener. onStart and onDismiss start
 * and stop the preview animation.
 */
package com.gartemex.siyu.ui.mine.dialog

import android.content.DialogInterface
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import cn.kt.baselib.fragment.BaseDialogFragment
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.visible
import com.gartemex.siyu.R
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.ui.mine.bean.AvatarBean
import com.gartemex.siyu.util.getLoginUserInfo
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.saveUserInfo
import com.gartemex.siyu.util.sendLocalBroadcast
import com.gartemex.siyu.util.toRequestBody
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor
import com.facebook.imagepipeline.request.ImageRequest
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.google.gson.JsonElement
import com.netease.nim.avchatkit.common.util.TimeUtil
import kotlinx.android.synthetic.main.dialog_in_animation_show.view.*

class InAnimationShowDialog(listener:OnBuyInAnimationListener? = null):BaseDialogFragment<String>() {
    // Called with the bean after the dialog dismisses itself. A null listener makes buying do
    // nothing beyond closing the dialog.
    var listener: OnBuyInAnimationListener? = listener


    // Expects the caller to put an AvatarBean under the "data" key in the arguments. It is read on
    // first access, which is after the fragment has its arguments.
    private val avatarBean by lazy { arguments?.getSerializable("data") as AvatarBean }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DressStyle)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The width is 260 dp converted to pixels, for example 780 px at a density of 3. It falls
        // back to wrap_content when there is no context.
        dialog?.window?.setLayout(context?.let { (260 * it.resources.displayMetrics.density).toInt() } ?: WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog?.window?.setGravity(Gravity.CENTER)
        dialog?.setCanceledOnTouchOutside(true)
        dialog?.setCancelable(true)
        // Sends dismissal to this fragment's onDismiss, which stops the preview animation.
        dialog?.setOnDismissListener(this@InAnimationShowDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.dialog_in_animation_show, container, false)
        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        avatarBean?.let{

            // Loads the animation resource into the preview. onStart starts it later, because
            // onStart runs after onViewCreated.
            requireView().showEnterView.update(
                null, it.resourcesUrl
            )
            requireView().tvName?.text = it.name
            // In the owned branch below, tvGrade is overwritten with the expiry text. This
            // unlocked/title text only remains for items the user does not own.
            if(it.condition == 1)
                requireView().tvGrade?.text = "已解锁"
            else
                requireView().tvGrade?.text = it.titleName

            // The number of seconds until expiry. It is negative once the item has expired.
            val until =(it.expireTime - System.currentTimeMillis())/1000 //秒
            if (it.ownType == 1) { //1 用户拥有  0 用户未拥有
                visible(requireView().tvState)
                gone(requireView().btnBuy)
                visible(requireView().lvOperateGroup)

                // The action button text is set here so that the btnAgainUse handler knows whether
                // to equip or remove.
                if (it.dressUp == 1) { //0未装扮  1 已装扮
                    requireView().tvState?.text = "已装扮"
                    requireView().tvState?.setBackgroundResource(R.drawable.shape_dress_up_use_bg)

                    requireView().btnAgainUse?.text = BUTTON_REMOVE
                } else{
                    requireView().tvState?.text = "已拥有"
                    requireView().tvState?.setBackgroundResource(R.drawable.shape_dress_up_have_bg)
                    requireView().btnAgainUse?.text = BUTTON_USE
                }

                // Anything under a day, including an item that has already expired, shows the
                // exact expiry time in red instead of a day count.
                if(until < 86400 ){//小于1天 变成具体时间过期
                    requireView().tvGrade?.text = "于" + TimeUtil.getDateTimeString(it.expireTime, "MM月dd日 HH:mm") + "过期"
                    requireView().tvGrade?.setTextColor(Color.parseColor("#FF3333"))
                }else{
                    // Integer division rounds down. For example, 3 days and 5 hours is 277200
                    // seconds, which gives 3, so the label reads 3 days left.
                    val day = until/86400
                    requireView().tvGrade?.text = if (day.toInt() <= 0) "剩余1天" else "剩余" + day.toInt() + "天"
                    requireView().tvGrade?.setTextColor(Color.parseColor("#999999"))
                }

            } else {
                // Items the user does not own show only the single buy button. Its text decides
                // whether a click buys or does nothing.
                visible(requireView().btnBuy)
                gone(requireView().lvOperateGroup)
                if (it.condition == 1) {
                    requireView().btnBuy?.setBackgroundResource(R.mipmap.button_dress_red)
                    requireView().btnBuy?.text = BUTTON_YES_BUY
                } else {
                    requireView().btnBuy?.setBackgroundResource(R.mipmap.button_dress_kightcolor)
                    requireView().btnBuy?.text = BUTTON_NO_BUY
                }
            }
        }


        showBlurry()

        // The handler compares the label against the constants. If the text were changed without
        // changing the constant, the click would fall through every branch silently.
        requireView().btnBuy?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                when (requireView().btnBuy?.text?.toString()) {
                    BUTTON_NO_BUY -> {//不用做其他处理
                    }

                    // Dismisses first, then hands the bean to the listener, which handles the
                    // purchase.
                    BUTTON_YES_BUY -> {//购买
                        dismiss()
                        listener?.onBuyAnimation(avatarBean)
                    }

                    BUTTON_UNDRESS -> {//卸下
                        remove()
                    }

                    BUTTON_USE -> {//使用
                        use()
                    }
                }
            }
        })

        // Renews an owned item through the same listener path as a first purchase.
        requireView().btnAgainBuy?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                dismiss()
                listener?.onBuyAnimation(avatarBean)
            }
        })

        requireView().btnAgainUse?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                when(requireView().btnAgainUse?.text?.toString()){
                    BUTTON_USE -> {use()}

                    BUTTON_REMOVE -> {remove()}
                }
            }
        })
    }


    // These strings are shown on the buttons and also matched by the click handlers. Changing one
    // affects both uses.
    val BUTTON_NO_BUY = "等级不足"
    val BUTTON_YES_BUY = "钻石购买"
    val BUTTON_UNDRESS = "卸下装扮"
    val BUTTON_USE = "装扮"
    val BUTTON_REMOVE = "卸下"


    interface OnBuyInAnimationListener {
        fun onBuyAnimation(avatar:AvatarBean?)
    }

    // Equips this decoration through the shared PUT endpoint, sending its id with the type EFFECT.
    private fun use(){
        (Api.get().put("/user/userDecorateBuy/useOrInstallDecorate",
            mapOf("type" to "EFFECT",
                "decorateId" to avatarBean?.id,
                "userId" to loginUser()).toRequestBody()
        ).defaultScheduler()).subscribe(object : RespSubscriber<JsonElement>(this@InAnimationShowDialog, null) {
            // Stores the animation URL in the cached user's effectDescribe and saves it. It then
            // broadcasts the id so that other screens can refresh before the dialog closes.
            override fun onSuccess(t: JsonElement?, msg: String?) {
                val user = getLoginUserInfo()
                user?.effectDescribe = avatarBean?.resourcesUrl ?: ""
                user?.let { saveUserInfo(it) }
                sendLocalBroadcast("com.gartemex.siyu.action.DRESS_ANIMATION_USE", bundleOf("id" to avatarBean?.id))

                dismiss()
            }

            override fun showToast(): Boolean {
                return true
            }

            override fun onError(code: Int, error: String?) {
                super.onError(code, error)
            }
        })
    }

    // Uses the same endpoint as use(), but sends a null decorateId, which clears the equipped
    // effect.
    private fun remove(){
        (Api.get().put("/user/userDecorateBuy/useOrInstallDecorate",
            mapOf("type" to "EFFECT",
                "decorateId" to null,
                "userId" to loginUser()).toRequestBody()
        ).defaultScheduler()).subscribe(object : RespSubscriber<JsonElement>(this@InAnimationShowDialog, null) {
            // Clears effectDescribe locally. The broadcast still carries this item's id, so
            // receivers know which one was removed.
            override fun onSuccess(t: JsonElement?, msg: String?) {
                val user = getLoginUserInfo()
                user?.effectDescribe = ""
                user?.let { saveUserInfo(it) }
                sendLocalBroadcast("com.gartemex.siyu.action.DRESS_ANIMATION_REMOVE", bundleOf("id" to avatarBean?.id))
                dismiss()
            }

            override fun showToast(): Boolean {
                return true
            }

            override fun onError(code: Int, error: String?) {
                super.onError(code, error)
            }
        })
    }

    // Puts a box-blurred copy of the logged-in user's avatar into ivThumb as the card background.
    // Any exception is caught, which leaves ivThumb as it was.
    private fun showBlurry(){
        try {
            var imageRequest: ImageRequest? = null
            val loginUserInfo = getLoginUserInfo()
            val uri = Uri.parse(loginUserInfo?.avatar)
            if(uri != null) {
                imageRequest = ImageRequestBuilder
                    .newBuilderWithSource(uri)
                    .setPostprocessor(IterativeBoxBlurPostProcessor(6, 10))
                    .build()
                var draweeControllerBuilder = Fresco.newDraweeControllerBuilder()
                // Passing the current controller lets Fresco reuse it instead of building a new
                // hierarchy.
                draweeControllerBuilder = draweeControllerBuilder.setOldController(requireView().ivThumb?.getController())
                draweeControllerBuilder = draweeControllerBuilder.setImageRequest(imageRequest)
                val draweeController = draweeControllerBuilder.build()
                requireView().ivThumb?.setController(draweeController)
            }
        }catch (e:Exception){
        }
    }

    // The view exists at this point, so the preview loaded in onViewCreated can start playing.
    override fun onStart() {
        super.onStart()
        requireView().showEnterView?.startEnterAnim(null)
    }

    // The animation is stopped before super.onDismiss, while requireView() still returns the view.
    override fun onDismiss(dialog: DialogInterface) {
        requireView().showEnterView?.stopEnterAnim()
        super.onDismiss(dialog)
    }
}
