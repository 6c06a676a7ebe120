/*
 * Binds evaluation records into rows with avatar, nickname, score text, rating bar, date and
 * content.
 */
package com.gartemex.siyu.ui.main.adapter

import cn.kt.baselib.utils.format
import cn.kt.baselib.utils.toTime

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.ui.base.BaseAdapter
import com.gartemex.siyu.ui.main.bean.EvaluateBean
import com.gartemex.siyu.util.setImageUri
import com.gartemex.siyu.util.setRating

class EvaluateAdapter(mData: ArrayList<EvaluateBean>) :
    BaseAdapter<EvaluateBean>(R.layout.item_list_evaluate_info, mData) {

    override fun convert(holder: BaseViewHolder, item: EvaluateBean) {
        // The score text uses the pattern "#0.0#" while the rating bar gets the raw totalScore,
        // and createTime is shown through toTime.
        holder.setImageUri(R.id.ivHeader, item.avatar)
            .setText(R.id.tvUserName, item.userNickName)
            .setText(R.id.tvScore, item.totalScore.format("#0.0#"))
            .setRating(R.id.ratingBar, item.totalScore)
            .setText(R.id.tvDate, item.createTime?.toTime())
            .setText(R.id.tvContent, item.content)
    }
}
