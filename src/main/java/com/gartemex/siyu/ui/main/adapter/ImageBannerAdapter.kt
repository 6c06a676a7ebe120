/*
 * Binds each ImageBean's url into the single image view of a banner item.
 */
package com.gartemex.siyu.ui.main.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.ui.base.BaseAdapter
import com.gartemex.siyu.ui.main.bean.ImageBean
import com.gartemex.siyu.util.setImageUri

/**
 * 文件名：ImageBannerAdapter
 */
class ImageBannerAdapter(mImages: ArrayList<ImageBean>) :
    BaseAdapter<ImageBean>(R.layout.item_image_banner, mImages) {
    override fun convert(holder: BaseViewHolder, item: ImageBean) {
        holder.setImageUri(R.id.imageView, item.url)
    }
}
