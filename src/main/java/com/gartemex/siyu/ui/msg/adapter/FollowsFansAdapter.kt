/*
 * Binds users in follow and fan lists: avatar, nickname, signature, online-state text, and the
 * age, gender and VIP view through setAgeGenderVip. The follow button is registered as a child
 * click view, and its text, color and background are chosen from the two follow flags.
 */
package com.gartemex.siyu.ui.msg.adapter

import android.graphics.Color

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.bean.UserBean
import com.gartemex.siyu.net.StateBoolean
import com.gartemex.siyu.ui.base.BaseAdapter
import com.gartemex.siyu.util.setAgeGenderVip
import com.gartemex.siyu.util.setImageUri

class FollowsFansAdapter(mData: ArrayList<UserBean>) :
    BaseAdapter<UserBean>(R.layout.item_list_follow_fan_layout, mData) {
    init {
        // Without this registration, taps on the follow button do not reach the adapter's child
        // click listener.
        addChildClickViewIds(R.id.tvBtnFollow)
    }
    override fun convert(holder: BaseViewHolder, item: UserBean) {
        holder.setImageUri(R.id.ivAvatar, item.avatar)
            .setText(R.id.tvNickName, item.nickName)
            .setText(R.id.tvSign, item.autograph)
            .setText(R.id.tvOnLine, item.userState)
            .setAgeGenderVip(R.id.ivUserSex, item)
        // Branch order matters: both flags YES is checked first. followersState YES alone takes
        // the second branch. Any other case, including followState YES alone or neither flag, gets
        // the plain follow style. Because each branch sets text, color and background, a recycled
        // row never keeps the old style.
        when {
            //互相关注
            item.followersState == StateBoolean.YES && item.followState == StateBoolean.YES -> {
                holder.setText(R.id.tvBtnFollow, "互相关注")
                holder.setTextColor(R.id.tvBtnFollow, Color.parseColor("#FF999999"))
                holder.setBackgroundResource(R.id.tvBtnFollow, R.drawable.shape_all_attention_button_bg)
            }
            //取消关注
            item.followersState == StateBoolean.YES -> {
                holder.setText(R.id.tvBtnFollow, "取消关注")
                holder.setTextColor(R.id.tvBtnFollow, Color.parseColor("#FF999999"))
                holder.setBackgroundResource(R.id.tvBtnFollow, R.drawable.shape_cancle_attention_button_bg)
            }
            //普通 关注 状态
            else -> {
                holder.setText(R.id.tvBtnFollow, "关注")
                holder.setTextColor(R.id.tvBtnFollow, Color.WHITE)
                holder.setBackgroundResource(R.id.tvBtnFollow, R.drawable.shape_add_attention_button_bg)
            }
        }
    }

}
