/*
 * Binds a GodSkillIntroBean to the item_grid_recommend_god layout as a provider of a multi-type
 * adapter. convert fills the avatar, name, address and IM state, rank with order count, and price
 * with charging type through chained setters. It then rebuilds the llTags row and calls createView
 * for at most three labels. Each label becomes a zero-width TextView with weight 1, so the labels
 * share the row width equally.
 */
package com.gartemex.siyu.ui.main.adapter.provider

import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.kt.baselib.utils.format

import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.ui.main.bean.GodSkillIntroBean
import com.gartemex.siyu.ui.main.bean.SkillLabel
import com.gartemex.siyu.util.setImageUri

class RecommendGodProvider : BaseItemProvider<GodSkillIntroBean>() {
    /**
     * The adapter sends only items whose reported type is 0 to this provider.
     */
    override val itemViewType: Int get() {
        return 0
    }

    override val layoutId: Int get() {
        return R.layout.item_grid_recommend_god
    }

    override fun convert(helper: BaseViewHolder, item: GodSkillIntroBean) {
        helper
                .setImageUri(R.id.ivHead,item.user?.avatar)
                .setText(R.id.tvName,item.user?.nickName)
                .setText(R.id.tvAddress,"${item.user?.loginAddress}|${item.user?.imState?.value}")
                .setText(R.id.tvRank,item.skill?.gradeValue+"  接单量${item.skill?.orderTotal}")
                .setText(R.id.tvGold,"${item.skill?.money.format()}币/${item.skill?.chargingType?.value}")

        // Show at most three skill labels
        val labelWrap = helper.getView<LinearLayout>(R.id.llTags)
        // Both branches clear the row first, because holders are recycled and would otherwise keep
        // the previous item's labels; a null or empty list leaves the row empty.
        if (item.skill?.lablesJsonData.isNullOrEmpty()){
            labelWrap.removeAllViews()
        }else{
            labelWrap.removeAllViews()
            item.skill?.lablesJsonData?.take(3)?.forEach { createView(labelWrap,it) }
        }
    }

    private fun createView(parent: ViewGroup, skillLabel: SkillLabel) {
        // The margin is 2dp converted to pixels, for example 6px on each side at density 3.
        val m = (2*context.resources.displayMetrics.density).toInt()
        val textView = TextView(context)
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,10f)
        textView.setTextColor(ContextCompat.getColor(context,R.color.color_99))
        textView.gravity = Gravity.CENTER
        textView.setBackgroundResource(R.drawable.shape_999_line_3r)
        val h = (20*context.resources.displayMetrics.density).toInt()
        // A width of 0 with weight 1 splits the row, so three labels each get a third of it, minus
        // margins.
        val layoutParams = LinearLayout.LayoutParams(0,h)
        layoutParams.weight = 1f
        layoutParams.leftMargin = m
        layoutParams.rightMargin = m
        textView.layoutParams = layoutParams
        textView.text = skillLabel.lable
        parent.addView(textView)
    }
}
