/*
 * Binds one image cell per URL string, using the same item layout as the post image grids.
 */
package com.gartemex.siyu.ui.main.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.ui.base.BaseAdapter
import com.gartemex.siyu.util.setImageUri

/**
 * A user's album: one image (by URL) per cell.
 */
class UserAlbumAdapter(mData: ArrayList<String>) :
    BaseAdapter<String>(R.layout.item_dynamic_image, mData) {

    /**
     * The item itself is the URL, handed to the loader unchanged.
     */
    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setImageUri(R.id.imageView, item)
    }
}
