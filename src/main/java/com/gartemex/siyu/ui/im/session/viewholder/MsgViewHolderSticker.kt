/*
 * Shows a sticker message as an animated APNG loaded from the app's assets. Each bind styles the
 * bubble, parses a StickerBean from the attachment JSON, and builds the asset path from its
 * catalog and chartlet. It then installs a fresh APNGDrawable with a fixed 10 dp padding. Unlike
 * the game holder, it has no end callback and changes no status, so the animation is set up again
 * on every bind.
 */
package com.gartemex.siyu.ui.im.session.viewholder

import android.view.View
import android.widget.ImageView

import com.gartemex.siyu.R
import com.gartemex.siyu.ui.im.session.extension.StickerAttachment
import com.gartemex.siyu.ui.im.session.extension.StickerBean
import com.github.penfeizhou.animation.apng.APNGDrawable
import com.github.penfeizhou.animation.loader.AssetStreamLoader
import com.github.penfeizhou.animation.loader.Loader
import com.google.gson.Gson
import com.netease.nim.uikit.business.session.helper.ChatBoxHelper
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter
import com.netease.nim.uikit.common.util.sys.ScreenUtil
import com.netease.nim.uikit.impl.NimUIKitImpl

class MsgViewHolderSticker(adapter: BaseMultiItemFetchLoadAdapter<*, *>) : MsgViewHolderBase(adapter) {
    protected var stickerImageView: ImageView? = null;
    val PATH_HEAD = "asset://android_asset/sticker/"

    override fun inflateContentView() {
        stickerImageView = findViewById<View>(R.id.nim_message_item_image_sticker) as ImageView?
    }

    override fun bindContentView() {
        layoutDirection()
        val attachment = message.attachment as StickerAttachment
        // The attachment content must be JSON that maps to StickerBean; catalog and chartlet are
        // used as they are to build the path.
        val bean = Gson().fromJson<StickerBean>(attachment.content, StickerBean::class.java)
        // For catalog "a" and chartlet "b" this gives "sticker/a/b.png", relative to the assets
        // root.
        val path = "sticker/${bean.catalog}/${bean.chartlet}.png"
        val apngLoader: Loader = AssetStreamLoader(
            context,
            path
        )
        val apngDrawable = APNGDrawable(apngLoader)
        // A new drawable on each bind replaces whatever a recycled holder showed before.
        stickerImageView?.setImageDrawable(apngDrawable)
        // Applied after layoutDirection, so the padding is 10 dp on every side whether or not a
        // custom chat box is in use.
        stickerImageView?.setPadding(
            ScreenUtil.dip2px(10f),
            ScreenUtil.dip2px(10f),
            ScreenUtil.dip2px(10f),
            ScreenUtil.dip2px(10f)
        )
    }

    private fun layoutDirection() {
        val dataMap = ChatBoxHelper.getInstance().getPrivateMessageBox(message)
        // The map must hold a Boolean under "isHave", and an Int under "resource" when that is
        // true; otherwise the casts throw.
        val isHave = dataMap["isHave"] as Boolean

        if (isReceivedMessage()) {
            if (isHave) {
                val resource = dataMap["resource"] as Int
                contentContainer?.setBackgroundResource(resource)
            } else {
                contentContainer?.setBackgroundResource(NimUIKitImpl.getOptions().messageLeftBackground)
            }
        } else {
            if (isHave) {
                val resource = dataMap["resource"] as Int
                contentContainer?.setBackgroundResource(resource)
            } else {
                contentContainer?.setBackgroundResource(NimUIKitImpl.getOptions().messageRightBackground)
            }
        }
    }

    override fun getContentResId(): Int {
        return R.layout.nim_message_item_sticker
    }
}
