/*
 * Renders a chat room gift message: the gift image, plus one line made of the sender, "送给", the
 * receiver, then the formatted count and gift name. convert builds that line as a SpannableString
 * from character offsets. It colours the "送给" part and the count/name tail, and makes both names
 * clickable in white without underline. Taps are forwarded to listener as the gift's userId or
 * targetId. Spans are set only when both names are present.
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

import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.ui.im.model.CRMessage
import com.facebook.drawee.view.SimpleDraweeView

/**
礼物送礼消息展示
 */
class ChatRoomGifeMessageProvider : BaseItemProvider<CRMessage>() {
    /**
     * When null, taps on the names do nothing; it is set through setOnClickListener.
     */
    var listener: GifeMessageClickInterface? = null
    fun setOnClickListener(listener: GifeMessageClickInterface) {
        this.listener = listener

    }

    override fun convert(helper: BaseViewHolder, item: CRMessage) {
        var simpleImg = helper.getView<SimpleDraweeView>(R.id.gife_imag)
        // An empty string is passed when the gift or its showImg is null.
        simpleImg.setImageURI(item.gift?.showImg?:"")


        //礼物数量
        val number =
            context.resources.getString(R.string.gife_num).format(item.gift?.number) + item.gift?.giftName
        // The gift number is formatted into gife_num and the gift name is appended. Each span
        // offset below relies on "送给" being exactly two characters.
        val string = item.gift?.fromName + "送给" + item.gift?.toName + number


        val spannableString = SpannableString(string)
        //设置颜色
        val fromColor = ForegroundColorSpan(Color.parseColor("#15CEF4"))
        val toColor = ForegroundColorSpan(Color.parseColor("#15CEF4"))


        // toindext ends up as the start of toName and fromindext as its end. Example: fromName
        // "Ann" and toName "Bo" give toindext 5 and fromindext 7. "送给" is coloured over 3..5, the
        // tail from 7 to the end, and the clickable names cover 0..3 and 5..7.
        var toindext = 0
        var fromindext = 0
        // Every offset below needs both names; if either is missing, the text is shown with no
        // colour or click spans.
        if (item.gift?.fromName != null && item.gift?.toName != null) {
            toindext=item.gift!!.fromName!!.length+2
            fromindext=toindext+item.gift!!.toName!!.length
            spannableString.setSpan(fromColor,
                item.gift!!.fromName!!.length,
                toindext, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            spannableString.setSpan(
                toColor, fromindext,
                string.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            val clickableSpanfrom = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    // A sender tap reports gift.userId, which may be null.
                    listener?.clickFromName(item.gift?.userId)
                }
            }
            //接收者名字带点击效果
            val clickableSpanTo = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    // A receiver tap reports gift.targetId rather than userId.
                    listener?.clickToName(item.gift?.targetId)
                }
            }
            spannableString.setSpan(
                clickableSpanfrom, 0, item.gift!!.fromName!!.length,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )

            spannableString.setSpan(
                clickableSpanTo, toindext,
                item.gift!!.toName!!.length+item.gift!!.fromName!!.length+2, Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
            //去掉下划线
            spannableString.setSpan(
                object : UnderlineSpan() {
                    // Replaces the default link styling on the sender name, painting it white with
                    // no underline.
                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        //设置字体颜色 不设置的话会跟着下面的TextView 的颜色走
                        ds.color = Color.WHITE
                        //设置下划线 false 不设置下划线
                        ds.isUnderlineText = false
                    }
                }, 0, item.gift!!.fromName!!.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // Applies the same white, non-underlined styling over the receiver name range,
            // toindext to toindext plus the toName length.
            spannableString.setSpan(
                object : UnderlineSpan() {
                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        //设置字体颜色 不设置的话会跟着下面的TextView 的颜色走
                        ds.color = Color.WHITE
                        //设置下划线 false 不设置下划线
                        ds.isUnderlineText = false
                    }
                }, toindext,
                item.gift!!.toName!!.length+item.gift!!.fromName!!.length+2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        var textView = helper.getView<TextView>(R.id.tvGiftInfo)
        // The ClickableSpans only respond to taps when this movement method is set.
        textView.movementMethod = LinkMovementMethod.getInstance()
        textView.text = spannableString
    }

    /**
     * View type 2 routes gift messages to this provider; the other providers here use 4, 5 and 6.
     */
    override val itemViewType: Int get() {
        return 2
    }

    override val layoutId: Int get() {
        return R.layout.item_list_chat_room_gife_message
    }

    /**
     * Implemented by the host screen; both methods may receive null when the gift or its id is
     * missing.
     */
    interface GifeMessageClickInterface {
        /**
         * 点击发送者
         */
        fun clickFromName(userid: String?)

        /**
         * 点击接收者
         */
        fun clickToName(userid: String?)
    }
}
