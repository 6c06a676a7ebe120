/*
 * Builds a mixed list from four providers keyed by each bean's type, and sends tvAllComment taps
 * to the child-click listener. Type 0 items take one grid span each and get a 7dp inner margin on
 * alternating sides, so they pair into columns. Every other type fills the whole row. The span
 * rule is only installed when the RecyclerView uses a GridLayoutManager.
 */
package com.gartemex.siyu.ui.main.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseProviderMultiAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.ui.main.adapter.provider.GodCommentProvider
import com.gartemex.siyu.ui.main.adapter.provider.GodSkillProvider
import com.gartemex.siyu.ui.main.adapter.provider.GodSkillTitleProvider
import com.gartemex.siyu.ui.main.adapter.provider.RecommendGodProvider
import com.gartemex.siyu.ui.main.bean.GodSkillIntroBean

class GodSkillIntroAdapter(mData:ArrayList<GodSkillIntroBean>) :BaseProviderMultiAdapter<GodSkillIntroBean>(mData){
    /**
     * 代码添加Provider
     * 用该方法添加的provider全部类型必须都指定type的值
     * 如果代码只添加一个provider(父类的构造函数未指定类型数据),如果该provider没有指定type的值,type的初始默认值和当前添加的provider的type的值是相等的
     */
    init {
        addItemProvider(GodSkillProvider())
        addItemProvider(GodCommentProvider())
        addItemProvider(GodSkillTitleProvider())
        addItemProvider(RecommendGodProvider())
        addChildClickViewIds(R.id.tvAllComment)

    }

    override fun getItemType(data: List<GodSkillIntroBean>, position: Int): Int {
        // A null type counts as 0, the one-span item type.
        return data[position].type?:0
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // The margin choice uses the adapter position, so the left/right pattern follows the
        // parity of the item's overall position, not its index among type 0 items.
        val type=getDefItemViewType(position)
        if(type==0){
            // At density 2, an odd position such as 3 gets 14 px on the left and 0 on the right.
            // Even positions get the mirror.
            if(position%2==1){
                val params = holder.itemView.layoutParams as ViewGroup.MarginLayoutParams
                params.leftMargin = (7 * context.resources.displayMetrics.density).toInt()
                params.rightMargin = 0
            }else{
                val params = holder.itemView.layoutParams as ViewGroup.MarginLayoutParams
                params.rightMargin = (7 * context.resources.displayMetrics.density).toInt()
                params.leftMargin = 0
            }
        }
        // The margins are written before super, so the provider's bind runs with the adjusted
        // layout params.
        super.onBindViewHolder(holder, position)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        val manager = recyclerView.layoutManager
        if(manager is GridLayoutManager){
            // spanCount is read once at attach time, and the lookup keeps this value. With
            // spanCount 2, a type 0 item takes 1 cell and any other type takes 2.
            val spanCount=manager.spanCount
            manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup(){
                override fun getSpanSize(position: Int): Int {
                    return when(data[position].type?:0){
                        0->1
                        else->spanCount
                    }
                }

            }
        }
    }
}
