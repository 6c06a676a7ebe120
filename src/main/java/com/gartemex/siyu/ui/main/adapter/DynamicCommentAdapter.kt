/*
 * Binds comments on a dynamic post, showing the avatar, nickname, praise count and state, text,
 * distance and relative time, with nested replies in a child RecyclerView. Taps on a reply and on
 * the praise view are forwarded through mActionLister; while it is null, those taps do nothing.
 * onCreateViewHolder configures the child list once per holder, and convert attaches a fresh child
 * adapter on each bind.
 */
package com.gartemex.siyu.ui.main.adapter

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.kt.baselib.utils.interval
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.visible
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.net.StateBoolean
import com.gartemex.siyu.ui.base.BaseAdapter
import com.gartemex.siyu.ui.main.bean.CommentBean
import com.gartemex.siyu.util.setImageUri
import com.gartemex.siyu.util.setSelected

/**
 * 评论Adapter
 */
class DynamicCommentAdapter(mData: ArrayList<CommentBean>) :
    BaseAdapter<CommentBean>(R.layout.item_dynamic_comment, mData) {

    /**
     * onAction receives the parent comment when any of its replies is tapped, and onPraise
     * receives the holder's current adapter position together with the comment.
     */
    interface ActionListener {
        fun onAction(commentBean: CommentBean)

        /**
         * 点赞
         */
        fun onPraise(pos: Int, commentBean: CommentBean)
    }

    /**
     * Child-list setup runs once per created holder: it gets a fixed size, nested scrolling is
     * turned off so the outer list does the scrolling, and it uses a vertical linear layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val holder = super.onCreateViewHolder(parent, viewType)
        // these view types have no child comment list
        if (viewType != 268435729 && viewType != 268436275
            && viewType != 268436821 && viewType != 268436002) {
            val rvChildComment = holder.getView<RecyclerView>(R.id.rv_child_comment)
            rvChildComment.setHasFixedSize(true)
            rvChildComment.isNestedScrollingEnabled = false
            rvChildComment.layoutManager = LinearLayoutManager(context)
        }
        return holder
    }

    var mActionLister: ActionListener? = null
    override fun convert(holder: BaseViewHolder, item: CommentBean) {
        val rvChildComment = holder.getView<RecyclerView>(R.id.rv_child_comment)
        // A null or empty reply list only hides the child list; any adapter from an earlier bind
        // stays attached but is not shown.
        if (item.childComments.isNullOrEmpty()) {
            gone(rvChildComment)
        } else {
            // A new adapter is created on every bind, and its click listener ignores the tapped
            // position and reports the parent comment.
            val adapter = DynamicCommentChildAdapter(item.childComments)
            adapter.setOnItemClickListener { adapter, view, position ->
                mActionLister?.onAction(item)
            }
            rvChildComment.adapter = adapter
            visible(rvChildComment)
        }
        holder.setImageUri(R.id.ivIcon, item.userAvatar)
            .setText(R.id.tv_nick_name, item.userNickName)
            .setText(R.id.tv_praise, item.giveNum.toString())
            .setText(R.id.tv_content, item.content)
            .setText(R.id.tv_distance, item.distance)
            .setText(R.id.tv_time, item.createTime?.interval())
            .setSelected(R.id.tv_praise, item.give == StateBoolean.YES)
        // getViewOrNull skips layouts that have no praise view, and the position is read at tap
        // time, so it reflects any moves since the bind.
        holder.getViewOrNull<View>(R.id.tv_praise)?.setOnClickListener {
            mActionLister?.onPraise(holder.adapterPosition, item)
        }
    }
}
