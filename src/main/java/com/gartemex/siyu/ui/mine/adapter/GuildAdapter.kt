/*
 * Inflates item_list_guild_info for each GuildBean; convert writes nothing, so each row shows the
 * layout's own content.
 */
package com.gartemex.siyu.ui.mine.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.ui.base.BaseAdapter
import com.gartemex.siyu.ui.mine.bean.GuildBean

class GuildAdapter(mData: ArrayList<GuildBean>) :
    BaseAdapter<GuildBean>(R.layout.item_list_guild_info, mData) {

    override fun convert(holder: BaseViewHolder, item: GuildBean) {

    }
}
