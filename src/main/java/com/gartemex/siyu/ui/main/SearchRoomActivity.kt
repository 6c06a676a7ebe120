/*
 * Chat-room search screen that switches between two panels: a history panel with saved search
 * terms and a hot-room grid, and a results panel with a two-column grid. Searching saves the term,
 * shows the results panel and fills mRooms page by page. Emptying the search box or clearing
 * history reloads the history panel, which also refetches hot rooms. Tapping a room in either grid
 * enters that room.
 */
package com.gartemex.siyu.ui.main

import android.os.Bundle
import android.view.inputmethod.EditorInfo

import androidx.recyclerview.widget.GridLayoutManager

import cn.kt.baselib.activity.BaseActivity
import cn.kt.baselib.utils.bind
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.invisible
import cn.kt.baselib.utils.visible

import com.gartemex.siyu.R
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.response
import com.gartemex.siyu.ui.main.adapter.ChatRoomGridAdapter
import com.gartemex.siyu.ui.main.adapter.HistoryAdapter
import com.gartemex.siyu.ui.main.bean.ChatRoomBean
import com.gartemex.siyu.util.EmojiInputFilter
import com.gartemex.siyu.util.HistoryUtil
import com.gartemex.siyu.util.enterRoom
import com.google.android.flexbox.FlexboxLayoutManager
import com.jakewharton.rxbinding3.widget.afterTextChangeEvents

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_search_room.*

import splitties.toast.toast

class SearchRoomActivity : BaseActivity() {

    private val mHistory = arrayListOf<String>()
    private val historyAdapter: HistoryAdapter by lazy { HistoryAdapter(mHistory) }
    /**
     * Results shown by mAdapter; a page 1 reply replaces them and later pages append.
     */
    val mRooms = arrayListOf<ChatRoomBean>()
    val mAdapter: ChatRoomGridAdapter by lazy { ChatRoomGridAdapter(mRooms) }
    val mHotRooms = arrayListOf<ChatRoomBean>()
    val hotAdapter: ChatRoomGridAdapter by lazy { ChatRoomGridAdapter(mHotRooms) }
    /**
     * Results page that search requests; an empty reply for a page above 1 steps it back by one.
     */
    var page = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_room)
        rvHistory.setHasFixedSize(true)
        rvHistory.layoutManager = FlexboxLayoutManager(this)
        rvHistory.adapter = historyAdapter
        rvHot.setHasFixedSize(true)
        rvHot.layoutManager = GridLayoutManager(this, 2)
        rvHot.adapter = hotAdapter
        rvResults.setHasFixedSize(true)
        rvResults.layoutManager = GridLayoutManager(this, 2)
        rvResults.adapter = mAdapter

        // Clearing the search box switches back to the history view
        etSearch
            .afterTextChangeEvents()
            .debounce(500, TimeUnit.MILLISECONDS)
            .defaultScheduler()
            .subscribe {
                // Fires 500 ms after typing stops; non-empty text does nothing here, so results
                // change only through the search key or a history tap.
                if (it.editable.isNullOrEmpty()) {
                    rlHistory.visible()
                    rlResult.gone()
                    getHistory()
                }
            }
            .bind(this)

        // Returning true consumes the search action; other actions fall through to default
        // handling.
        etSearch.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search()
                return@setOnEditorActionListener true
            }
            false
        }

        etSearch.filters = arrayOf(EmojiInputFilter())

        // Puts the tapped term in the box and searches at once, which also saves the term to
        // history again.
        historyAdapter.setOnItemClickListener { _, _, position ->
            val s = mHistory[position]
            etSearch.setText(s)
            search()
        }

        mAdapter.setOnItemClickListener { _, _, position ->
            val roomBean = mRooms[position]
            enterRoom(roomBean)
        }

        hotAdapter.setOnItemClickListener { _, _, position ->
            val roomBean = mHotRooms[position]
            enterRoom(roomBean)
        }

        tvCancel.setOnClickListener { onBackPressed() }

        // Empties the stored list, then reloads so the panel and the clear button update.
        tvClear.setOnClickListener {
            HistoryUtil.clearHistory("searchRoomsHistory")
            getHistory()
        }

        // Starts on the history panel, which also loads hot rooms.
        rlHistory.visible()
        rlResult.gone()
        getHistory()
    }


    private fun getHot() {
        // Always requests page 1 with 6 rooms; clearing first keeps repeated calls from stacking
        // duplicates.
        Api.getRoomList("HOT", 1, 6)
            .response<ArrayList<ChatRoomBean>>(this) { data ->
                mHotRooms.clear()
                if (!data.isNullOrEmpty()) {
                    mHotRooms.addAll(data)
                }
                hotAdapter.notifyDataSetChanged()
            }
    }

    private fun search() {
        val search = etSearch.text.toString().trim()
        if (search.isEmpty()) {
            toast("请输入搜索的内容")
            return
        }
        saveHistory(search)
        rlHistory.gone()
        rlResult.visible()
        showDialog(canCancel = false)
        Api.getRoomList("HOT", page, word = search)
            .response<ArrayList<ChatRoomBean>>(this) { data ->
                if (page == 1) {
                    mRooms.clear()
                }
                if (data.isNullOrEmpty()) {
                    // Nothing more on this page, step back
                    if (page > 1) {
                        page--
                    }
                } else {
                    mRooms.addAll(data)
                }
                mAdapter.notifyDataSetChanged()
                // Checks the whole list rather than this reply, so an empty later page keeps
                // earlier results on screen.
                if (mRooms.isEmpty()) {
                    tvEmpty.visible()
                    rvResults.invisible()
                } else {
                    tvEmpty.gone()
                    rvResults.visible()
                }
            }
    }

    private fun getHistory() {
        mHistory.clear()
        val history = HistoryUtil.getHistory("searchRoomsHistory")
        mHistory.addAll(history)
        if (mHistory.isEmpty()) {
            tvClear.gone()
        } else {
            tvClear.visible()
        }
        historyAdapter.notifyDataSetChanged()
        // Each reload of history also refetches the hot grid.
        getHot()
    }

    private fun saveHistory(key: String) {
        // Uses the same key as getHistory and the clear button, so all three work on one stored
        // list.
        HistoryUtil.saveHistory("searchRoomsHistory", key, 8)
    }

}
