/*
 * Binds each order message into item_list_order_msg, showing its update time formatted with
 * toTime, its tip text, and the skill icon, name, time-and-price and state text taken from
 * infoJson.
 */
package com.gartemex.siyu.ui.msg.adapter

import cn.kt.baselib.utils.toTime
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.ui.base.BaseAdapter
import com.gartemex.siyu.ui.main.bean.OrderMsgBean
import com.gartemex.siyu.util.setImageUri

/**
 * 订单消息
 */
class OrderMsgAdapter(mData: MutableList<OrderMsgBean>) : BaseAdapter<OrderMsgBean>(R.layout.item_list_order_msg, mData) {

    override fun convert(holder: BaseViewHolder, item: OrderMsgBean) {

        // Every infoJson field is read with a safe call, so a message without infoJson still
        // binds, just with empty values; stateView goes GONE once isRead is true.
        holder.setText(R.id.tv_time, item.updateTime?.toTime())
                .setText(R.id.tv_tips, item.tips)
                .setImageUri(R.id.image, item.infoJson?.skillIcon)
                .setText(R.id.tv_game_name, item.infoJson?.skillName)
                .setText(R.id.tv_game_price, item.infoJson?.timeAndPrice)
                .setText(R.id.tv_state, item.infoJson?.orderStateStr)
                .setGone(R.id.stateView, item.isRead)
    }
}
