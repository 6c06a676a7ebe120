/*
 * Binds each reply to one text line made of the replier's nick, an optional reply target and the
 * content.
 */
package com.gartemex.siyu.ui.main.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.ui.base.BaseAdapter
import com.gartemex.siyu.ui.main.bean.CommentBean

/**
 * The replies under a comment (DynamicCommentAdapter): "nick 回复 target：content".
 */
class DynamicCommentChildAdapter(mData: ArrayList<CommentBean>) :
    BaseAdapter<CommentBean>(R.layout.item_dynamic_comment_child, mData) {

    override fun convert(holder: BaseViewHolder, item: CommentBean) {
        // With targetNickName "B" it shows "A 回复 B：hi"; an empty one drops the middle part, giving
        // "A：hi".
        val target = if (item.targetNickName.isEmpty()) "" else " 回复 ${item.targetNickName}"
        holder.setText(R.id.tv_content, "${item.userNickName}$target：${item.content}")
    }
}
