/*
 * Binds each OrderBean into an item_list_god_rob_order row showing skill name and icon, price with
 * a 币 suffix, description, buyer nickname, and start time with quantity and charging unit. Only
 * byCall is registered for child clicks, so the host receives its taps through the adapter's
 * child-click listener.
 */
package com.gartemex.siyu.ui.mine.adapter

import cn.kt.baselib.utils.format
import cn.kt.baselib.utils.toTime
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.ui.base.BaseAdapter
import com.gartemex.siyu.ui.mine.bean.OrderBean
import com.gartemex.siyu.util.setImageUri

class GodRobOrderAdapter(mData: ArrayList<OrderBean>) :
    BaseAdapter<OrderBean>(R.layout.item_list_god_rob_order, mData) {

    init {
        addChildClickViewIds(R.id.byCall)
    }

    override fun convert(holder: BaseViewHolder, item: OrderBean) {
        holder.setText(R.id.tvName, item.skillName)
            .setImageUri(R.id.ivGameIcon, item.skillIcon)
            .setText(R.id.tvPrice, item.orderMoney.format() + "币")
            .setText(R.id.tvState, "")
            .setText(R.id.tvContent, "描述:${if (item.mark.isNullOrEmpty()) "无" else item.mark}")
            .setText(R.id.tvUserName, "用户：${item.userNickName}")
            .setText(
                R.id.tvTime,
                "时间：${item.startTime?.toTime()}    ${item.buyNumber}${item.chargingType?.value}"
            )
    }
}
