/*
 * Binds one text-only feed post (view type 0), with the same header, like, VIP and follow logic
 * and the same three-line fold handling as the image provider, but with no nested image grid.
 */
package com.gartemex.siyu.ui.main.adapter.provider

import android.widget.TextView
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.visible
import cn.kt.baselib.utils.interval
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.net.Gender
import com.gartemex.siyu.net.StateBoolean
import com.gartemex.siyu.ui.main.bean.DynamicBean
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.setImageUri
import com.gartemex.siyu.util.setSelected

class HomeDynamicTextProvider : BaseItemProvider<DynamicBean>() {

    /**
     * When true, the follow and greeting controls are hidden for every row; otherwise each item's
     * focus, userId and greatGod decide.
     */
    var isUserInfoShow = false

    override val itemViewType: Int get() {
        return 0
    }

    override val layoutId: Int get() {
        return R.layout.item_home_dynamic_text
    }

    /**
     * Unlike the image provider, tvContent is never hidden here when content is empty.
     */
    override fun convert(helper: BaseViewHolder, item: DynamicBean) {
        helper.setImageUri(R.id.ivAvatar, item.userAvatar)
            .setSelected(R.id.ivGender, item.sex == Gender.FEMALE)
            .setImageUri(R.id.ivLabel, item.titleIconUrl)
            .setText(R.id.tvName, item.userNickName)
            .setText(R.id.tvGame, item.skillName)
            .setGone(R.id.tvGame, item.skillId.isNullOrEmpty())
            .setText(R.id.tvLocation, item.address)
            .setGone(R.id.tvLocation, item.address.isNullOrEmpty())
            .setText(R.id.tvTime, item.createTime?.interval())
            .setText(R.id.tvGiveShow, item.giveShow)
            .setImageResource(R.id.ivLike,
                if (item.give == StateBoolean.YES) {
                    R.mipmap.ic_dynamic_like
                } else {
                    R.mipmap.ic_dynamic_like_normal
                })
            .setText(R.id.tvCommentShow, item.commentShow)
        if (item.vipIconUrl.isNullOrEmpty()) {
            helper.setGone(R.id.ivVip, true)
        } else {
            helper.setImageUri(R.id.ivVip, item.vipIconUrl)
            helper.setGone(R.id.ivVip, false)
        }
        // The follow button hides for already-followed users and for the logged-in user's own
        // posts; the greeting icon hides when greatGod is 0.
        if (isUserInfoShow) {
            helper.setGone(R.id.tvViewAttention, true)
                .setGone(R.id.ivHi, true)
        } else {
            //显示或隐藏关注或私聊
            helper.setGone(R.id.tvViewAttention, item.focus == StateBoolean.YES || item.userId == loginUser())
                .setGone(R.id.ivHi, item.greatGod == 0)
        }

        val tvContent = helper.getView<TextView>(R.id.tvContent)
        val tvContentUnfold = helper.getView<TextView>(R.id.tvContentUnfold)
        tvContent.text = item.content
        if (item.isUnfold) {
            tvContent.maxLines = Integer.MAX_VALUE
            tvContent.text = item.content
            tvContentUnfold.gone()
        } else {
            tvContent.maxLines = 3
            tvContent.text = item.content
            // Measured after layout, since lineCount is not known before it. The maxLines == 3
            // guard skips the check if the user already expanded the text. Text of three or fewer
            // lines marks the item unfolded, so later binds show it in full without measuring.
            tvContent.post {
                if (tvContent.maxLines == 3) {
                    if (tvContent.lineCount > 3) {
                        tvContentUnfold.visible()
                    } else {
                        item.isUnfold = true
                        tvContentUnfold.gone()
                    }
                }
            }
        }
        // The expanded state is stored on the item, so it survives recycling and rebinding.
        tvContentUnfold.setOnClickListener {
            tvContent.maxLines = Integer.MAX_VALUE
            item.isUnfold = true
            tvContentUnfold.gone()
        }
    }
}
