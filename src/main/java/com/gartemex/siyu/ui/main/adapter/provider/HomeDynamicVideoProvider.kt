/*
 * Binds video posts in a mixed feed and runs their inline autoplay. The provider claims the video
 * dynamic type and builds AutoPlayViewHolder, which an autoplay controller drives through
 * IAutoPlay. setActive plays the video muted and on a loop and hides the cover and play icon,
 * while deactivate pauses it and shows them again. Each DynamicBean's isActive flag is shared
 * state: play and deactivate flip it, and convert reads it so a rebound row shows either the cover
 * or the player to match.
 */
package com.gartemex.siyu.ui.main.adapter.provider

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.interval
import cn.kt.baselib.utils.visible

import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.util.getItemView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.autoplay.IAutoPlay
import com.gartemex.siyu.net.DynamicType
import com.gartemex.siyu.net.Gender
import com.gartemex.siyu.net.StateBoolean
import com.gartemex.siyu.ui.main.bean.DynamicBean
import com.gartemex.siyu.util.isVideoAutoPlay
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.setImageUri
import com.gartemex.siyu.util.setSelected
import com.facebook.drawee.view.SimpleDraweeView
import com.kk.taurus.playerbase.assist.OnVideoViewEventHandler
import com.kk.taurus.playerbase.widget.BaseVideoView

class HomeDynamicVideoProvider : BaseItemProvider<DynamicBean>() {

    /**
     * Card width of 234 dp in pixels, computed once on first use; resetSize divides it by the
     * aspect ratio to get the player height.
     */
    private val w by lazy {
        (234 * context.resources.displayMetrics.density).toInt()
    }

    /**
     * 为 true 时隐藏关注和打招呼按钮
     */
    var isUserInfoShow = false

    override val itemViewType: Int get() {
        return DynamicType.VIDEO.value
    }

    override val layoutId: Int get() {
        return R.layout.item_home_dynamic_video
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return AutoPlayViewHolder(parent.getItemView(layoutId))
    }

    /**
     * Row holder that the autoplay controller activates and deactivates as the row scrolls into or
     * out of the play spot.
     */
    inner class AutoPlayViewHolder(view: View) : BaseViewHolder(view), IAutoPlay {

        /**
         * Only automatic activation checks the setting; a tap on ivPlay calls play directly and
         * bypasses it.
         */
        override fun setActive() {
            //播放视频之前检查是否允许自动播放
            if (!isVideoAutoPlay()) return
            play()
        }

        fun play() {
            val adapter = getAdapter() ?: return
            if (adapterPosition == RecyclerView.NO_POSITION) {
                return
            }
            // Adapter positions count header views and data indices do not, so with one header,
            // position 3 maps to item 2.
            val item = adapter.getItem(adapterPosition - adapter.headerLayoutCount)
            //已经播放的view不再重新初始化
            if (item.isActive) {
                return
            }
            item.isActive = true
            val videoPlayer = getViewOrNull<BaseVideoView>(R.id.videoPlayer)
            if (videoPlayer != null) {
                videoPlayer.setVolume(0f, 0f)
                videoPlayer.setDataSource(item.dataSource)
                videoPlayer.start()
                videoPlayer.setEventHandler(object : OnVideoViewEventHandler() {})
                // When the player reports event code -99016, it restarts from position 0, which
                // keeps the clip looping.
                videoPlayer.setOnPlayerEventListener { code, _ ->
                    if (code == -99016) {
                        videoPlayer.rePlay(0)
                    }
                }
            }
            // Hides the play icon and cover even when no player view is found, so the flag and the
            // views stay consistent.
            setGone(R.id.ivPlay, true)
            setGone(R.id.albumImage, true)
        }

        /**
         * Views are reset before the position check, so a holder already detached from the adapter
         * still shows its cover again.
         */
        override fun deactivate() {
            val adapter = getAdapter() ?: return
            val videoPlayer = getViewOrNull<BaseVideoView>(R.id.videoPlayer)
            if (videoPlayer?.isPlaying == true) {
                videoPlayer.pause()
            }
            videoPlayer?.setEventHandler(null)
            videoPlayer?.setOnPlayerEventListener(null)

            setGone(R.id.ivPlay, false)
            setGone(R.id.albumImage, false)

            if (adapterPosition == RecyclerView.NO_POSITION) {
                return
            }
            val item =
                adapter.getItem(adapterPosition - adapter.headerLayoutCount)
            if (!item.isActive) {
                return
            }
            // Clearing the flag lets a later setActive or tap start playback again on this row.
            item.isActive = false
        }

        override fun getAutoPlayView(): View? {
            // The controller uses this view to decide whether the row is in the play spot.
            return getViewOrNull(R.id.videoPlayer)
        }
    }

    /**
     * Wide media gets a 16:9 frame and everything else gets 3:4. For example, 1920x1080 gives a
     * ratio of 1.78, so 16:9, and at density 3 the height is 702/1.78 = 394 px. A 720x1280 clip
     * gives 0.56, so 3:4 and a height of 936 px.
     */
    private fun resetSize(helper: BaseViewHolder, item: DynamicBean) {
        val resource = item.firstResource
        // A zero height gives an infinite ratio, so 16:9, and 0x0 gives NaN, which fails the > 1
        // test, so 3:4.
        val ratio = if (resource == null) 16f / 9f else resource.width * 1f / resource.height
        val aspectRatio = if (ratio > 1f) 16f / 9f else 3f / 4f
        val albumImage = helper.getView<SimpleDraweeView>(R.id.albumImage)
        albumImage.aspectRatio = aspectRatio
        val videoPlayer = helper.getView<View>(R.id.videoPlayer)
        videoPlayer.layoutParams.height = (w.toFloat() / aspectRatio).toInt()
        videoPlayer.requestLayout()
    }

    /**
     * Called on every bind, including for recycled holders, so every view state is set again here
     * rather than left from the previous item.
     */
    override fun convert(helper: BaseViewHolder, item: DynamicBean) {
        resetSize(helper, item)
        val resource = item.firstResource
        helper.setImageUri(R.id.albumImage, resource?.coverUrl)
            .setImageUri(R.id.ivUserAvatar, item.userAvatar)
            .setImageUri(R.id.ivVip, item.titleIconUrl)
            .setSelected(R.id.scaleImage, item.sex == Gender.FEMALE)
            .setText(R.id.tvUserName, item.userNickName)
            .setText(R.id.tvTagGame, item.skillName)
            .setGone(R.id.tvTagGame, item.skillId.isNullOrEmpty())
            .setGone(R.id.tvContent, item.content.isNullOrEmpty())
            .setGone(R.id.tvLocation, item.address.isNullOrEmpty())
            .setText(R.id.tvLocation, item.address)
            .setText(R.id.tvPublishTime, item.createTime?.interval())
            .setImageResource(
                R.id.ivLike, if (item.give == StateBoolean.YES) {
                    R.mipmap.ic_dynamic_like
                } else {
                    R.mipmap.ic_dynamic_like_normal
                }
            )
            .setText(R.id.tvLike, item.giveShow)
            .setText(R.id.tvComment, item.commentShow)
            .setGone(R.id.ivPlay, item.isActive)
            .setGone(R.id.albumImage, item.isActive)
        // The second VIP badge is shown only when its URL is present.
        if (item.vipIconUrl.isNullOrEmpty()) {
            helper.setGone(R.id.ivVip2, true)
        } else {
            helper.setImageUri(R.id.ivVip2, item.vipIconUrl)
                .setGone(R.id.ivVip2, false)
        }
        if (isUserInfoShow) {
            helper.setGone(R.id.tvViewAttention, true)
                .setGone(R.id.ivHi, true)
        } else {
            // Hides follow when the user is already followed or the post is the logged-in user's
            // own, and hides the greeting when greatGod is 0.
            helper.setGone(
                R.id.tvViewAttention, item.focus == StateBoolean.YES ||
                        item.userId == loginUser()
            )
                .setGone(R.id.ivHi, item.greatGod == 0)
        }

        val tvContent = helper.getView<TextView>(R.id.tvContent)
        val tvContentUnfold = helper.getView<TextView>(R.id.tvContentUnfold)
        tvContent.text = item.content
        if (item.isUnfold) {
            tvContent.maxLines = Integer.MAX_VALUE//设置成最大值，撑高文本，展开文本
            tvContent.text = item.content
            tvContentUnfold.gone()
        } else {
            tvContent.maxLines = 3//收起文本，设置成3行
            tvContent.text = item.content
            // The line count is known only after layout, so it is checked in a posted runnable.
            // The maxLines check skips it if the user has expanded the text in the meantime.
            tvContent.post {
                if (tvContent.maxLines == 3) {
                    if (tvContent.lineCount > 3) {
                        tvContentUnfold.visible()
                    } else {
                        // Short text is marked as unfolded, so later binds show it in full and
                        // skip this measurement.
                        item.isUnfold = true
                        tvContentUnfold.gone()
                    }
                }
            }
        }
        tvContentUnfold.setOnClickListener {
            tvContent.maxLines = Integer.MAX_VALUE
            item.isUnfold = true
            tvContentUnfold.gone()
        }

        // A tap starts playback whether or not autoplay is enabled.
        helper.getView<View>(R.id.ivPlay).setOnClickListener {
            (helper as? AutoPlayViewHolder)?.play()
        }
    }
}
