/*
 * Displays a three-column grid of album images from a list of URL strings, and shows
 * view_empty_layout while the list is empty. The grid is set up only on first visibility. At that
 * point the list is filled with six hard-coded image addresses, the last three repeating the first
 * three, and then the adapter is refreshed.
 */
package com.gartemex.siyu.ui.main.fragment

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.kt.baselib.fragment.BaseFragment
import com.gartemex.siyu.R
import com.gartemex.siyu.ui.main.adapter.UserAlbumAdapter

class UserAlbumFragment : BaseFragment() {
    /**
     * Backing list shared with UserAlbumAdapter. Items are added to it in place, so the adapter
     * has to be notified after each change.
     */
    private val mAlbums = arrayListOf<String>()
    private val adapter by lazy {
        UserAlbumAdapter(mAlbums)
    }

    override fun contentViewId(): Int = R.layout.fragment_user_album

    override fun onFirstVisibleToUser() {
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager =
            GridLayoutManager(context!!, 3)
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).adapter = adapter
        // Set before any items are added, so the empty view is what shows until data is present.
        adapter.setEmptyView(R.layout.view_empty_layout)
        mAlbums.add("http://t7.baidu.com/it/u=3204887199,3790688592&fm=79&app=86&f=JPEG?w=4610&h=2968")
        mAlbums.add("http://t9.baidu.com/it/u=3363001160,1163944807&fm=79&app=86&f=JPEG?w=1280&h=830")
        mAlbums.add("http://t8.baidu.com/it/u=425099593,3284222705&fm=79&app=86&f=JPEG?w=900&h=900")
        mAlbums.add("http://t7.baidu.com/it/u=3204887199,3790688592&fm=79&app=86&f=JPEG?w=4610&h=2968")
        mAlbums.add("http://t9.baidu.com/it/u=3363001160,1163944807&fm=79&app=86&f=JPEG?w=1280&h=830")
        mAlbums.add("http://t8.baidu.com/it/u=425099593,3284222705&fm=79&app=86&f=JPEG?w=900&h=900")
        // Needed because the items were added directly to the adapter's backing list rather than
        // through the adapter.
        adapter.notifyDataSetChanged()
    }
}
