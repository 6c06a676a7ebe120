/*
 * Shows the home feed of dynamic posts in a multi-type RecyclerView adapter with load-more
 * support. Each row goes to a text, image or video provider, chosen by the number from
 * getItemType. The constructor flag isUserInfoShow is copied into all three providers when the
 * adapter is built. Callers use setTvLikeStatue and setTvAttentionStatue to refresh one visible
 * row after its bean has changed, without rebinding it. A scroll listener added on attach drives
 * AutoPlayHelper as the list scrolls and settles.
 */
package com.gartemex.siyu.ui.main.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseProviderMultiAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.gartemex.siyu.R
import com.gartemex.siyu.autoplay.AutoPlayHelper
import com.gartemex.siyu.net.StateBoolean
import com.gartemex.siyu.ui.main.adapter.provider.HomeDynamicImageProvider
import com.gartemex.siyu.ui.main.adapter.provider.HomeDynamicTextProvider
import com.gartemex.siyu.ui.main.adapter.provider.HomeDynamicVideoProvider
import com.gartemex.siyu.ui.main.bean.DynamicBean

/**
 * 文件名：HomePageDynamicAdapter
 */
class HomePageDynamicAdapter(mData: ArrayList<DynamicBean>, isUserInfoShow: Boolean = false) :
    BaseProviderMultiAdapter<DynamicBean>(mData), LoadMoreModule {

    private var mDynamicTextProvider: HomeDynamicTextProvider = HomeDynamicTextProvider()
    private var mDynamicImageProvider: HomeDynamicImageProvider = HomeDynamicImageProvider()
    private var mDynamicVideoProvider: HomeDynamicVideoProvider = HomeDynamicVideoProvider()

    init {
        // Registers the child view ids so that taps on them reach the adapter's item-child click
        // listener rather than the row's own click.
        addChildClickViewIds(
            2131298384,
            R.id.viewTouchLike,
            R.id.viewTouchComment,
            R.id.ivHi,
            R.id.ivShare,
            R.id.tvViewAttention,
            R.id.tvMore,
            R.id.videoViewTouch
        )
        // Each provider gets the flag before it is registered, so every row it binds sees the same
        // setting.
        mDynamicTextProvider.isUserInfoShow = isUserInfoShow
        mDynamicImageProvider.isUserInfoShow = isUserInfoShow
        mDynamicVideoProvider.isUserInfoShow = isUserInfoShow
        addItemProvider(mDynamicTextProvider)
        addItemProvider(mDynamicImageProvider)
        addItemProvider(mDynamicVideoProvider)
    }


    /**
     * getViewByPosition returns null for rows that are not bound on screen, so off-screen rows are
     * skipped. The count text falls back to tvGiveShow when a layout has no tvLike. When give is
     * YES, the icon switches to ic_dynamic_like and the text is selected.
     */
    fun setTvLikeStatue(position: Int) {
        val ivLikeStatue = getViewByPosition(position, R.id.ivLike) as ImageView?
        val tvLikeStatue = (getViewByPosition(position, R.id.tvLike) ?: getViewByPosition(position, R.id.tvGiveShow)) as TextView?
        val bean = data?.get(position)
        ivLikeStatue?.setImageResource(if (bean?.give == StateBoolean.YES) R.mipmap.ic_dynamic_like else R.mipmap.ic_dynamic_like_normal)
        tvLikeStatue?.isSelected = bean?.give == StateBoolean.YES
        tvLikeStatue?.text = bean?.giveShow
    }


    /**
     * The follow button is hidden once focus is YES and shown again otherwise.
     */
    fun setTvAttentionStatue(position: Int) {
        val tvAttentionStatue = getViewByPosition(position, R.id.tvViewAttention) as TextView?
        tvAttentionStatue?.visibility = if (data?.get(position)?.focus == StateBoolean.YES) View.GONE else View.VISIBLE
    }

    /**
     * Image posts always map to type 1 whatever their type field says. Every other post uses
     * type.value, which must equal the itemType of a registered provider.
     */
    override fun getItemType(data: List<DynamicBean>, position: Int): Int {
        return data[position].run {
            if (isImage) 1 else type.value
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            private var mPosition = -1

            // Created on the first scroll event and then kept for the life of this listener.
            private val autoPlayTool: AutoPlayHelper by lazy {
                AutoPlayHelper(80, AutoPlayHelper.MODE_PLAY_CENTER)
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Autoplay is handed to the helper only when scrolling stops. Every scrolled step
                // before that calls onScrolledAndDeactivate.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    autoPlayTool.onActiveWhenNoScrolling(recyclerView);
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                autoPlayTool.onScrolledAndDeactivate()
            }
        })
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
    }
}
