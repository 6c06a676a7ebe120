/*
 * Shows thumbnails of images for a new post, each with a close icon. Taps on the icon reach the
 * adapter's child-click listener, and entries of type 1 get no close icon.
 */
package com.gartemex.siyu.ui.main.adapter

import android.view.View
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.visible
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.ui.base.BaseAdapter
import com.gartemex.siyu.ui.main.bean.ImageBean
import com.gartemex.siyu.util.setImageUri
import com.facebook.imagepipeline.common.ResizeOptions

class PublishDynamicImageAdapter(mData: ArrayList<ImageBean>) :
    BaseAdapter<ImageBean>(R.layout.item_publish_dynamic_image, mData) {

    init {
        // Registering this id is what routes ivClose taps to the host's child-click listener.
        addChildClickViewIds(R.id.ivClose)
    }

    override fun convert(helper: BaseViewHolder, item: ImageBean) {
        // ResizeOptions decodes each thumbnail at about 120x120 instead of at full size.
        helper.setImageUri(R.id.imageView, item.url, ResizeOptions(120, 120))
        val ivClose = helper.getView<View>(R.id.ivClose)
        // Both branches set the visibility, because a recycled holder keeps the state from its
        // previous item.
        if (item.type == 1) {
            ivClose.gone()
        } else {
            ivClose.visible()
        }
    }
}
