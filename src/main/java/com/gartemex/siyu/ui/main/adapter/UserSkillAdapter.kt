/*
 * Binds each configured skill into a row showing grade image, name, price per charging unit, grade
 * value, order count and a star rating from the total score.
 */
package com.gartemex.siyu.ui.main.adapter

import android.widget.RatingBar
import cn.kt.baselib.utils.format
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.ui.base.BaseAdapter
import com.gartemex.siyu.ui.mine.bean.GodSkillSettingBean
import com.gartemex.siyu.util.setImageUri

class UserSkillAdapter(mData: ArrayList<GodSkillSettingBean>) :
    BaseAdapter<GodSkillSettingBean>(R.layout.item_user_skill_info, mData) {
    override fun convert(holder: BaseViewHolder, item: GodSkillSettingBean) {
        holder.setImageUri(R.id.ivThumb, item.gradeImgUrl)
            .setText(R.id.tvSkillName, item.skillName)
            .setText(R.id.tvPrice, item.money.format() + "币/" + item.chargingType?.value)
            .setText(R.id.tvScore, item.gradeValue)
            .setText(R.id.tvOrderTotal, item.orderTotal.toString() + "次")
        val dauRatingBar = holder.getView<RatingBar>(R.id.ratingBar)
        // The score is truncated, not rounded: 4.7 shows 4 stars, and a null score shows 0.
        dauRatingBar.rating = item.totalScore?.toInt()?.toFloat() ?: 0F
    }
}
