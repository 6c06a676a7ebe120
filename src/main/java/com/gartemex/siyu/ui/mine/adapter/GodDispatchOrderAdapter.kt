/*
 * Binds a dispatch order offer: skill, room, price range, remark, time and a take-order button. It
 * also registers that button for child clicks so the host receives taps on it.
 */
package com.gartemex.siyu.ui.mine.adapter

import cn.kt.baselib.utils.toTime
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.net.StateBoolean
import com.gartemex.siyu.ui.base.BaseAdapter
import com.gartemex.siyu.ui.mine.bean.DispatchOrderBean
import com.gartemex.siyu.util.setImageUri

class GodDispatchOrderAdapter(mData: ArrayList<DispatchOrderBean>) :
    BaseAdapter<DispatchOrderBean>(R.layout.item_list_god_dispatch_order, mData) {

    init {
        // Taps on tvGoto are delivered to the adapter's child-click listener, not the row click
        // listener.
        addChildClickViewIds(com.gartemex.siyu.R.id.tvGoto)
    }

    override fun convert(holder: BaseViewHolder, item: DispatchOrderBean) {
        holder.setText(com.gartemex.siyu.R.id.tvTitle, item.skillName)
            .setImageUri(R.id.ivGameIcon, item.skillIcon)
            .setText(com.gartemex.siyu.R.id.tvTime, "")
            .setText(R.id.room, "房间:${item.roomName}")
            .setText(R.id.price, "金额:${item.money}币-${item.maxMoney}币")
            .setText(
                R.id.tvRemark, "备注：${
                    if (item.mark.isNullOrEmpty()) {
                        "无"
                    } else {
                        item.mark
                    }
                }"
            )
            .setText(
                2131298310, "时间:${
                    item.createTime?.toTime()
                }"
            )
            .setText(
                com.gartemex.siyu.R.id.tvGoto,
                if (item.state == StateBoolean.NO) "已结束" else "去接单"
            )
            .setEnabled(com.gartemex.siyu.R.id.tvGoto, item.state == StateBoolean.YES)
    }

}
