/*
 * Binds each RechargeBean to a grid cell that shows its price after a ¥ sign and its formatted
 * quota. The cell's look comes only from item.isSelected, so the activity must call
 * notifyDataSetChanged after it changes the selection flags.
 */
package com.gartemex.siyu.ui.mine

import cn.kt.baselib.utils.format
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.ui.base.BaseAdapter
import com.gartemex.siyu.ui.mine.bean.RechargeBean
import com.gartemex.siyu.util.setSelected

class RechargeAdapter(layoutId: Int, list: MutableList<RechargeBean>) :
    BaseAdapter<RechargeBean>(layoutId, list) {
    override fun convert(holder: BaseViewHolder, item: RechargeBean) {
        holder.setText(R.id.tvMoney, "¥${item.money}")
            .setText(R.id.tvCount, "${item.quota.format()}")
            .setSelected(R.id.tvCount, item.isSelected)
            .setSelected(R.id.tvMoney, item.isSelected)
            .setSelected(R.id.rlRoot, item.isSelected)
            .setSelected(R.id.ivCoin, item.isSelected)
    }
}
