/*
 * Renders a server-wide lottery win announcement as one styled line in a chat-room list. convert
 * builds the sentence from the message's gift data, colours the nickname, price and gift name
 * white through character-offset spans, and makes the nickname tappable. Taps go to the optional
 * GifeMessageClickInterface set through setOnClickListener; with none set they do nothing. The
 * adapter routes a message here when its view type is 3.
 */
package com.gartemex.siyu.ui.im.audio.adapter.provider

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.TextView

import cn.kt.baselib.utils.format

import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.ui.im.model.CRMessage

class ChatRoomAllLatteryGifeMessageProvider : BaseItemProvider<CRMessage>() {
    var listener: GifeMessageClickInterface? = null

    fun setOnClickListener(listener: GifeMessageClickInterface) {
        this.listener = listener
    }

    override val itemViewType: Int get() {
        return 3
    }

    override val layoutId: Int get() {
        return R.layout.item_list_chat_room_all_latterty_gife_message
    }

    override fun convert(helper: BaseViewHolder, item: CRMessage) {
        val gift = item.gift
        val score = gift?.priceQuota
        // priceQuota is parsed as a double, with a missing value read as "0", and then formatted
        // with the "##" pattern.
        val format = (score ?: "0").toDouble().format("##")
        val nick = gift?.nickName ?: ""
        // Two spaces pad each side of the nickname, price and gift name, and the span offsets
        // below count that padding.
        val name = "  $nick  "
        val number = "  $format  "
        val giftName = gift?.name ?: ""
        val giftNa = "  $giftName  "
        // Example: nick "Ann" gives name "  Ann  " of length 7, so the nickname span covers 6..13,
        // the price span starts at 6 + 7 + 10 = 23, and the gift span starts one character after
        // the price to skip "的".
        val start = name.length
        val end = giftNa.length
        val all = "[全服]恭喜${name}在月光宝盒中抽中价值${number}的${giftNa}礼物"
        val span = SpannableString(all)
        val span1 = ForegroundColorSpan(Color.WHITE)
        val span2 = ForegroundColorSpan(Color.WHITE)
        val span3 = ForegroundColorSpan(Color.WHITE)
        // 6 is the length of the "[全服]恭喜" prefix, 10 the length of "在月光宝盒中抽中价值"
        span.setSpan(span1, 6, 6 + start, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        span.setSpan(span2, 6 + start + 10, 6 + start + 10 + number.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        span.setSpan(span3, 6 + start + 10 + number.length + 1, 6 + start + 10 + number.length + 1 + end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        // Only the padded nickname is clickable, and a tap reports the gift's userId, which may be
        // null.
        span.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                listener?.clickNickName(item.gift?.userId)
            }
        }, 6, 6 + start, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        // ClickableSpan draws its text in the link colour with an underline, so this span over the
        // same range sets the colour back to white and turns the underline off.
        span.setSpan(object : UnderlineSpan() {
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = Color.WHITE
                ds.isUnderlineText = false
            }
        }, 6, 6 + start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        val tvGiftInfo = helper.getView<TextView>(R.id.tvGiftInfo)
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
        tvGiftInfo.movementMethod = LinkMovementMethod.getInstance()
        tvGiftInfo.text = span
    }

    interface GifeMessageClickInterface {
        fun clickNickName(userid: String?)
    }
}
