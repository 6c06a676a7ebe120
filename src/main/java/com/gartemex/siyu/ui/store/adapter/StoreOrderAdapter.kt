/*
 * Renders order rows with goods image, name, price and count, and sets two action buttons from the
 * order's status. Status is tested in a fixed order: waiting for delivery, delivering, can
 * evaluate, then evaluated. The first match picks the button labels. The click handlers repeat the
 * same order, so each label routes to the matching ActionListener callback. The listener comes
 * from setActionListener.
 */
package com.gartemex.siyu.ui.store.adapter

import android.view.View
import android.widget.TextView

import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.visible

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.ui.base.BaseAdapter
import com.gartemex.siyu.ui.store.bean.StoreOrder
import com.gartemex.siyu.util.setImageUri

/**
 * @description: 商店订单
 */
class StoreOrderAdapter(mData: ArrayList<StoreOrder>) : BaseAdapter<StoreOrder>(R.layout.item_list_store_order, mData) {
    /**
     * Implemented by the hosting screen. Each order callback receives the bound StoreOrder, so the
     * host acts on that specific row's order.
     */
    interface ActionListener {
        /* 商家客服 */
        fun contact()

        /* 评价*/
        fun evaluate(order: StoreOrder)

        /* 再次兑换*/
        fun reBuy(order: StoreOrder)

        /* 删除订单*/
        fun delete(order: StoreOrder)

        /* 确认收货*/
        fun confirmReceipt(order: StoreOrder)
    }

    /**
     * Nullable. Every click uses a safe call, so taps made before setActionListener do nothing.
     */
    private var mActionListener: ActionListener? = null

    override fun convert(holder: BaseViewHolder, item: StoreOrder) {
        val adapterPosition = holder.adapterPosition
        val viewSpace = holder.getView<View>(R.id.viewSpace)
        // Only the first row shows viewSpace as a top gap. The else branch resets recycled
        // holders.
        if (adapterPosition == 0) {
            viewSpace.visible()
        } else {
            viewSpace.gone()
        }

        holder.setImageUri(R.id.image, item.goodsImg)
            .setText(R.id.tvName, item.goodsName)
            .setText(R.id.tvGoodsPrice, item.priceIntegral.toString() + "积分")
            .setText(R.id.tvNum, "X" + item.buyNumber)

        val tvOption1 = holder.getView<TextView>(R.id.tvOption1)
        val tvOption2 = holder.getView<TextView>(R.id.tvOption2)
        // If none of the four states match, this block leaves both buttons' text and visibility as
        // they were.
        if (item.isWaitingDeliver) {
            tvOption1.gone()
            tvOption2.text = "再次兑换"
            tvOption2.visible()

        } else if (item.isDelivering) {
            tvOption1.text = "再次兑换"
            tvOption2.text = "确认收货"
            tvOption1.visible()
            tvOption2.visible()

        } else if (item.canEvaluate()) {
            tvOption1.text = "再次兑换"
            tvOption2.text = "去评价"
            tvOption1.visible()
            tvOption2.visible()

        } else if (item.isEvaluated) {
            tvOption1.text = "删除订单"
            tvOption2.text = "再次兑换"
            tvOption1.visible()
            tvOption2.visible()

        }

        // Handlers are reassigned on every bind, so they capture the current item. tvOption1 is
        // hidden for orders waiting for delivery, so that state has no branch here. Delivering and
        // evaluable orders trigger reBuy, and evaluated orders trigger delete.
        tvOption1.setOnClickListener {
            if (item.isDelivering) {
                mActionListener?.reBuy(item)

            } else if (item.canEvaluate()) {
                mActionListener?.reBuy(item)

            } else if (item.isEvaluated) {
                mActionListener?.delete(item)
            }
        }

        // Mirrors the labels set above. For example, a delivering order shows 确认收货 on tvOption2,
        // so tapping it calls confirmReceipt. An evaluable order shows 去评价 and calls evaluate.
        tvOption2.setOnClickListener {
            if (item.isWaitingDeliver) {
                mActionListener?.reBuy(item)

            } else if (item.isDelivering) {
                mActionListener?.confirmReceipt(item)

            } else if (item.canEvaluate()) {
                mActionListener?.evaluate(item)

            } else if (item.isEvaluated) {
                mActionListener?.reBuy(item)

            }
        }

    }

    /**
     * Replaces any earlier listener. Rows bound earlier also use the new one, because their
     * handlers read mActionListener when clicked.
     */
    fun setActionListener(listener: ActionListener) {
        mActionListener = listener
    }

}
