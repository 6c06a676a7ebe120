/*
 * Shows the nearby feed of dynamic posts in a multi-type adapter with load-more support. It routes
 * each post to a text, image or video provider based on the number from getItemType. The providers
 * are public properties so that callers can reach them, and like-state refreshes go through the
 * video provider. As in the home feed, a scroll listener added on attach runs AutoPlayHelper,
 * deactivating on each scroll step and reactivating once the list is idle.
 */
package com.gartemex.siyu.ui.main.adapter

import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseProviderMultiAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.gartemex.siyu.R
import com.gartemex.siyu.autoplay.AutoPlayHelper
import com.gartemex.siyu.ui.main.adapter.provider.DynamicImageProvider
import com.gartemex.siyu.ui.main.adapter.provider.DynamicTextProvider
import com.gartemex.siyu.ui.main.adapter.provider.DynamicVideoProvider
import com.gartemex.siyu.ui.main.bean.DynamicBean

/**
 * 文件名：NearbyDynamicAdapter
 */
class NearbyDynamicAdapter(mData: ArrayList<DynamicBean>) :
    BaseProviderMultiAdapter<DynamicBean>(mData), LoadMoreModule {

    var mDynamicTextProvider: DynamicTextProvider = DynamicTextProvider()
    var mDynamicImageProvider: DynamicImageProvider = DynamicImageProvider()
    var mDynamicVideoProvider: DynamicVideoProvider = DynamicVideoProvider()

    init {
        // Taps on these child ids go to the item-child click listener, not the row click.
        addChildClickViewIds(R.id.ivStatue, R.id.ivMore, R.id.flVideo, R.id.viewLike)
        // Registration order sets provider order, but each row is matched to a provider by
        // itemType.
        addItemProvider(mDynamicTextProvider)
        addItemProvider(mDynamicImageProvider)
        addItemProvider(mDynamicVideoProvider)

    }

    /**
     * Always delegates to the video provider, whichever provider bound the row at this position.
     */
    fun setTvLikeStatue(position: Int) {
        mDynamicVideoProvider.setTvLikeStatue(position)
    }

    /**
     * An image post always maps to 1. Any other post uses type.value, which must equal a
     * registered provider's itemType.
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

            // Built lazily on the first scroll callback and kept for as long as this listener
            // exists.
            private val autoPlayTool: AutoPlayHelper by lazy {
                AutoPlayHelper(80, AutoPlayHelper.MODE_PLAY_CENTER)
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Autoplay restarts only once the list settles into the idle state.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    autoPlayTool.onActiveWhenNoScrolling(recyclerView);
                }
            }

            // Every scroll step, however small, deactivates the current playback through the
            // helper.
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
