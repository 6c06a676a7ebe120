/*
 * Binds each UserBean into a horizontal card showing avatar, nickname, liked skills, main skill
 * and follow state, with tvFollow taps sent to the child-click listener. Before binding,
 * covertMargin gives only the card at the last data position a right margin.
 */
package com.gartemex.siyu.ui.main.adapter

import android.view.View
import android.view.ViewGroup
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.bean.UserBean
import com.gartemex.siyu.net.Gender
import com.gartemex.siyu.net.StateBoolean
import com.gartemex.siyu.ui.base.BaseAdapter
import com.gartemex.siyu.util.setImageUri

class GodPageAdapter(mData:ArrayList<UserBean>) :BaseAdapter<UserBean>(R.layout.item_page_god_info, mData){
    init {
        addChildClickViewIds(R.id.tvFollow)
    }

    override fun convert(holder: BaseViewHolder, item: UserBean) {
        covertMargin(holder)
        holder.setImageUri(R.id.image,item.avatar)
        holder.setText(R.id.tvName,item.nickName)
        // A null skillArray leaves only the prefix 爱玩; otherwise skills are joined with 、, so
        // ["A","B"] shows 爱玩A、B.
        holder.setText(R.id.tvPlayInfo,"爱玩${item.skillArray?.joinToString("、") { it } ?: ""}")
        // Empty or null mainSkill clears the text; MALE picks 他 and every other gender value picks
        // 她.
        holder.setText(R.id.tvMainPlay,if(item.mainSkill.isNullOrEmpty()) "" else "${if(item.gender== Gender.MALE){"他"}else{"她"}}主玩${item.mainSkill}")
        holder.setText(R.id.tvFollow,if(item.followState== StateBoolean.YES) "已关注" else "关注")
    }


    /**动态设置marginRight只有最后一个显示，前面的不显示*/
    private fun covertMargin(holder: BaseViewHolder){
        val position=holder.adapterPosition
        val root = holder.getView<View>(R.id.rlRoot)
        // Both branches set the margin because holders are recycled, so a holder reused away from
        // the end must drop a margin left from an earlier bind. With density 3, the last card gets
        // 15 × 3 = 45 px.
        if (position==mData.size -1){
         val layoutParams = root.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.rightMargin = (15 * context.resources.displayMetrics.density).toInt()
            root.requestLayout()
        }else{
            val layoutParams = root.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.rightMargin = 0
            root.requestLayout()
        }
    }

}
