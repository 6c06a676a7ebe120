/*
 * Binds order messages into item_list_order_msg2 with the same time, tip and infoJson fields as
 * OrderMsgAdapter, but has no read marker and instead sets the state text colour for each row.
 */
package com.gartemex.siyu.ui.msg.adapter

import android.widget.TextView
import cn.kt.baselib.utils.toTime
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.ui.base.BaseAdapter
import com.gartemex.siyu.ui.main.bean.OrderMsgBean
import com.gartemex.siyu.util.setImageUri

/**
 * 订单消息
 */
class OrderMsgAdapter2(mData: MutableList<OrderMsgBean>) : BaseAdapter<OrderMsgBean>(R.layout.item_list_order_msg2, mData) {

    override fun convert(holder: BaseViewHolder, item: OrderMsgBean) {

        holder.setText(R.id.tv_time, item.updateTime?.toTime())
                .setText(R.id.tv_tips, item.tips)
                .setImageUri(R.id.image, item.infoJson?.skillIcon)
                .setText(R.id.tv_game_name, item.infoJson?.skillName)
                .setText(R.id.tv_game_price, item.infoJson?.timeAndPrice)
                .setText(R.id.tv_state, item.infoJson?.orderStateStr)
        // 状态文字颜色随订单状态变化
        holder.getView<TextView>(R.id.tv_state)?.let {
            // If infoJson is null the colour falls back to 0, which Android treats as fully
            // transparent, so a recycled row never keeps the previous row's colour.
            it.setTextColor(item.infoJson?.getOrderStateStrColor(it.resources) ?: 0)
        }
    }
}
