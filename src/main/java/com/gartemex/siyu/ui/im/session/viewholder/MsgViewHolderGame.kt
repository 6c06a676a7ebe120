/*
 * Renders a game message as either a mora (hand game) sticker or a dice sticker, chosen by the
 * attachment's JSON. Each bind first styles the bubble through layoutDirection, then parses a
 * GameBean from the attachment content. While the message's attach status is still def, an APNG
 * asset animation plays. Its end callback swaps in the static result image and saves the status as
 * transferred through MsgService, so later binds go straight to showType. showType routes to one
 * of two lookup methods that map the string value to a drawable.
 */
package com.gartemex.siyu.ui.im.session.viewholder

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView

import androidx.vectordrawable.graphics.drawable.Animatable2Compat

import com.gartemex.siyu.R
import com.gartemex.siyu.ui.im.session.extension.GameAttachment
import com.gartemex.siyu.ui.im.session.extension.GameBean
import com.github.penfeizhou.animation.apng.APNGDrawable
import com.github.penfeizhou.animation.loader.AssetStreamLoader
import com.github.penfeizhou.animation.loader.Loader
import com.google.gson.Gson
import com.netease.nim.uikit.business.session.helper.ChatBoxHelper
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter
import com.netease.nim.uikit.common.util.sys.ScreenUtil
import com.netease.nim.uikit.impl.NimUIKitImpl
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum

class MsgViewHolderGame(adapter: BaseMultiItemFetchLoadAdapter<*, *>) : MsgViewHolderBase(adapter) {
    /**
     * Looked up once in inflateContentView; each bind and the animation callback then replace its
     * drawable.
     */
    protected var stickerImageView: ImageView? = null
    val PATH_HEAD = "asset://android_asset/sticker/"

    override fun inflateContentView() {
        stickerImageView = findViewById<View>(R.id.nim_message_item_image_sticker) as ImageView?
    }

    override fun bindContentView() {
        layoutDirection()
        // A message whose attachment is not a GameAttachment, or is null, fails this cast and
        // throws.
        val attachment = message.attachment as GameAttachment
        val bean = Gson().fromJson<GameBean>(attachment.content, GameBean::class.java)
        if(message.attachStatus == AttachStatusEnum.def){
            // Only gType 1 picks the mora animation; any other value falls to the dice asset.
            // showType repeats the same test, so the static result matches the animation that
            // played.
            val path = if (bean.getgType() == 1) "mora.png" else "dice.png"
            val apngLoader: Loader = AssetStreamLoader(context, path)
            val apngDrawable = APNGDrawable(apngLoader)
            // Captured so the callback can tell whether this holder has since been rebound to a
            // different message.
            val gameMessage = message
            stickerImageView?.setImageDrawable(apngDrawable)
            // Show the final result once the animation has played, then mark the message as shown
            apngDrawable.registerAnimationCallback(object : Animatable2Compat.AnimationCallback(){
                override fun onAnimationEnd(drawable: Drawable?) {
                    super.onAnimationEnd(drawable)
                    // Both checks guard against recycling: if the holder now shows another
                    // message, or its image view holds a different drawable, the finished
                    // animation must not overwrite it. The status below is still saved, because it
                    // belongs to gameMessage, not to the view.
                    if (message === gameMessage && stickerImageView?.drawable === apngDrawable) {
                        showType(bean.getgType(), bean.getgValue())
                    }
                    // Set and saved once the animation ends, so later binds of this message
                    // take the else branch instead of replaying the animation.
                    gameMessage.attachStatus = AttachStatusEnum.transferred
                    NIMClient.getService(MsgService::class.java).updateIMMessageStatus(gameMessage)
                }
            })
        }else{
            // Messages whose status is anything but def show the result at once, without
            // animating.
            showType(bean.getgType(), bean.getgValue())
        }
    }

    /**
     * For example, gType 1 with "3" ends on ic_game_mora_3, and gType 2 with "5" ends on
     * ic_game_dice_5.
     */
    private fun showType(gType: Int, gValue : String) {
        if (gType == 1) {
            changeMoraBackground(gValue)
        } else {
            changeDiceBackground(gValue)
        }
    }

    private fun changeMoraBackground(gValue: String) {
        // Only "1" to "3" are handled; any other string leaves the image view's current drawable
        // in place.
        when (gValue) {
            "1" -> {
                stickerImageView?.setImageDrawable(context.getDrawable(R.drawable.ic_game_mora_2))
            }
            "2" -> {
                stickerImageView?.setImageDrawable(context.getDrawable(R.drawable.ic_game_mora_1))
            }
            "3" -> {
                stickerImageView?.setImageDrawable(context.getDrawable(R.drawable.ic_game_mora_3))
            }
            else -> {}
        }
    }

    private fun changeDiceBackground(gValue: String) {
        // Accepts "1" through "6"; any other string leaves the image view unchanged.
        when (gValue) {
            "1" -> {
                stickerImageView?.setImageDrawable(context.getDrawable(R.drawable.ic_game_dice_1))
            }
            "2" -> {
                stickerImageView?.setImageDrawable(context.getDrawable(R.drawable.ic_game_dice_2))
            }
            "3" -> {
                stickerImageView?.setImageDrawable(context.getDrawable(R.drawable.ic_game_dice_3))
            }
            "4" -> {
                stickerImageView?.setImageDrawable(context.getDrawable(R.drawable.ic_game_dice_4))
            }
            "5" -> {
                stickerImageView?.setImageDrawable(context.getDrawable(R.drawable.ic_game_dice_5))
            }
            "6" -> {
                stickerImageView?.setImageDrawable(context.getDrawable(R.drawable.ic_game_dice_6))
            }
            else -> {}
        }
    }

    private fun layoutDirection() {
        // The map must hold a Boolean under "isHave", and an Int under "resource" when that is
        // true; otherwise these casts throw.
        val dataMap = ChatBoxHelper.getInstance().getPrivateMessageBox(message)
        val isHave = dataMap["isHave"] as Boolean

        if (isReceivedMessage()) {
            // A custom chat box replaces the side-specific default background and uses the same
            // 20/20/20/15 dp padding on both sides.
            if (isHave) {
                val resource = dataMap["resource"] as Int
                contentContainer?.setBackgroundResource(resource)
                stickerImageView?.setPadding(ScreenUtil.dip2px(20f), ScreenUtil.dip2px(20f), ScreenUtil.dip2px(20f), ScreenUtil.dip2px(15f))
            } else {
                contentContainer?.setBackgroundResource(NimUIKitImpl.getOptions().messageLeftBackground)
                // setPadding takes left, top, right and bottom, so a received default bubble gets
                // 15 dp on the left and 10 dp on the right; the sent branch mirrors this.
                stickerImageView?.setPadding(ScreenUtil.dip2px(15f), ScreenUtil.dip2px(8f), ScreenUtil.dip2px(10f), ScreenUtil.dip2px(8f))
            }
        } else {
            if (isHave) {
                val resource = dataMap["resource"] as Int
                contentContainer?.setBackgroundResource(resource)
                stickerImageView?.setPadding(ScreenUtil.dip2px(20f), ScreenUtil.dip2px(20f), ScreenUtil.dip2px(20f), ScreenUtil.dip2px(15f))
            } else {
                contentContainer?.setBackgroundResource(NimUIKitImpl.getOptions().messageRightBackground)
                stickerImageView?.setPadding(ScreenUtil.dip2px(10f), ScreenUtil.dip2px(8f), ScreenUtil.dip2px(15f), ScreenUtil.dip2px(8f))
            }
        }
    }

    override fun getContentResId(): Int {
        return R.layout.nim_message_item_game
    }
}
