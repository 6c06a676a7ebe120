/*
 * Binds each user who praised a dynamic into a row with nickname and avatar. No child clicks are
 * registered, so only item clicks reach the host.
 */
package com.gartemex.siyu.ui.main.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.bean.UserBean
import com.gartemex.siyu.ui.base.BaseAdapter
import com.gartemex.siyu.util.setImageUri

class DynamicPraiseUserAdapter(
    mData: ArrayList<UserBean>
) : BaseAdapter<UserBean>(R.layout.item_praise_user, mData) {
    override fun convert(holder: BaseViewHolder, item: UserBean) {
        holder.setText(R.id.tvName, item.nickName)
            .setImageUri(R.id.ivHeader, item.avatar)
    }
}
