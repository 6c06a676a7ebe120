/*
 * Binds a chat-room message that shows a mora or dice result as an image next to the sender's
 * nickname and optional noble icon. On a bind where item.isPlay is false, convert plays an APNG
 * animation loaded from assets. The animation's end callback swaps in the still result image and
 * sets isPlay, so later binds of the same message go straight to the still image through showType.
 * showType uses changeMoraBackground for game type 1 and changeDiceBackground for any other type,
 * and each maps the result string to a drawable. layoutDirection sets the sticker frame's
 * background and padding from ChatBoxHelper, and nickname taps go to the optional listener.
 */
package com.gartemex.siyu.ui.im.audio.adapter.provider

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.vectordrawable.graphics.drawable.Animatable2Compat

import cn.kt.baselib.utils.parseColor

import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.ui.im.model.CRMessage
import com.gartemex.siyu.util.setImageUri
import com.github.penfeizhou.animation.apng.APNGDrawable
import com.github.penfeizhou.animation.loader.AssetStreamLoader
import com.netease.nim.uikit.business.session.helper.ChatBoxHelper
import com.netease.nim.uikit.common.util.sys.ScreenUtil

class ChatRoomGameMessageProvider(

) : BaseItemProvider<CRMessage>() {
    var listener: GameMessageClickInterface? = null
    /**
     * Passed to parseColor as the fallback for item.color. It is lazy, so it is parsed once per
     * provider on first use.
     */
    private val defaultTextColor by lazy {
        Color.parseColor("#15CEF4")
    }

    fun setOnClickListener(listener: GameMessageClickInterface) {
        this.listener = listener
    }

    override val itemViewType: Int get() {
        return 8
    }

    override val layoutId: Int get() {
        return R.layout.item_list_chat_room_sticker_message
    }

    override fun convert(helper: BaseViewHolder, item: CRMessage) {
        val tvNickName = helper.getView<TextView>(R.id.tvNickName)
        tvNickName.setTextColor(parseColor(item.color, defaultTextColor))
        // The noble icon is hidden when titleIcon is null or empty; otherwise it is loaded from
        // that URI.
        helper.setText(R.id.tvNickName, item.nick + "：")
                .setGone(R.id.ivNoble, item.titleIcon.isNullOrEmpty())
                .setImageUri(R.id.ivNoble, item.titleIcon)
        val ivSticker: ImageView? = helper.getView<ImageView>(R.id.ivSticker)
        // An empty title is passed, so the frame style depends only on what ChatBoxHelper returns
        // for that title.
        layoutDirection(helper.getView<View>(R.id.fvSticker), "")
        if (item.isPlay) {
            item.game?.let {
                showType(it.getgType(), it.getgValue(), ivSticker)
            }
        } else {
            // Type 1 plays mora.png from assets; every other type, including a null game, plays
            // dice.png.
            val acg: String = if (item.game?.getgType() == 1) "mora.png" else "dice.png"
            val assetLoader = AssetStreamLoader(context, acg)
            val apngDrawable = APNGDrawable(assetLoader)
            ivSticker?.setImageDrawable(apngDrawable)
            apngDrawable.registerAnimationCallback(object : Animatable2Compat.AnimationCallback() {
                override fun onAnimationEnd(drawable: Drawable) {
                    super.onAnimationEnd(drawable)
                    // A recycled holder may already show another message's drawable, so the result
                    // image is set only if this animation is still the one in the view. isPlay is
                    // set in either case, so the animation runs once per message.
                    if (ivSticker?.drawable === apngDrawable) item.game?.let {
                        showType(it.getgType(), it.getgValue(), ivSticker)
                    }
                    item.isPlay = true
                }
            })
        }
        helper.getView<View>(R.id.tvNickName).setOnClickListener {
            listener?.clickNickName(item.userId)
        }
    }


    private fun showType(type: Int, value: String, imageView: ImageView?) {
        if (type == 1) {
            changeMoraBackground(value, imageView)
        } else {
            changeDiceBackground(value, imageView)
        }
    }

    /**
     * Result "1" shows ic_game_mora_2 and "2" shows ic_game_mora_1. Any value outside "1".."3"
     * leaves the current drawable, such as the finished animation, in place.
     */
    private fun changeMoraBackground(value: String, imageView: ImageView?) {
        when (value) {
            "1" ->  imageView?.setImageDrawable(context.getDrawable(R.drawable.ic_game_mora_2))

            "2" -> imageView?.setImageDrawable(context.getDrawable(R.drawable.ic_game_mora_1))

            "3" -> imageView?.setImageDrawable(context.getDrawable(R.drawable.ic_game_mora_3))
        }
    }

    /**
     * Results "1" to "6" map to the dice face of the same number; any other string leaves the
     * image unchanged.
     */
    private fun changeDiceBackground(value: String, imageView: ImageView?) {
        when (value) {
            "1" -> imageView?.setImageDrawable(context.getDrawable(R.drawable.ic_game_dice_1))

            "2" -> imageView?.setImageDrawable(context.getDrawable(R.drawable.ic_game_dice_2))

            "3" -> imageView?.setImageDrawable(context.getDrawable(R.drawable.ic_game_dice_3))

            "4" -> imageView?.setImageDrawable(context.getDrawable(R.drawable.ic_game_dice_4))

            "5" -> imageView?.setImageDrawable(context.getDrawable(R.drawable.ic_game_dice_5))

            "6" -> imageView?.setImageDrawable(context.getDrawable(R.drawable.ic_game_dice_6))
        }
    }

    private fun layoutDirection(view: View?, title: String) {
        val messageBox = ChatBoxHelper.getInstance().getMessageBox(title)
        // When the lookup reports a style, the frame uses its background resource with 20 dp
        // padding on the left, top and right and 15 dp at the bottom. Otherwise it uses
        // shape_white_20p_6r with 4 dp padding on every side.
        if (messageBox["isHave"] as Boolean) {
            val resource = messageBox["resource"] as Int
            view?.setBackgroundResource(resource)
            view?.setPadding(ScreenUtil.dip2px(20f), ScreenUtil.dip2px(20f), ScreenUtil.dip2px(20f), ScreenUtil.dip2px(15f))
        } else {
            view?.setBackgroundResource(R.drawable.shape_white_20p_6r)
            view?.setPadding(ScreenUtil.dip2px(4f), ScreenUtil.dip2px(4f), ScreenUtil.dip2px(4f), ScreenUtil.dip2px(4f))
        }
    }

    interface GameMessageClickInterface {
        fun clickNickName(userid: String?)
    }
}
