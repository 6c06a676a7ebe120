/*
 * Renders a sticker message row. It shows the sender nickname in its colour with an optional title
 * icon, and an APNG sticker loaded from app assets. layoutDirection asks ChatBoxHelper for a
 * message box by title. It applies that box's drawable with wide padding, or a default drawable
 * with small padding when there is none. Tapping the nickname forwards the message's userId to
 * listener.
 */
package com.gartemex.siyu.ui.im.audio.adapter.provider

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView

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

/**
聊天区表情用户消息展示
 */
class ChatRoomStickerMessageProvider : BaseItemProvider<CRMessage>() {
    interface StickerMessageClickInterface {
        /**
         * 点击发送者
         */
        fun clickNickName(userid: String?)
    }

    var listener: StickerMessageClickInterface? = null
    fun setOnClickListener(listener: StickerMessageClickInterface) {
        this.listener = listener

    }

    /**
     * Computed once, on first use, and passed to parseColor for every bind.
     */
    private val defaultTextColor by lazy { Color.parseColor("#15CEF4") }
    override fun convert(helper: BaseViewHolder, item: CRMessage) {
        helper.getView<TextView>(R.id.tvNickName)
            .setTextColor(item.color.parseColor(defaultTextColor))
        // The icon view is hidden when titleIcon is null or empty.
        helper.setText(R.id.tvNickName, "${item.nick}：")
            .setGone(R.id.ivNickIcon, item.titleIcon.isNullOrEmpty())
            .setImageUri(R.id.ivNickIcon, item.titleIcon)
        // The asset path is sticker/<catalog>/<chartlet>.png, taken from the message's sticker.
        APNGDrawable(
            AssetStreamLoader(
                context, "sticker/" + item.sticker?.catalog + "/" + item.sticker?.chartlet + ".png"))
            .let { drawable ->
                helper.getView<ImageView>(R.id.ivSticker)?.setImageDrawable(drawable)
            }
        // This runs on every bind, so a recycled row always gets its background and padding reset.
        layoutDirection(
            helper.getView<View>(R.id.fvSticker), "")
        helper.getView<View>(R.id.tvNickName).setOnClickListener {
            // Uses item.userId, whereas the gift providers read gift.userId.
            listener?.clickNickName(item.userId)
        }
    }

    private fun layoutDirection(view: View?, title: String) {
        val messageBox: Map<String, Any?> =
            ChatBoxHelper.getInstance().getMessageBox(title)

        // The map must hold a Boolean under "isHave", and also an Int under "resource" when that
        // is true; otherwise these casts throw.
        if (messageBox["isHave"] as Boolean) {
            val id = messageBox["resource"] as Int
            view?.setBackgroundResource(id)
            // ScreenUtil converts 20 dp on three sides and 15 dp at the bottom into pixels.
            view?.setPadding(
                ScreenUtil.dip2px(20f),
                ScreenUtil.dip2px(20f),
                ScreenUtil.dip2px(20f),
                ScreenUtil.dip2px(15f)
            )
        } else {
            // Fallback box with 4 dp padding on every side.
            view?.setBackgroundResource(R.drawable.shape_white_20p_6r)
            view?.setPadding(
                ScreenUtil.dip2px(4f),
                ScreenUtil.dip2px(4f),
                ScreenUtil.dip2px(4f),
                ScreenUtil.dip2px(4f)
            )
        }
    }

    override val itemViewType: Int get() {
        // View type 5 routes sticker messages here.
        return 5
    }

    override val layoutId: Int get() {
        return R.layout.item_list_chat_room_sticker_message
    }
}
