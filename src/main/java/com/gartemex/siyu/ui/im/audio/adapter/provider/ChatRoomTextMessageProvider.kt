/*
 * Renders a text message row in the chat-room list. convert puts the nickname, an optional title
 * icon and the message body into the row, and styles the body bubble through layoutDirection. Taps
 * on the nickname are passed, with the message's userId, to whatever TextMessageClickInterface has
 * been set.
 */
package com.gartemex.siyu.ui.im.audio.adapter.provider

import android.graphics.Color
import android.view.View
import android.widget.TextView

import cn.kt.baselib.R
import cn.kt.baselib.utils.parseColor

import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.ui.im.model.CRMessage
import com.gartemex.siyu.util.setImageUri
import com.netease.nim.uikit.business.session.emoji.MoonUtil
import com.netease.nim.uikit.business.session.helper.ChatBoxHelper
import com.netease.nim.uikit.common.util.sys.ScreenUtil

class ChatRoomTextMessageProvider : BaseItemProvider<CRMessage>() {

    /**
     * View type 0 routes text messages here; ChatRoomTipMessageProvider takes type 1.
     */
    override val itemViewType: Int get() = 0

    override val layoutId: Int get() = com.gartemex.siyu.R.layout.item_list_chat_room_text_message

    /**
     * Passed as the default to parseColor when colouring the nickname from item.color.
     */
    private val defaultTextColor by lazy {
        Color.parseColor("#15CEF4")
    }

    var listener: TextMessageClickInterface? = null

    fun setOnClickListener(listener: TextMessageClickInterface) {
        this.listener = listener
    }

    override fun convert(helper: BaseViewHolder, item: CRMessage) {
        // Fills tvContent from item.content through MoonUtil's face-expression handling before the
        // bubble is styled.
        MoonUtil.identifyFaceExpression(context, helper.getView<TextView>(R.id.tvContent), item.content, 0)

        val tvTitle = helper.getView<TextView>(com.gartemex.siyu.R.id.tvTitle)
        val tvContent = helper.getView<TextView>(R.id.tvContent)
        // Runs on every bind because recycled rows keep the previous row's background, colour and
        // padding; each branch below sets all three.
        layoutDirection(tvContent, "")
        tvTitle.setTextColor(item.color.parseColor(defaultTextColor))
        helper.setText(com.gartemex.siyu.R.id.tvTitle, "${item.nick}：")
        // The icon view is hidden when titleIcon is null or empty, and the image call is still
        // chained onto it.
        helper.setGone(com.gartemex.siyu.R.id.riv_title, item.titleIcon.isNullOrEmpty())
            .setImageUri(com.gartemex.siyu.R.id.riv_title, item.titleIcon)

        // The listener is read when the tap happens, so one set later still applies; with none
        // set, a tap does nothing.
        helper.getView<View>(com.gartemex.siyu.R.id.tvTitle).setOnClickListener {
            listener?.clickNickName(item.userId)
        }
    }

    /**
     * 消息气泡
     */
    private fun layoutDirection(view: TextView?, title: String?) {
        val messageBox = ChatBoxHelper.getInstance().getMessageBox(title)
        // When isHave is true, the map must also hold Int "resource" and "color" entries, or the
        // casts below throw.
        val isHave = messageBox["isHave"] as Boolean

        //颜色
        if (isHave) {
            val resource = messageBox["resource"] as Int
            view?.setBackgroundResource(resource)
            view?.setTextColor(messageBox["color"] as Int)

            // Custom bubbles get 20dp padding on the left, top and right and 15dp at the bottom;
            // the default gets 10dp on all sides.
            var p = ScreenUtil.dip2px(20F)
            var paddingTop = ScreenUtil.dip2px(15F)
            view?.setPadding(p, p, p, paddingTop)
        } else {
            view?.setTextColor(Color.WHITE)
            view?.setBackgroundResource(com.gartemex.siyu.R.drawable.shape_white_20p_6r)
            var p = ScreenUtil.dip2px(10F)
            view?.setPadding(p, p, p, p)
        }
    }

    fun replace(content: String): String {
        content.replace("", "")
        return ""
    }

    fun getStar(number: Int) {}

    interface TextMessageClickInterface {
        /**
         * 点击昵称
         */
        fun clickNickName(userid: String?)
    }
}
