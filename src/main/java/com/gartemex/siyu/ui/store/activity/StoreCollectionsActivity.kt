/*
 * Lists the logged-in user's collected store goods, with a select mode for batch deletion and a
 * child-view click that opens the order confirmation screen. getData fills mGoods, the same list
 * the adapter is built on, so every change mutates mGoods and then calls notifyDataSetChanged.
 * isLoading is set in getData and cleared in onRequestFinish, and the manage toggle refuses to run
 * while it is set. Select mode also turns load-more off, so no page is appended while items are
 * being ticked.
 */
package com.gartemex.siyu.ui.store.activity

import android.content.Intent
import android.os.Bundle

import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager

import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.visible

import com.gartemex.siyu.R
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.ui.store.adapter.StoreCollectionAdapter
import com.gartemex.siyu.ui.store.bean.StoreGoodsBean
import com.gartemex.siyu.util.fillIntentArguments
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.showConfirmDialog
import com.gartemex.siyu.util.toRequestBody
import com.google.gson.JsonObject

import kotlinx.android.synthetic.main.activity_store_collections.*

import splitties.toast.toast

class StoreCollectionsActivity : TitleActivity() {

    /**
     * The adapter holds this same instance, so it must be mutated in place and never reassigned.
     */
    internal val mGoods = arrayListOf<StoreGoodsBean>()
    internal val mAdapter by lazy { StoreCollectionAdapter(mGoods) }
    /**
     * One-based page number, raised before a load-more request and lowered again when that request
     * fails or returns nothing.
     */
    internal var page = 1
    /**
     * 0 is browse mode and 1 is select mode; the header button flips between them.
     */
    private var mode = 0
    private var isLoading = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_store_collections)
        setTitle("我的收藏")
        tv_right.text = "管理"
        // Density times 4, truncated to whole pixels; a density of 2.75 gives 11.
        ViewCompat.setElevation(
            rlBottom,
            (resources.displayMetrics.density * 4).toInt().toFloat()
        )
        mRecyclerView.setHasFixedSize(true)
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mRecyclerView.adapter = mAdapter

        tv_right.setOnClickListener {
            if (isLoading) {
                toast("数据正在加载中,请稍后再试")
                return@setOnClickListener
            }
            if (mode == 0) {
                mode = 1
                tv_right.text = "完成"
                mAdapter.loadMoreModule.isEnableLoadMore = false
                rlBottom.visible()
            } else {
                mode = 0
                tv_right.text = "管理"
                mAdapter.loadMoreModule.isEnableLoadMore = true
                rlBottom.gone()
            }
            mAdapter.setSelectMode(mode == 1)
        }

        mAdapter.setOnItemChildClickListener { _, view, position ->
            val bean = mGoods[position]
            // The position indexes mGoods directly, which matches the adapter because both share
            // one list.
            if (view.id == 2131298053) {
                val intent = Intent(this, ConfirmOrderActivity::class.java)
                fillIntentArguments(intent, arrayOf("data" to bean, "type" to 1))
                startActivityForResult(intent, 0)
            }
        }
        tvDelete.setOnClickListener {
            // Selection state lives on each bean, so this collects everything ticked in select
            // mode.
            val selected = mGoods.filter { it.isSelected }
            if (selected.isNotEmpty()) showConfirmDialog(
                "确定要删除选中的${selected.size}个商品吗？", "删除"
            ) { which, _ ->
                when (which) {
                    1 -> {
                        // Ids are comma-joined; a null showId adds an empty entry, so ids a, null
                        // and c give "a,,c".
                        delete(selected, selected.joinToString(",") { it.showId ?: "" })
                    }
                }
            }
        }
        mAdapter.loadMoreModule.setOnLoadMoreListener {
            // The page advances first so getData requests the next one.
            page++
            getData()
        }

        showDialog()
        getData()
    }

    /**
     * Page 1 replaces mGoods and later pages append to it.
     */
    private fun getData() {
        isLoading = true
        Api.get().post(
            "user/userCollect/collection/goods", mapOf(
                "userId" to loginUser(),
                "pageSize" to 1000,
                "pageNo" to page
            ).toRequestBody()
        )
            .defaultScheduler()
            .subscribe(object : RespSubscriber<ArrayList<StoreGoodsBean>>(this) {
                override fun showToast(): Boolean = true

                override fun onError(code: Int, message: String?) {
                    super.onError(code, message)
                    // Only load-more failures lower the page, so a retry asks for the same page; a
                    // failed first load leaves page at 1.
                    if (page > 1) {
                        page--
                        mAdapter.loadMoreModule.loadMoreFail()
                    }
                }

                override fun onSuccess(data: ArrayList<StoreGoodsBean>, message: String?) {
                    if (page == 1) {
                        mGoods.clear()
                    }
                    // An empty response ends load-more, passing whether this was the first page.
                    if (data.isNullOrEmpty()) {
                        mAdapter.loadMoreModule.loadMoreEnd(page == 1)
                        if (page > 1) {
                            page--
                        }
                    } else {
                        mGoods.addAll(data)

                        // A first page shorter than 1000 holds everything; a later non-empty page
                        // only completes, so the next scroll asks for another page.
                        if (page == 1 && data.size < 1000) {
                            mAdapter.loadMoreModule.loadMoreEnd()
                        } else {
                            mAdapter.loadMoreModule.loadMoreComplete()
                        }
                    }
                    mAdapter.notifyDataSetChanged()
                }
            })
    }

    internal fun delete(selected: List<StoreGoodsBean>, showIds: String) {
        Api.get().delete("user/userCollect/batch", mapOf("item" to showIds)).defaultScheduler()
            .subscribe(object : RespSubscriber<JsonObject>(this) {
                override fun showToast(): Boolean = true

                override fun onError(code: Int, message: String?) {
                    super.onError(code, message)
                }

                override fun onSuccess(data: JsonObject, message: String?) {
                    toast("删除成功")
                    // Removes the bean instances captured when delete was pressed; an item ticked
                    // after that stays in the list.
                    mGoods.removeAll(selected)
                    mAdapter.notifyDataSetChanged()
                }
            })
    }

    /**
     * Loads one goods entry for the current user and opens the confirmation screen only for a
     * non-null result, with request code 1 rather than 0.
     */
    private fun getGoodInfo(id: String) {
        showDialog(cancelable = false)
        Api.get().get("user/goods/$id/${loginUser()}")
            .defaultScheduler()
            .subscribe(object : RespSubscriber<StoreGoodsBean?>(this) {
                override fun showToast(): Boolean = true

                override fun onError(code: Int, message: String?) {
                    super.onError(code, message)
                }

                override fun onSuccess(data: StoreGoodsBean?, message: String?) {
                    when {
                        data != null -> {
                            val intent = Intent(this@StoreCollectionsActivity, ConfirmOrderActivity::class.java)
                            fillIntentArguments(intent, arrayOf("data" to data))
                            startActivityForResult(intent, 1)
                        }
                    }
                }
            })
    }

    override fun onRequestFinish() {
        super.onRequestFinish()
        // Clearing the flag here lets the manage button work again once a request ends.
        isLoading = false
    }
}
