/*
 * Supplies pages to a Banner, inflating item_image_banner for each holder and loading each image
 * URL into it, downscaled when a target size is given.
 */
package com.gartemex.siyu.ui.main.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.util.setImageUri
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.common.ResizeOptions
import com.youth.banner.adapter.BannerAdapter

class MyBannerAdapter(mImages: ArrayList<String>, val width: Int = 0, val height: Int = 0) :
    BannerAdapter<String, BaseViewHolder>(mImages) {

    override fun onCreateHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder {
        // attachToRoot is false because the banner's RecyclerView adds the view itself.
        val view = LayoutInflater.from(parent?.context)
            .inflate(R.layout.item_image_banner, parent, false)
        return BaseViewHolder(view)
    }

    override fun onBindView(holder: BaseViewHolder?, data: String?, position: Int, size: Int) {
        var options: ResizeOptions? = null
        val imageView = holder?.getView<SimpleDraweeView>(R.id.imageView)

        // Resizing is used only when both sizes are positive. With the defaults (0, 0), or for
        // example width 300 and height 0, options stays null and the image is loaded without
        // resize options.
        if (imageView != null && width > 0 && height > 0) {
            options = ResizeOptions(width, height)
        }

        holder?.setImageUri(R.id.imageView, data, options)
    }


}
