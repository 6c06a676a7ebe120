/*
 * Shows a paged, searchable list of rooms from Api.getRoomList with type "ARRANGE", and opens a
 * room when an item is tapped. Pull-to-refresh, the keyboard search action and the first load
 * reset page to 1 and call getData, while scrolling to the end increments page. getData replaces
 * or appends to mRooms, which the adapter reads directly, and rolls page back when a later page is
 * empty or fails. Refresh and load-more each switch the other off while they run, and
 * onRequestFinish turns both back on.
 */
package com.gartemex.siyu.ui.main

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.inputmethod.EditorInfo
import androidx.recyclerview.widget.LinearLayoutManager
import cn.kt.baselib.activity.BaseActivity
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.visible
import com.gartemex.siyu.R
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.ui.main.adapter.HallListAdapter
import com.gartemex.siyu.ui.main.bean.ChatRoomBean
import com.gartemex.siyu.util.enterRoom
import com.gartemex.siyu.util.gradientByAppbar
import com.gartemex.siyu.util.tintDrawable
import kotlinx.android.synthetic.main.activity_dispatch_hall.*

class DispatchHallActivity : BaseActivity(){

    // 1-based page number sent with the next request; it changes only around calls to getData.
    var page = 1
    // Search term set by the keyboard search action; it stays in use for refresh and load-more
    // until the next search.
    private var word = ""
    // Backing list given to the adapter; getData changes it in place and then notifies the
    // adapter.
    val mRooms = arrayListOf<ChatRoomBean>()
    private val mAdapter by lazy { HallListAdapter(mRooms) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dispatch_hall)
        immersionBar.transparentStatusBar()
            .statusBarDarkFont(true).titleBar(rlTitle)
            .init()
        tv_back.setOnClickListener {
            onBackPressed()
        }
        mSwipeRefreshLayout.setOnRefreshListener {
            // Load-more is blocked so that a later-page reply cannot append during a page-1
            // reload.
            mAdapter.loadMoreModule.isEnableLoadMore = false
            page = 1
            getData()
        }

        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mRecyclerView.setHasFixedSize(true)
        mRecyclerView.adapter = mAdapter

        appBarLayout.gradientByAppbar(lifecycle) { alpha, color ->
            tintDrawable(tv_back.compoundDrawables[0], color)
            tvTitle.alpha = alpha
        }


        etContent.setOnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                word = etContent.text.toString().trim()
                page = 1
                getData()
                true
            }else false
        }
        etContent.addTextChangedListener(object: TextWatcher{
            override fun afterTextChanged(editable: Editable?) {
                if (editable.isNullOrEmpty()) {
                    etClear.gone()
                }else etClear.visible()
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

        })
        etClear.setOnClickListener {
            etContent.text.clear()
        }

        mAdapter.loadMoreModule.setOnLoadMoreListener {
            // Refresh is blocked while the next page loads, so page is not reset to 1 in the
            // middle of a request.
            mSwipeRefreshLayout.isEnabled = false
            page += 1
            getData()
        }
        mAdapter.setOnItemClickListener { _, _, position ->
            val bean = mRooms[position]
            enterRoom(bean)
        }
        // Deferred with post until the view has been laid out, so the spinner shows for the first
        // load.
        mSwipeRefreshLayout.post {
            mSwipeRefreshLayout.isRefreshing = true
            getData()
        }
    }


    private fun getData() {
        Api.getRoomList("ARRANGE", page, word = word)
            .defaultScheduler()
            .subscribe(object : RespSubscriber<ArrayList<ChatRoomBean>?>(this, null){
                override fun onSuccess(t: ArrayList<ChatRoomBean>?, msg: String?) {
                    // A page-1 reply replaces the list, and later pages append to it.
                    if (page == 1) mRooms.clear()
                    if (t.isNullOrEmpty()) {
                        // Example: page 3 comes back empty, so page falls back to 2 and the next
                        // scroll asks for page 3 again.
                        if (page > 1) page -= 1
                    }else mRooms.addAll(t)
                    mAdapter.notifyDataSetChanged()
                    // Fewer than 10 items, including none, is treated as the last page and stops
                    // further loading.
                    if ((t?.size ?: 0) < 10) {
                        mAdapter.loadMoreModule.loadMoreEnd(false)
                    }else mAdapter.loadMoreModule.loadMoreComplete()
                }

                override fun showToast(): Boolean = true

                override fun onError(code: Int, msg: String?) {
                    super.onError(code, msg)
                    // A failed later page is rolled back so a retry asks for it again. A failed
                    // first page leaves the list unchanged, because clearing happens only on
                    // success.
                    if (page > 1) {
                        page -= 1
                        mAdapter.loadMoreModule.loadMoreFail()
                    }
                }

            })
    }

    override fun onRequestFinish() {
        super.onRequestFinish()
        mSwipeRefreshLayout.isRefreshing = false
        mSwipeRefreshLayout.isEnabled = true
        mAdapter.loadMoreModule.isEnableLoadMore = true
    }
}
