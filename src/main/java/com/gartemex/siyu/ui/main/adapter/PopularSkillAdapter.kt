/*
 * Binds skill entries into icon-and-name cells. An entry whose showId is "-1" is drawn as a fixed
 * "更多" cell from a bundled mipmap instead of from its own data.
 */
package com.gartemex.siyu.ui.main.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.ui.base.BaseNotLoadMoreAdapter
import com.gartemex.siyu.ui.mine.bean.SkillBean
import com.gartemex.siyu.util.setImageUri
import com.facebook.drawee.view.SimpleDraweeView

class PopularSkillAdapter(mData: ArrayList<SkillBean>) :
    BaseNotLoadMoreAdapter<SkillBean>(R.layout.item_home_skill, mData) {
    override fun convert(holder: BaseViewHolder, item: SkillBean) {
        val imageView = holder.getView<SimpleDraweeView>(R.id.imageView)
        if(item.showId == "-1") {
            imageView.setImageURI("res:///${R.mipmap.ic_all}")
            holder.setText(R.id.tvName, "更多")
        } else {
            holder.setImageUri(R.id.imageView, item.iconUrl)
                .setText(R.id.tvName, item.name)
        }
    }
}
