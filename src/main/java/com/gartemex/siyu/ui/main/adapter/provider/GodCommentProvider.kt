/*
 * Binds a review row, view type 2, in a skill intro list. It shows the reviewer's avatar, name,
 * score, date and text, the skill's review total, a rating bar and a flexbox of skill labels. The
 * label list's layout manager is set once per holder in onViewHolderCreated, and convert swaps in
 * a new SkillLabelsAdapter on each bind.
 */
package com.gartemex.siyu.ui.main.adapter.provider

import android.widget.RatingBar

import androidx.recyclerview.widget.RecyclerView

import cn.kt.baselib.utils.format
import cn.kt.baselib.utils.toTime

import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.ui.main.adapter.SkillLabelsAdapter
import com.gartemex.siyu.ui.main.bean.GodSkillIntroBean
import com.gartemex.siyu.ui.main.bean.SkillLabel
import com.gartemex.siyu.util.setImageUri
import com.google.android.flexbox.FlexboxLayoutManager

class GodCommentProvider : BaseItemProvider<GodSkillIntroBean>() {

    override val itemViewType: Int get() {
        return 2
    }

    override val layoutId: Int get() {
        return R.layout.item_list_god_skill_comment_provider
    }

    /**
     * getView, unlike getViewOrNull, requires rv_skill_label to exist in the layout.
     * FlexboxLayoutManager wraps labels onto new lines as the width runs out.
     */
    override fun onViewHolderCreated(viewHolder: BaseViewHolder, viewType: Int) {
        super.onViewHolderCreated(viewHolder, viewType)
        val view = viewHolder.getView<RecyclerView>(R.id.rv_skill_label)
        view.setHasFixedSize(true)
        view.isNestedScrollingEnabled = false
        view.layoutManager = FlexboxLayoutManager(context)
    }

    override fun convert(helper: BaseViewHolder, item: GodSkillIntroBean) {
        // Every value comes through safe calls, so a null evaluateBean or skill passes null along
        // to the setters instead of throwing here.
        helper.setImageUri(R.id.iv_avatar, item.evaluateBean?.avatar)
            .setText(R.id.tv_name, item.evaluateBean?.userNickName)
            .setText(R.id.tvScore, item.evaluateBean?.totalScore.format("#0.0#"))
            .setText(R.id.tv_date, item.evaluateBean?.createTime?.toTime())
            .setText(cn.kt.baselib.R.id.tvContent, item.evaluateBean?.content)
            .setText(R.id.tvCommentCount, item.skill?.evaluateTotal.format())

        val view = helper.getView<RatingBar>(R.id.rating_bar)
        // The rating falls back to 0f when there is no review, so a recycled bar does not keep the
        // previous row's stars.
        view.rating = item.evaluateBean?.totalScore ?: 0f

        val view2 = helper.getView<RecyclerView>(R.id.rv_skill_label)
        // A missing skill or a null or empty label list leaves this list empty, which clears
        // labels left over from a recycled holder.
        val list = arrayListOf<SkillLabel>()
        if (item.skill != null && !item.skill?.lablesJsonData.isNullOrEmpty()) {
            list.addAll(item.skill?.lablesJsonData!!)
        }
        view2.adapter = SkillLabelsAdapter(list)

    }
}
