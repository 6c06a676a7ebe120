/*
 * Shows each help entry as a single text row in item_list_user_help_text, binding only its title;
 * no other field of the entry is displayed.
 */
package com.gartemex.siyu.ui.mine.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.ui.base.BaseAdapter
import com.gartemex.siyu.ui.mine.bean.UserHelpBean

class UserHelpItemAdapter(mData: ArrayList<UserHelpBean>) : BaseAdapter<UserHelpBean>(
    R.layout.item_list_user_help_text, mData) {
    override fun convert(holder: BaseViewHolder, item: UserHelpBean) {
        holder.setText(R.id.tvTitle,item.title)
    }
}
