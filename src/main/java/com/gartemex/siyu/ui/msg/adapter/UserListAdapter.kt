/*
 * Lists users with avatar, name, age/gender/VIP line, signature and state, plus a follow button.
 * The button's text, colour and background come from the two follow flags, and its taps are
 * handled by the hosting screen rather than here.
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

/**
 * 用户列表，带关注按钮
 */
class UserListAdapter(mData: ArrayList<UserBean>) : BaseAdapter<UserBean>(R.layout.item_list_user_info, mData) {

    init {
        // Registering tv_follow makes the adapter's child click listener receive taps on the
        // button, separate from taps on the whole item.
        addChildClickViewIds(R.id.tv_follow)
    }

    override fun convert(holder: BaseViewHolder, item: UserBean) {

        holder
                .setImageUri(R.id.avatar, item.avatar)
                .setText(R.id.tv_name, item.nickName)
                .setAgeGenderVip(R.id.tv_nick_name, item)
                .setText(R.id.tvSign, item.autograph)
                .setText(R.id.tv_state, item.userState)

        // Branch order matters: the mutual case is tested first because the second branch matches
        // whenever followersState is YES. Example: followersState YES with followState NO shows
        // 取消关注 in grey, while followState YES alone falls to the else branch and shows 关注 in
        // white.
        when {
            item.followersState == StateBoolean.YES && item.followState == StateBoolean.YES -> {
                holder.setText(R.id.tv_follow, "互相关注")
                holder.setTextColor(R.id.tv_follow, Color.parseColor("#FF999999"))
                holder.setBackgroundResource(R.id.tv_follow, R.drawable.shape_all_attention_button_bg)
            }
            item.followersState == StateBoolean.YES -> {
                holder.setText(R.id.tv_follow, "取消关注")
                holder.setTextColor(R.id.tv_follow, Color.parseColor("#FF999999"))
                holder.setBackgroundResource(R.id.tv_follow, R.drawable.shape_cancle_attention_button_bg)
            }
            else -> {
                holder.setText(R.id.tv_follow, "关注")
                holder.setTextColor(R.id.tv_follow, Color.WHITE)
                holder.setBackgroundResource(R.id.tv_follow, R.drawable.shape_add_attention_button_bg)
            }
        }
    }
}
