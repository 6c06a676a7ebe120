/*
 * Shows a grid of user avatars, loading each UserBean's avatar URL into one image per cell.
 */
package com.gartemex.siyu.ui.main.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.bean.UserBean
import com.gartemex.siyu.ui.base.BaseAdapter
import com.gartemex.siyu.util.setImageUri

class RewardHeadAdapter(mData: ArrayList<UserBean>) :
    BaseAdapter<UserBean>(R.layout.item_grid_reward_head, mData) {
    override fun convert(holder: BaseViewHolder, item: UserBean) {
        holder.setImageUri(R.id.ivContentService, item.avatar)
    }

}
