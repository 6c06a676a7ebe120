/*
 * Feed adapter with load-more support that routes DynamicBean items to text, image or video
 * providers by type. The reward, avatar, follow and comment-count views send taps to the
 * child-click listener. On attach, a scroll listener drives AutoPlayHelper: every scroll step
 * deactivates playback, and reaching the idle state asks the helper to activate in center mode.
 * Like-status updates pass straight through to the video provider.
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

class HomeDynamicAdapter(mData:ArrayList<DynamicBean>) :BaseProviderMultiAdapter<DynamicBean>(mData),LoadMoreModule{
    /**
     * The providers are kept as properties so setTvLikeStatue can reach the video provider after
     * registration.
     */
    var mDynamicTextProvider = DynamicTextProvider()
    var mDynamicImageProvider = DynamicImageProvider()
    var mDynamicVideoProvider = DynamicVideoProvider()
    init {
        addChildClickViewIds(
            R.id.tvReward,
            R.id.ivHead,
            R.id.tvFollow,
            R.id.tvCommentNum
        )
        addItemProvider(mDynamicTextProvider)
        addItemProvider(mDynamicImageProvider)
        addItemProvider(mDynamicVideoProvider)
    }

    override fun getItemType(data: List<DynamicBean>, position: Int): Int {
        val bean = data[position]
        // isImage true forces type 1 (图文) whatever bean.type holds. Any other bean uses
        // bean.type.value to pick its provider.
        return when(bean.isImage){
            true->1//图文
            else->bean.type.value
        }
    }

    /**
     * Only the video provider is told, and the position is passed through unchanged.
     */
    fun setTvLikeStatue(position: Int) {
        mDynamicVideoProvider.setTvLikeStatue(position)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        recyclerView.addOnScrollListener(object :RecyclerView.OnScrollListener(){
            private var mPosition=-1
            // Lazy, so the helper is built on the first scroll callback, using the arguments 80
            // and MODE_PLAY_CENTER.
            private val autoPlayTool: AutoPlayHelper by lazy {
                AutoPlayHelper(80,AutoPlayHelper.MODE_PLAY_CENTER)
            }
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Activation waits for SCROLL_STATE_IDLE, so nothing starts mid-drag or mid-fling.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    autoPlayTool.onActiveWhenNoScrolling(recyclerView)
                }
            }
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Called on every scroll offset, so any movement first stops the active item
                // before the next idle check.
                autoPlayTool.onScrolledAndDeactivate()
            }
        })
    }
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
    }
}
