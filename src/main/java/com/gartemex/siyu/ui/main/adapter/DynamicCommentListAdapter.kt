/*
 * Binds each comment on a dynamic into a list row with avatar, nickname, like count, text and a
 * date line. The like count is marked selected when the comment is already liked, and taps on it
 * are reported to the host as child clicks.
 */
package com.gartemex.siyu.ui.main.adapter

import android.annotation.SuppressLint

import cn.kt.baselib.utils.interval

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.net.StateBoolean
import com.gartemex.siyu.ui.base.BaseAdapter
import com.gartemex.siyu.ui.main.bean.CommentBean
import com.gartemex.siyu.util.setImageUri
import com.gartemex.siyu.util.setSelected

class DynamicCommentListAdapter(mData: ArrayList<CommentBean>) :
    BaseAdapter<CommentBean>(R.layout.item_list_dynamic_comment, mData) {

    init {
        addChildClickViewIds(R.id.tvLike)
    }

    @SuppressLint("SetTextI18n")
    override fun convert(holder: BaseViewHolder, item: CommentBean) {
        holder.setImageUri(R.id.ivHeader, item.userAvatar)
            .setText(R.id.tvUserName, item.userNickName)
            .setText(R.id.tvLike, item.giveNum.toString())
            .setText(R.id.tvContent, item.content)

            .setText(
                R.id.tvDate, if (item.distance.isNotEmpty()) {
                    "${item.distance} ｜ ${item.createTime?.interval()}"
                } else {
                    // Without a distance, the date line shows only the relative time from
                    // createTime; with one, the distance comes first, then a full-width bar, then
                    // the time.
                    item.createTime?.interval()
                }
            )
            .setSelected(R.id.tvLike, item.give == StateBoolean.YES)
    }
}
