/*
 * Binds each file of a home-feed post to one image cell, with the same layout and field as
 * DynamicImageAdapter.
 */
package com.gartemex.siyu.ui.main.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.ui.base.BaseAdapter
import com.gartemex.siyu.ui.main.bean.DynamicFile
import com.gartemex.siyu.util.setImageUri

/**
 * The image grid of a post in the home feed (HomeDynamicImageProvider).
 */
class HomeDynamicImageAdapter(mData: ArrayList<DynamicFile>) :
    BaseAdapter<DynamicFile>(R.layout.item_dynamic_image, mData) {

    /**
     * The cell shows resourcesUrl and nothing else of the file.
     */
    override fun convert(holder: BaseViewHolder, item: DynamicFile) {
        holder.setImageUri(R.id.imageView, item.resourcesUrl)
    }
}
