/*
 * Lists a user's skills on their profile page, each row showing its name, grade badge, icon and
 * price per charging unit.
 */
package com.gartemex.siyu.ui.im.audio.adapter

import android.annotation.SuppressLint

import cn.kt.baselib.utils.format

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.ui.base.BaseAdapter
import com.gartemex.siyu.ui.mine.bean.SkillBean
import com.gartemex.siyu.util.setAvatar

// 用户主页的技能adapter
class UserPageSkillAdapter(mData: ArrayList<SkillBean>) :
    BaseAdapter<SkillBean>(R.layout.item_user_page_skill, mData) {

    /**
     * The price text is built in code by concatenation, which this lint check would otherwise
     * flag.
     */
    @SuppressLint("SetTextI18n")
    override fun convert(holder: BaseViewHolder, item: SkillBean) {
        holder.setText(R.id.tvUserNickName, item.name)
            .setAvatar(R.id.ivGrade, item.gradeImgUrl, "")
            .setAvatar(R.id.iv_head, item.iconUrl, "")
            .setText(R.id.tvFirstLevel, "${item.money.format()}币/${item.chargingType?.value}")
    }
}
