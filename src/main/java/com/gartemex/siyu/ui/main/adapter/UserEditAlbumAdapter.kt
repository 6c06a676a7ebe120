/*
 * Binds album images for an edit grid: it loads the image, shows a state label while the image is
 * UNTREATED, and toggles a delete button.
 */
package com.gartemex.siyu.ui.main.adapter

import android.view.View
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.visible
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.net.ApplyState
import com.gartemex.siyu.ui.base.BaseAdapter
import com.gartemex.siyu.ui.main.bean.AlbumBean
import com.facebook.drawee.view.SimpleDraweeView

class UserEditAlbumAdapter(mData: ArrayList<AlbumBean>) : BaseAdapter<AlbumBean>(R.layout.item_user_edit_album_image, mData) {

    init {
        // Taps on ivDel reach the child click listener, which lets the host remove that item.
        addChildClickViewIds(R.id.ivDel)
    }

    override fun convert(holder: BaseViewHolder, item: AlbumBean) {
        holder.getView<SimpleDraweeView>(R.id.imageView).setImageURI(item.url)
        val mTvState: View = holder.getView(R.id.mTvState)
        // The state label appears only for UNTREATED; any other state, or a null applyState, hides
        // it.
        item.applyState?.let {
            when (it) {
                ApplyState.UNTREATED -> {
                    visible(mTvState)
                }
                else -> gone(mTvState)
            }
        } ?: gone(mTvState)
        // setGone hides the view when the condition is true, so delete is hidden for UNTREATED or
        // type 1 items; a processed type 0 item shows it.
        holder.setGone(
                R.id.ivDel,
                ApplyState.UNTREATED == item.applyState || item.type == 1
        )
    }

}
