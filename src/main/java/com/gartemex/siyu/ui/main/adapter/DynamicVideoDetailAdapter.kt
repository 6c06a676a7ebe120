/*
 * Binds full-page video dynamics and drives ListPlayer for the item flagged isActive. Each bind
 * fills in the author header, the age/gender/VIP card, the text, the like, comment and reward
 * counts, and the cover. Only the active item hides its controller and cover, attaches the player
 * to its root layout and starts its dataSource. Taps on the header, follow, like, comment and
 * reward views are registered as child clicks.
 */
package com.gartemex.siyu.ui.main.adapter

import android.annotation.SuppressLint

import androidx.core.view.ViewCompat

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.net.StateBoolean
import com.gartemex.siyu.player.ListPlayer
import com.gartemex.siyu.ui.base.BaseAdapter
import com.gartemex.siyu.ui.main.bean.DynamicBean
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.setAgeGenderVip
import com.gartemex.siyu.util.setImageUri
import com.gartemex.siyu.util.setSelected

@Deprecated("已改为fragment实现。")
class DynamicVideoDetailAdapter(mData: ArrayList<DynamicBean>) :
    BaseAdapter<DynamicBean>(R.layout.item_page_dynamic_video, mData) {

    init {
        addChildClickViewIds(
            R.id.ivHeader,
            R.id.tvBack,
            R.id.tvGiveLike,
            R.id.tvComment,
            R.id.tvGiveAward
        )
    }

    @SuppressLint("SetTextI18n")
    override fun convert(holder: BaseViewHolder, item: DynamicBean) {
        // Every page root gets the same transition name "videoShare" for shared-element
        // transitions.
        ViewCompat.setTransitionName(holder.getView(R.id.rootLayout), "videoShare")

        val dynamicSource = item.firstResource
        // The follow button is hidden when the author is already followed or is the logged-in
        // user.
        holder.setText(R.id.tvUserName, item.userNickName)
            .setAgeGenderVip(
                R.id.cardAge, item.birthday, item.sex, item.vipIconUrl,
                item.titleIconUrl
            )
            .setText(R.id.tvContent, item.content)
            .setImageUri(R.id.ivHeader, item.userAvatar)
            .setGone(R.id.tvBack, item.focus == StateBoolean.YES || item.userId == loginUser())
            .setText(R.id.tvGiveLike, item.giveShow)
            .setSelected(R.id.tvGiveLike, item.give == StateBoolean.YES)
            .setText(R.id.tvComment, item.commentShow)
            .setText(R.id.tvGiveAward, item.rewardShow)
            .setImageUri(R.id.videoThumb, dynamicSource?.coverUrl)
            .setGone(R.id.controller, item.isActive)
            .setGone(R.id.videoThumb, item.isActive)
        if (item.isActive) {
            // Only the active page reaches this block, which sets the receiver config to 2,
            // attaches the player to this page's root layout, then plays item.dataSource.
            ListPlayer.get()
                .setReceiverConfigState(context, 2)
            ListPlayer.get()
                .attachContainer(holder.getView(R.id.rootLayout))
            ListPlayer.get()
                .play(item.dataSource)
        }
    }
}
