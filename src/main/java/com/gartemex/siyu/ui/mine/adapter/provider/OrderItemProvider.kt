/*
 * Supplies view type 0 for an order list. It inflates item_order_list_item_new and fills it from
 * an OrderBean's playerAvatar and playNickName fields, plus the skill icon, skill name, price,
 * total price, state text and creation time.
 */
package com.gartemex.siyu.ui.mine.adapter.provider

import android.widget.TextView
import cn.kt.baselib.utils.toTime
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.ui.mine.bean.OrderBean
import com.gartemex.siyu.util.setImageUri
import com.lihang.R

class OrderItemProvider : BaseItemProvider<OrderBean>() {

    init {
        // Makes the avatar image a child-click view, so the owning adapter's child click listener
        // is told about taps on it.
        addChildClickViewIds(R.id.image)
    }

    override val layoutId: Int get() {
        return com.gartemex.siyu.R.layout.item_order_list_item_new
    }

    override fun convert(helper: BaseViewHolder, item: OrderBean) {
        helper.setText(com.gartemex.siyu.R.id.tvTime, item.createTime?.toTime())
            .setImageUri(R.id.image, item.playerAvatar)
            .setImageUri(com.gartemex.siyu.R.id.game_imag, item.skillIcon)
            .setText(com.gartemex.siyu.R.id.tv_image_name, item.playNickName)
            .setText(com.gartemex.siyu.R.id.tvTitle, item.skillName)
            .setText(com.gartemex.siyu.R.id.tv_game_price, item.price)
            .setText(com.gartemex.siyu.R.id.tv_state, item.orderStateStr)
            .setText(com.gartemex.siyu.R.id.tv_all_price, item.allPrice)
        // The state text color comes from the bean for its order state and is resolved with the
        // TextView's own resources.
        helper.getView<TextView>(com.gartemex.siyu.R.id.tv_state)?.run {
            setTextColor(item.getOrderStateStrColor(resources))
        }
    }

    override val itemViewType: Int get() {
        return 0
    }
}
