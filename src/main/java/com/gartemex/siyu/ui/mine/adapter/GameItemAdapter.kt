/*
 * Shows a skill with its name, icon and an optional review-state mark. The showState constructor
 * flag can suppress the mark for the whole list.
 */
package com.gartemex.siyu.ui.mine.adapter

import android.widget.ImageView
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.visible
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.net.SkillAuthState
import com.gartemex.siyu.ui.base.BaseAdapter
import com.gartemex.siyu.ui.mine.bean.SkillBean
import com.gartemex.siyu.util.setImageUri

class GameItemAdapter(mData: ArrayList<SkillBean>, val showState: Boolean = true) :
    BaseAdapter<SkillBean>(com.gartemex.siyu.R.layout.item_game_grid, mData) {

    override fun convert(holder: BaseViewHolder, item: SkillBean) {
        holder.setText(com.gartemex.siyu.R.id.tvTitle, item.name)
            .setImageUri(com.netease.nim.avchatkit.R.id.imageView, item.iconUrl)
        val ivState = holder.getView<ImageView>(com.gartemex.siyu.R.id.ivState)
        // The mark is shown only when showState is true and the state is not FAIL. ADOPT gets the
        // authed icon, and any other non-FAIL state gets the pending one. With showState false
        // every row hides the mark.
        if (item.state != SkillAuthState.FAIL && showState) {
            ivState.visible()
            if (item.state == SkillAuthState.ADOPT) {
                ivState.setImageResource(com.gartemex.siyu.R.mipmap.ic_skill_authed)
            } else {
                ivState.setImageResource(com.gartemex.siyu.R.mipmap.ic_skill_authing)
            }

        } else {
            ivState.gone()
        }
    }

}
