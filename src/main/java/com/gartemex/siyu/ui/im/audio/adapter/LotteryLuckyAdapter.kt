/*
 * Lottery result rows, each with an avatar, a nickname, a count followed by 次, and a description
 * built from the gift list.
 */
package com.gartemex.siyu.ui.im.audio.adapter

import androidx.appcompat.widget.AppCompatTextView

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.ui.base.BaseAdapter
import com.gartemex.siyu.ui.mine.bean.LotteryLuckyBean
import com.facebook.drawee.view.SimpleDraweeView

class LotteryLuckyAdapter(mData: ArrayList<LotteryLuckyBean>) :
    BaseAdapter<LotteryLuckyBean>(R.layout.item_gift_oh_list_item, mData) {
    override fun convert(holder: BaseViewHolder, item: LotteryLuckyBean) {
        val ivHead = holder.getView<SimpleDraweeView>(R.id.imag_head)
        ivHead.setImageURI(item.avatar)
        val tvName = holder.getView<AppCompatTextView>(R.id.tvName)
        tvName.text = item.nickName
        holder.setText(R.id.tvNumber, "${item.doubleNumber}次")
        val giftInfo = item.giftInfo
        // The description lists the gifts when giftInfo is present and is cleared otherwise.
        if (giftInfo != null) {
            val sb = StringBuffer()
            giftInfo.forEach {
                // Each gift adds its name, x and count, then two spaces. For example, two entries
                // give "Ax3  Bx1  ", with a trailing gap.
                sb.append("${it.giftName}x${it.giftNum}  ")
            }
            holder.setText(R.id.tvDesc, sb.toString())
        } else {
            // Clearing is needed because a recycled holder would otherwise keep the previous row's
            // text.
            holder.setText(R.id.tvDesc, "")
        }
    }
}
