/*
 * Lists finance records with time, title and signed amount. The title and amount fields depend on
 * showType, which applies to every row.
 */
package com.gartemex.siyu.ui.mine.adapter

import android.widget.TextView
import cn.kt.baselib.utils.format
import cn.kt.baselib.utils.toTime
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.net.FinanceType
import com.gartemex.siyu.ui.base.BaseAdapter
import com.gartemex.siyu.ui.mine.bean.FinanceBean

class FinanceAdapter(mData: ArrayList<FinanceBean>) :
    BaseAdapter<FinanceBean>(R.layout.item_list_finance_detail, mData) {

    /**
     * Read inside convert at bind time, so changing it only affects rows bound afterwards. Rows
     * already on screen need a rebind to follow the new value.
     */
    var showType = FinanceType.FICTITIOUS

    override fun convert(holder: BaseViewHolder, item: FinanceBean) {
        holder.setText(com.gartemex.siyu.R.id.tvTime, item.createTime.toTime())
        val tvMoney = holder.getView<TextView>(com.gartemex.siyu.R.id.tvMoney)
        // FICTITIOUS rows show typeName with money. Any other type appends mark to the title and
        // shows currency instead. In both cases moneyType is prefixed to the formatted number as
        // given.
        when (showType) {
            FinanceType.FICTITIOUS -> {
                holder.setText(com.gartemex.siyu.R.id.tvTitle, item.typeName)
                tvMoney.text = item.moneyType + item.money.format()
            }

            else -> {
                holder.setText(com.gartemex.siyu.R.id.tvTitle, item.typeName + item.mark)
                tvMoney.text = item.moneyType + item.currency.format()
            }
        }
    }
}
