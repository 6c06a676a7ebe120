/*
 * Runs the goods search screen and switches between a history panel and a results grid. A search
 * starts from the keyboard's search action or from tapping a history chip. It saves the key under
 * "searchGoodsHistory", posts one request and fills the grid. When the box is cleared, a debounced
 * watcher returns to the history panel and reloads the saved keys.
 */
package com.gartemex.siyu.ui.store.activity

import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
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
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.ui.main.adapter.HistoryAdapter
import com.gartemex.siyu.ui.store.adapter.StoreGoodsAdapter
import com.gartemex.siyu.ui.store.bean.StoreGoodsBean
import com.gartemex.siyu.util.EmojiInputFilter
import com.gartemex.siyu.util.HistoryUtil
import com.gartemex.siyu.util.fillIntentArguments
import com.gartemex.siyu.util.toRequestBody
import com.google.android.flexbox.FlexboxLayoutManager
import com.jakewharton.rxbinding3.widget.afterTextChangeEvents
import kotlinx.android.synthetic.main.activity_store_search.*
import splitties.toast.toast
import java.util.concurrent.TimeUnit

class StoreSearchActivity : BaseActivity() {
    /**
     * The adapters wrap these lists by reference, so they are changed in place and each change is
     * followed by notifyDataSetChanged.
     */
    private val mHistory = ArrayList<String>()
    private val historyAdapter by lazy { HistoryAdapter(mHistory) }
    private val mGoods = ArrayList<StoreGoodsBean>()
    private val mAdapter by lazy { StoreGoodsAdapter(mGoods) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_store_search)
        rvHistory.setHasFixedSize(true)
        rvHistory.layoutManager = FlexboxLayoutManager(this)
        rvHistory.adapter = historyAdapter
        rvGoods.setHasFixedSize(true)
        rvGoods.layoutManager = GridLayoutManager(this, 2)
        rvGoods.adapter = mAdapter
        // Copies the chip into the box and searches at once, so search() saves the same key again.
        historyAdapter.setOnItemClickListener { _, _, position ->
            val s = mHistory[position]
            etSearch.setText(s)
            search()
        }
        mAdapter.setOnItemClickListener { _, _, position ->
            val bean = mGoods[position]
            val intent = Intent(this, StoreGoodsDetailActivity::class.java)
            fillIntentArguments(intent, arrayOf<Pair<String, Any?>>("data" to bean))
            startActivity(intent)
        }
        // Only empty text acts here. After 500 ms without edits, an empty box shows history; typed
        // text never searches by itself.
        etSearch.afterTextChangeEvents()
                .debounce(500, TimeUnit.MILLISECONDS)
                .defaultScheduler()
                .subscribe {
                    if (it.editable.isNullOrEmpty()) {
                        rlHistory.visible()
                        rlResult.gone()
                        getHistory()
                    }
                }.bind(this)
        // Returning true consumes the search action; any other action is left for default
        // handling.
        etSearch.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search()
                true
            } else {
                false
            }
        }
        // Assigning filters replaces any filters set in the layout.
        etSearch.filters = arrayOf<InputFilter>(EmojiInputFilter())
        tvCancel.setOnClickListener { onBackPressed() }
        tvClear.setOnClickListener {
            HistoryUtil.clearHistory("searchGoodsHistory")
            getHistory()
        }
        // The starting state matches the empty-box branch of the watcher.
        rlHistory.visible()
        rlResult.gone()
        getHistory()
    }

    private fun search() {
        val key = etSearch.text.toString().trim()
        // The key is trimmed first, so input like "  " becomes empty, shows a toast, and nothing
        // is saved or sent.
        if (key.isEmpty()) {
            toast("请输入搜索的内容")
            return
        }
        saveHistory(key)
        rlHistory.gone()
        rlResult.visible()
        // A non-cancelable dialog blocks input while the request runs.
        showDialog(cancelable = false)
        Api.get().post("user/goods/collection",
                mapOf("name" to key, "pageSize" to 1000, "pageNo" to 1).toRequestBody())
                .defaultScheduler().subscribe(object : RespSubscriber<ArrayList<StoreGoodsBean>?>(this, null) {
                    override fun onSuccess(response: ArrayList<StoreGoodsBean>?, msg: String) {
                        mGoods.clear()
                        // A null response is treated as an empty list and leads to the empty-text
                        // view.
                        response?.let { mGoods.addAll(it) }
                        mAdapter.notifyDataSetChanged()
                        if (mGoods.isEmpty()) {
                            tvEmpty.visible()
                            // invisible keeps the grid's layout space, unlike gone.
                            rvGoods.invisible()
                        } else {
                            tvEmpty.gone()
                            rvGoods.visible()
                        }
                    }

                    override fun showToast(): Boolean = true
                })
    }

    private fun getHistory() {
        mHistory.clear()
        val list = HistoryUtil.getHistory("searchGoodsHistory")
        mHistory.addAll(list)
        // The clear button shows only when there is saved history to clear.
        if (mHistory.isEmpty()) {
            tvClear.gone()
        } else {
            tvClear.visible()
        }
        historyAdapter.notifyDataSetChanged()
    }

    private fun saveHistory(key: String) {
        // Uses the same "searchGoodsHistory" name that getHistory reads and tvClear empties, with
        // 8 as the third argument.
        HistoryUtil.saveHistory("searchGoodsHistory", key, 8)
    }

}
