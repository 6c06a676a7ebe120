/*
 * Runs a keyword search screen that switches between a saved-history panel and a results panel.
 * Typing is watched with a 500 ms debounce so that emptying the box brings history back, while the
 * keyboard search action or a tapped history item starts a query. Each query is saved to history
 * under the "searchGodHistory" key, posted to the search endpoint and handed to
 * SearchResponseSubscriber, which fills mResults and refreshes mAdapter. Both adapters wrap
 * mHistory and mResults directly, so those lists are changed in place and never reassigned.
 */
package com.gartemex.siyu.ui.main

import android.os.Bundle
import android.view.inputmethod.EditorInfo

import androidx.recyclerview.widget.LinearLayoutManager

import cn.kt.baselib.activity.BaseActivity
import cn.kt.baselib.utils.bind
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.visible

import com.gartemex.siyu.R
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.ui.main.adapter.HistoryAdapter
import com.gartemex.siyu.ui.main.adapter.HomeSearchResultAdapter
import com.gartemex.siyu.ui.main.bean.HomeSearchResult
import com.gartemex.siyu.util.EmojiInputFilter
import com.gartemex.siyu.util.HistoryUtil
import com.gartemex.siyu.util.startActivity
import com.gartemex.siyu.util.toRequestBody
import com.google.android.flexbox.FlexboxLayoutManager
import com.jakewharton.rxbinding3.widget.afterTextChangeEvents

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_home_search.*

import splitties.toast.toast

class SearchHomeActivity : BaseActivity() {

    private val mHistory = ArrayList<String>()
    private val historyAdapter by lazy { HistoryAdapter(mHistory) }

    /**
     * Internal so that SearchResponseSubscriber can rebuild this list and notify mAdapter; rows of
     * type 1 need a userBean, because the click handler below dereferences it with !!.
     */
    internal val mResults = ArrayList<HomeSearchResult>()
    internal val mAdapter by lazy { HomeSearchResultAdapter(mResults) }

    /**
     * Never changed in this class, so every request asks for page 1 with 10 results.
     */
    private var page = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home_search)

        rvHistory.setHasFixedSize(true)
        rvHistory.layoutManager = FlexboxLayoutManager(this@SearchHomeActivity)
        rvHistory.adapter = historyAdapter

        rvResults.setHasFixedSize(true)
        rvResults.layoutManager = LinearLayoutManager(this@SearchHomeActivity)
        rvResults.adapter = mAdapter

        // 延迟
        etSearch
            .afterTextChangeEvents()
            .debounce(500, TimeUnit.MILLISECONDS)
            .defaultScheduler()
            .subscribe {
                // Only an emptied box acts here, so text set from a history item does not switch
                // back to the history panel.
                if (it.editable.isNullOrEmpty()) {
                    rlHistory.visible()
                    rlResult.gone()
                    getHistory()
                }
            }.bind(this@SearchHomeActivity)

        // Returning true consumes the search action; other actions fall through to default
        // handling.
        etSearch.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search()
                true
            } else false
        }

        etSearch.filters = arrayOf(EmojiInputFilter())

        historyAdapter.setOnItemClickListener { _, _, position ->
            val keyword = mHistory[position]
            etSearch.setText(keyword)
            doSearch(keyword)
        }

        mAdapter.setOnItemClickListener { _, _, position ->
            val bean = mResults[position]
            if (bean.type == 1) {
                startActivity<UserInfoActivity>("id" to bean.userBean!!.userId)
            }
        }

        tvCancel.setOnClickListener {
            onBackPressed()
        }

        // Reloading after clearing empties mHistory and hides tvClear.
        tvClear.setOnClickListener {
            HistoryUtil.clearHistory("searchGodHistory")
            getHistory()
        }

        rlHistory.visible()
        rlResult.gone()

        getHistory()
    }

    private fun search() {
        val keyword = etSearch.text.toString().trim()
        // The text is trimmed first, so input made only of whitespace counts as empty and sends no
        // request.
        if (keyword.isEmpty()) {
            toast("请输入搜索的内容")
            return
        }
        doSearch(keyword)
    }

    private fun doSearch(keyword: String) {
        saveHistory(keyword)

        rlHistory.gone()
        rlResult.visible()

        // The dialog cannot be cancelled; this activity is passed as the RequestHelper, with true
        // for error toasts and a null type.
        showDialog(canCancel = false)
        Api.get().post(
            "play/home/search",
            mapOf(
                "word" to keyword,
                "pageNo" to page,
                "pageSize" to 10
            ).toRequestBody()
        ).defaultScheduler().subscribe(
            SearchResponseSubscriber(true, this, null, this)
        )
    }

    private fun getHistory() {
        // Clears and refills the list rather than replacing it, because historyAdapter holds this
        // same list.
        mHistory.clear()
        val history = HistoryUtil.getHistory("searchGodHistory")
        mHistory.addAll(history)
        if (mHistory.isEmpty()) {
            tvClear.gone()
        } else {
            tvClear.visible()
        }
        historyAdapter.notifyDataSetChanged()
    }

    private fun saveHistory(keyword: String) {
        HistoryUtil.saveHistory("searchGodHistory", keyword, 8)
    }
}
