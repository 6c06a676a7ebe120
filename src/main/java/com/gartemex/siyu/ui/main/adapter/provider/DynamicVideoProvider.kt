/*
 * Binds video-type feed items in a multi-type list and plays their clips inline. convert fills in
 * the text, the cover and the counts, and sizes the video area through resetSize. Every holder is
 * an AutoPlayViewHolder, whose play starts a muted, looping clip and whose deactivate pauses it
 * and shows the cover again. The item's isActive flag is the state these share: play sets it and
 * hides the cover, and deactivate clears it and shows the cover. convert also hides the cover for
 * items still marked active, so a rebind does not cover a running clip.
 */
package com.gartemex.siyu.ui.main.adapter.provider

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.kt.baselib.utils.format
import cn.kt.baselib.utils.interval
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.util.getItemView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.autoplay.IAutoPlay
import com.gartemex.siyu.net.DynamicType
import com.gartemex.siyu.net.StateBoolean
import com.gartemex.siyu.ui.main.bean.DynamicBean
import com.gartemex.siyu.util.isVideoAutoPlay
import com.gartemex.siyu.util.setAgeGenderVip
import com.gartemex.siyu.util.setImageUri
import com.gartemex.siyu.util.setSelected
import com.facebook.drawee.view.SimpleDraweeView
import com.kk.taurus.playerbase.assist.OnVideoViewEventHandler
import com.kk.taurus.playerbase.widget.BaseVideoView

class DynamicVideoProvider : BaseItemProvider<DynamicBean>() {

    /**
     * Video area width in pixels: 234 dp scaled by screen density, computed once on first use. At
     * density 3 it is 702.
     */
    private val w: Int by lazy {
        (context.resources.displayMetrics.density * 234).toInt()
    }

    override val itemViewType: Int
        get() {
            return DynamicType.VIDEO.value
        }

    override val layoutId: Int
        get() {
            return R.layout.item_home_nearby_dynamic_video
        }

    /**
     * Updates the like view of a row already on screen, without a full rebind. Nothing changes
     * when the adapter or the view is null, and position must index into the adapter's data.
     */
    fun setTvLikeStatue(position: Int) {
        val mTvLike = getAdapter()?.getViewByPosition(position, R.id.tvLike) as TextView?
        val item = getAdapter()?.data?.get(position)
        mTvLike?.isSelected = item?.give == StateBoolean.YES
        mTvLike?.text = item?.giveShow
    }

    /**
     * resetSize runs first, so the height is set before the cover image loads. Game name and price
     * are hidden together when skillId is null or empty, and address and distance both hide when
     * the address is empty.
     */
    override fun convert(helper: BaseViewHolder, item: DynamicBean) {
        resetSize(helper, item)
        helper.setImageUri(R.id.albumImage, item.firstResource?.coverUrl)
            .setImageUri(R.id.icUserAvatar, item.userAvatar)
            .setText(R.id.tvContent, item.content)
                .setAgeGenderVip(
                        R.id.tvAge,
                        item.birthday,
                        item.sex,
                        item.vipIconUrl,
                        item.titleIconUrl
                )
            .setText(R.id.tvUserNickname, item.userNickName)
            .setText(R.id.tvGameName, item.skillName)
            .setText(R.id.tvPrice, "${item.money.format()}币/${item.chargingType?.value}")
            .setGone(R.id.tvGameName, item.skillId.isNullOrEmpty())
            .setGone(R.id.tvPrice, item.skillId.isNullOrEmpty())
            .setGone(R.id.tvContent, item.content.isNullOrEmpty())
            .setGone(R.id.tvAddress, item.address.isNullOrEmpty())
            .setGone(R.id.tvDistance, item.address.isNullOrEmpty())
            .setText(R.id.tvDistance, item.distanceStr)
            .setText(R.id.tvTime, item.createTime?.interval())
            .setSelected(R.id.tvLike, item.give == StateBoolean.YES)
            .setText(R.id.tvLike, item.giveShow)
            .setText(R.id.tvComment, item.commentShow)
            .setText(R.id.tvGive, item.rewardShow)
            .setGone(R.id.albumFrame, item.isActive)
            .setGone(R.id.albumImage, item.isActive)
        // Tapping the cover starts playback even when autoplay is off. The type check always
        // passes for holders made by onCreateViewHolder, and it gives access to play.
        val cardThumb = helper.getView<View>(R.id.albumFrame)
        cardThumb.setOnClickListener {
            if (helper is AutoPlayViewHolder) {
                helper.play()
            }
        }
    }

    /**
     * Maps the first resource to one of two ratios, 16:9 for landscape and 3:4 otherwise, then
     * sets the video height to w divided by that ratio. Example: 1920x1080 gives 1.78, so 16:9 and
     * 702/1.7777778 ≈ 394 px. A 1080x1920 or square resource gives 3:4 and 936 px. With no
     * resource, 16:9 is used.
     */
    private fun resetSize(helper: BaseViewHolder, item: DynamicBean) {
        val w_h = item.firstResource?.let {
            //宽 除以 高
            val xl = (it.width.toFloat() / it.height) * 1f//倍数 eg: 1.7181
            when {
                xl > 1f -> {   //宽 大于 高的场合
                    1.7777778f//16:9
                }
                else -> { // 宽 不大于 高 的场合
                    0.75f//3:4
                }
            }
        } ?: 16f / 9f
        // The cover gets the same ratio, so it lines up with the video area, whose width stays as
        // laid out.
        helper.getView<SimpleDraweeView>(R.id.albumImage).setAspectRatio(w_h)
        val cardThumb = helper.getView<View>(R.id.videoView)
        val lp = cardThumb.layoutParams
        lp.height = (w / w_h).toInt()
        cardThumb.requestLayout()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return AutoPlayViewHolder(parent.getItemView(layoutId))
    }

    /**
     * Holder driven by the IAutoPlay callbacks. It looks up its data item from its adapter
     * position on each call, because the holder is reused across items.
     */
    inner class AutoPlayViewHolder(view: View) : BaseViewHolder(view), IAutoPlay {

        override fun setActive() {
            // With autoplay off, only a tap on the cover starts the clip.
            if (!isVideoAutoPlay()) return
            play()
        }

        override fun getAutoPlayView(): View? {
            return getViewOrNull(R.id.videoView)
        }

        fun play() {
            this@DynamicVideoProvider.getAdapter()?.let { adapter ->
                if (adapterPosition == RecyclerView.NO_POSITION) {//无效position
                    return
                }
                // adapterPosition counts header views, so they are subtracted to get the data
                // index.
                val item = adapter.getItem(adapterPosition - adapter.headerLayoutCount)
                if (item.isActive) return
                //保证只执行一次
                item.isActive = true
                val videoView = getViewOrNull<BaseVideoView>(R.id.videoView)

                videoView?.setVolume(0f, 0f)
                videoView?.setDataSource(item.dataSource)
                videoView?.start()
                videoView?.setEventHandler(object : OnVideoViewEventHandler() {
                })
                videoView?.setOnPlayerEventListener { event, _ ->
                    //播放完成后从头重新播放
                    if (event == -99016) {
                        videoView.rePlay(0)
                    }
                }
                setGone(R.id.albumFrame, true)
                setGone(R.id.albumImage, true)
            }
        }

        /**
         * Pauses the clip and detaches both listeners, so a paused view no longer restarts itself,
         * then shows the cover again. The cover is restored before the position check, so a holder
         * already detached from the list still looks reset. isActive is cleared only when the
         * position is valid, which lets the next play start the clip.
         */
        override fun deactivate() {
            val adapter = this@DynamicVideoProvider.getAdapter() ?: return
            val videoView = getViewOrNull<BaseVideoView>(R.id.videoView)
            if (videoView != null) {
                if (videoView.isPlaying) {
                    videoView.pause()
                }
                videoView.setEventHandler(null)
                videoView.setOnPlayerEventListener(null)
            }
            setGone(R.id.albumFrame, false)
            setGone(R.id.albumImage, false)
            if (adapterPosition == RecyclerView.NO_POSITION) {//无效position
                return
            }
            val item = adapter.getItem(adapterPosition - adapter.headerLayoutCount)
            if (!item.isActive) {
                return
            }
            item.isActive = false
        }
    }
}
