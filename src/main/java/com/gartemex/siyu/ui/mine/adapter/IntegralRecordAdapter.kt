/*
 * Lists point-record FinanceBean entries with their type name, createTime formatted by toTime, and
 * an amount.
 */
package com.gartemex.siyu.ui.mine.adapter

import android.widget.TextView
import cn.kt.baselib.utils.toTime
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.ui.base.BaseAdapter
import com.gartemex.siyu.ui.mine.bean.FinanceBean

class IntegralRecordAdapter(mData: ArrayList<FinanceBean>) :
    BaseAdapter<FinanceBean>(R.layout.item_list_integral_record, mData) {
    override fun convert(holder: BaseViewHolder, item: FinanceBean) {
        holder.setText(R.id.tvTitle, item.typeName)
            .setText(R.id.tvTime, item.createTime.toTime())
        // The count is moneyType placed directly before integral, so moneyType "+" with integral
        // 20 reads +20.
        holder.getView<TextView>(R.id.tvCount).text = item.moneyType + item.integral
    }


}
