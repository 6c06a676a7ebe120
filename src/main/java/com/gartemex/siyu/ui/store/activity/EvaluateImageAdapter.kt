/*
 * Binds each ImageBean to a cell in the evaluation image strip, loading its url and hiding the
 * remove button for type 1 items. The remove button is registered as a child click view, so taps
 * on it reach the host activity's item-child click listener.
 */
package com.gartemex.siyu.ui.store.activity

import android.view.View

import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.visible

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.ui.base.BaseAdapter
import com.gartemex.siyu.ui.main.bean.ImageBean
import com.gartemex.siyu.util.setImageUri
import com.netease.nim.avchatkit.R

class EvaluateImageAdapter(layoutId: Int,
                       data: MutableList<ImageBean>)
    : BaseAdapter<ImageBean>(layoutId, data) {

    init {
        // Without this registration the activity's setOnItemChildClickListener would never receive
        // taps on the remove icon.
        addChildClickViewIds(com.gartemex.siyu.R.id.imgViewRemove)
    }

    override fun convert(holder: BaseViewHolder, item: ImageBean) {
        holder.setImageUri(R.id.imageView, item.url)
        val view = holder.getView<View>(com.gartemex.siyu.R.id.imgViewRemove)
        // The placeholder item has no remove button
        if (item.type == 1) {
            view.gone()
        } else {
            view.visible()
        }
    }
}
