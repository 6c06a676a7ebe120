/*
 * Renders a 月光宝盒 win message as one line: "恭喜", the padded nickname, fixed text, the padded prize
 * value, "的", the padded gift name and "礼物". convert finds each span offset by adding up the
 * lengths of the fixed Chinese segments. It colours the three variable parts white and makes the
 * nickname clickable. Nickname taps are forwarded to listener as gift.userId.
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

/**
 *
 *月光宝盒中奖消息展示
 */
class ChatRoomLatteryGifeMessageProvider : BaseItemProvider<CRMessage>() {
    /**
     * When null, nickname taps are ignored.
     */
    var listener: GifeMessageClickInterface? = null
    fun setOnClickListener(listener: GifeMessageClickInterface) {
        this.listener = listener

    }

    override fun convert(helper: BaseViewHolder, item: CRMessage) {
        val priceQuota = item.gift?.priceQuota?:"0"
        val priceQuotaDouble = priceQuota.toDouble()
        val  str=priceQuotaDouble.format("##").let {
            it
        }
        //用户昵称
        val nickUserName = "  ${item.gift?.nickName?:""}  "
        val priceQuotaStr = "  $str  "
        val giftTypeStr = "  ${item.gift?.name?:""}  "
        val string =
            "恭喜" +nickUserName +
                    "在月光宝盒中抽中价值" + priceQuotaStr + "的" + giftTypeStr + "礼物"

        val spannableString = SpannableString(string)
        //设置颜色

        val nickUserColor = ForegroundColorSpan(Color.WHITE)
        val priceQuotaColor = ForegroundColorSpan(Color.WHITE)
        val giftTypeColor = ForegroundColorSpan(Color.WHITE)


        var nickUserNameLength = nickUserName.length
        var priceQuotaStrLength = priceQuotaStr.length
        var giftTypeStrlength = giftTypeStr.length

        //2 为“恭喜”的长度，12 再加上“在月光宝盒中抽中价值”的长度
        spannableString.setSpan(
            nickUserColor,
            2 ,
            nickUserNameLength + 2,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        // The price starts after "恭喜" (2), the nickname and "在月光宝盒中抽中价值" (10). Example: nickname
        // "Li" pads to length 6, so the nickname spans 2..8. A price of "100" pads to length 7 and
        // spans 18..25.
        spannableString.setSpan(
            priceQuotaColor,
            nickUserNameLength + 12,
            nickUserNameLength + priceQuotaStrLength+12,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        // The extra 1 skips "的"; in the same example the gift name starts at 26.
        spannableString.setSpan(
            giftTypeColor,
            nickUserNameLength + 12 + priceQuotaStrLength+1,
            nickUserNameLength + priceQuotaStrLength + 12 + giftTypeStrlength+1,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )

        val clickableSpanfrom = object : ClickableSpan() {
            override fun onClick(widget: View) {
                // Reports gift.userId, which may be null.
                listener?.clickNickName(item?.gift?.userId)
            }
        }
        // Covers the same range as the nickname colour span.
        spannableString.setSpan(clickableSpanfrom, 2,nickUserNameLength + 2,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        //去掉下划线
        spannableString.setSpan(
            object : UnderlineSpan() {
                // Paints the clickable nickname white and removes the link underline.
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    //设置字体颜色 不设置的话会跟着下面的TextView 的颜色走
                    ds.color = Color.WHITE
                    //设置下划线 false 不设置下划线
                    ds.isUnderlineText = false
                }
            }, 2, nickUserNameLength + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )


        var textView = helper.getView<TextView>(R.id.tvGiftInfo)
        // The clickable nickname needs this movement method to receive taps.
        textView.movementMethod = LinkMovementMethod.getInstance()
        textView.text = spannableString
    }

    override val itemViewType: Int get() {
        // View type 4 routes lottery win messages to this provider.
        return 4
    }

    override val layoutId: Int get() {
        return R.layout.item_list_chat_room_latterty_gife_message
    }

    interface GifeMessageClickInterface {
        /**
         * 点击中奖用户昵称
         */
        fun clickNickName(userid: String?)


    }
}
