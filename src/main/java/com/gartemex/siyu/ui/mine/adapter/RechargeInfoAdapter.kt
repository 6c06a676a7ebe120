/*
 * Renders recharge detail rows with a type label, a time, and an amount whose unit depends on
 * showType and the item type. It also shows a month header only where the month differs from the
 * previous item.
 */
package com.gartemex.siyu.ui.mine.adapter

import android.widget.TextView
import cn.kt.baselib.utils.format
import cn.kt.baselib.utils.toTime
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.net.RechargeType
import com.gartemex.siyu.ui.base.BaseAdapter
import com.gartemex.siyu.ui.mine.bean.RechargeDetailBean

class RechargeInfoAdapter(mData: ArrayList<RechargeDetailBean>) : BaseAdapter<RechargeDetailBean>(
    R.layout.item_list_recharge_detail, mData) {

    /**
     * [RechargeType.RECHARGE_FICTITIOUS] 虚拟货币
     */
    var showType: RechargeType = RechargeType.RECHARGE_FICTITIOUS

    override fun convert(holder: BaseViewHolder, item: RechargeDetailBean) {
        // Only gift purchases and jewel recharges append the item's mark to the type name.
        if (item.type == "GIFT_BUY" || item.type == "JEWEL_RECHARGE") {
            holder.setText(R.id.tvDate, item.typeName + item.mark)
        } else {
            holder.setText(R.id.tvDate, item.typeName)
        }

        holder.setText(R.id.tvTime, item.createTime.toTime())

        val tvNumber = holder.getView<TextView>(R.id.tvNumber)

        tvNumber.text = item.moneyType + item.currency.format()
        // Virtual-currency display uses the money field with the 币 suffix. Any other showType uses
        // currency with 钻, and the three exchange types use a literal plus sign instead of
        // moneyType. For example, GOLD_EXCHANGE_JEWEL with formatted currency 10 shows +10钻.
        if (showType == RechargeType.RECHARGE_FICTITIOUS) {
            tvNumber.text = item.moneyType + item.money.format() + "币"
        } else {
            when (item.type) {
                "CURRENCY_EXCHANGE_JEWEL" -> {
                    tvNumber.text = "+" + item.currency.format() + "钻"

                }
                "GOLD_EXCHANGE_JEWEL" -> {
                    tvNumber.text = "+" + item.currency.format() + "钻"
                }
                "CURRENCY_INCOME_EXCHANGE_JEWEL" -> {
                    tvNumber.text = "+" + item.currency.format() + "钻"

                }
                else -> {
                    tvNumber.text = item.moneyType + item.currency.format() + "钻"
                }
            }
        }

        // The first row always shows its month. Later rows hide it when the previous data item has
        // the same yyyy-MM value, so headers appear only where adjacent items change month.
        if (holder.layoutPosition == 0) {
            holder.setGone(R.id.tvMonth, false)
            holder.setText(R.id.tvMonth, item.createTime.toTime("yyyy-MM"))
        } else {
            val preDate = getMData()[holder.layoutPosition - 1].createTime.toTime("yyyy-MM")
            val curDate = getMData()[holder.layoutPosition].createTime.toTime("yyyy-MM")
            holder.setGone(R.id.tvMonth, preDate == curDate)
            holder.setText(R.id.tvMonth, curDate)
        }
    }
}
