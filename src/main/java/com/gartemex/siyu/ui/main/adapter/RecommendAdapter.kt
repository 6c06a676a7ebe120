/*
 * Binds recommended posts into cards with a cover image, text, author, like count and an optional
 * skill panel. Like taps go to the listener set through setDzClickLinstener. After changing a
 * post's like state, the host calls setTvLikeStatue to redraw that single like view without
 * rebinding the card.
 */
package com.gartemex.siyu.ui.main.adapter

import android.view.ViewGroup
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.net.StateBoolean
import com.gartemex.siyu.ui.base.BaseAdapter
import com.gartemex.siyu.ui.main.bean.DynamicBean
import com.gartemex.siyu.util.setImageUri
import com.gartemex.siyu.util.setSelected
import com.facebook.imagepipeline.common.ResizeOptions

class RecommendAdapter(mData: ArrayList<DynamicBean>) :
    BaseAdapter<DynamicBean>(R.layout.item_home_recommend_user, mData) {

    private var dzClickListener: ((Int, DynamicBean) -> Unit)? = null

    /**
     * Returns the adapter so the call can be chained.
     */
    fun setDzClickLinstener(listener: ((Int, DynamicBean) -> Unit)): RecommendAdapter {
        this.dzClickListener = listener
        return this
    }

    /**
     * The selected state and text come from the current data list, so update the item before
     * calling this.
     */
    fun setTvLikeStatue(position: Int) {
        // The item view may be off screen, in which case there is nothing to update
        val view = getViewByPosition(position, R.id.tv_like) as TextView?
        val data: DynamicBean? = data?.get(position)
        view?.let { it.isSelected = data?.give == StateBoolean.YES }
        view?.text = data?.giveShow
    }

    override fun convert(holder: BaseViewHolder, item: DynamicBean) {
        // Positions 0 and 1 get a 16dp top margin, e.g. 48px at density 3. All others are reset to
        // 0, because recycled views keep their old margin.
        when (holder.adapterPosition) {
            1, 0 -> {
                (holder.itemView.layoutParams as ViewGroup.MarginLayoutParams).topMargin =
                    (16 * context.resources.displayMetrics.density).toInt()

            }

            else -> {
                (holder.itemView.layoutParams as ViewGroup.MarginLayoutParams).topMargin = 0
            }
        }
        // Each bind replaces the previous listener. The position is read at tap time, while item
        // is the one captured at bind time.
        holder.getView<TextView>(R.id.tv_like).setOnClickListener {
            dzClickListener?.also { cli ->
                holder.adapterPosition.apply {
                    // -1 is RecyclerView.NO_POSITION, which the holder reports while being removed
                    // or before layout, so the tap is ignored.
                    if (this == -1) {
                        return@setOnClickListener
                    }
                    if (this >= 0) {
                        cli(this, item)
                    }
                }
            }
        }
        holder.setImageUri(
            R.id.image,
            item.firstResource?.coverUrl,
            ResizeOptions(480, 400)
        )
            .setText(R.id.tv_title, item.content)
            .setImageUri(
                R.id.iv_user_avatar,
                item.userAvatar
            )
            .setText(R.id.tv_user_name, item.userNickName)
            .setText(R.id.tv_like, item.giveNum.toString())
            .setSelected(
                R.id.tv_like,
                item.give == StateBoolean.YES
            )
            .setGone(R.id.rl_game_info, item.skillId.isNullOrEmpty())
            .setGone(R.id.iv_bottom_bg, item.skillId.isNullOrEmpty())
            .setText(R.id.tv_game_name, item.skillName)
            .setText(R.id.tv_game_coast, item.skillPrice)

    }

}
