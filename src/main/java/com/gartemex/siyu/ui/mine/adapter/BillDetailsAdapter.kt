/*
 * Binds a bill entry's title and content and shows a payment icon whose drawable resource id is
 * the entry's own paymentType value, with 0 hiding the icon.
 */
package com.gartemex.siyu.ui.mine.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.ui.base.BaseAdapter
import com.gartemex.siyu.ui.mine.bean.BillItemBean

class BillDetailsAdapter(mData: ArrayList<BillItemBean>) :
    BaseAdapter<BillItemBean>(R.layout.item_bill_details, mData) {
    override fun convert(holder: BaseViewHolder, item: BillItemBean) {
        holder.setText(com.gartemex.siyu.R.id.tvTitle, item.title)
            .setText(cn.kt.baselib.R.id.tvContent, item.content)

        // paymentType 0 hides the icon. Otherwise it is made visible and the non-null value is
        // passed straight to setImageResource as a drawable id.
        if (item.paymentType == 0) {
            holder.setGone(com.gartemex.siyu.R.id.ivPaymentType, true)
        } else {
            holder.setGone(com.gartemex.siyu.R.id.ivPaymentType, false)
            item.paymentType?.apply {
                holder.setImageResource(com.gartemex.siyu.R.id.ivPaymentType, this)
            }
        }
    }

}
