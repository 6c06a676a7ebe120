/*
 * Supplies view type 2, an image row from item_god_skill_prop_image that loads the skill item's
 * value as an image URI.
 */
package com.gartemex.siyu.ui.mine.adapter.provider

import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.ui.mine.bean.SkillItemBean
import com.gartemex.siyu.util.setImageUri
import com.netease.nim.avchatkit.R

class GodSkillPropImageProvider : BaseItemProvider<SkillItemBean>() {

    override val layoutId: Int get() {
        return com.gartemex.siyu.R.layout.item_god_skill_prop_image
    }

    override fun convert(helper: BaseViewHolder, item: SkillItemBean) {
        // The imageView id comes from the imported avchatkit R class, while the layout comes from
        // the app's own R.
        helper.setImageUri(R.id.imageView, item.value)
    }

    override val itemViewType: Int get() {
        return 2
    }
}
