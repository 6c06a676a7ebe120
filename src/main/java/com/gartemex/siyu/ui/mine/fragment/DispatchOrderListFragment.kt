/*
 * Shows a paged list of dispatch orders from "play/arrange/collection", with pull-to-refresh,
 * load-more and a tip banner that counts new orders pushed as NIM custom notifications.
 * onFirstVisibleToUser does the one-time setup: it registers the notification observer, wires the
 * adapter and refresh listeners, and starts the first load. Refresh, load-more and a tap on the
 * banner all lead to getData, which reads the shared page counter and fills mDatas. onDestroy
 * unregisters the observer.
 */
package com.gartemex.siyu.ui.mine.fragment

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cn.kt.baselib.activity.BaseActivity
import cn.kt.baselib.fragment.BaseFragment
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.log
import cn.kt.baselib.utils.visible
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.gartemex.siyu.R
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.net.StateBoolean
import com.gartemex.siyu.ui.mine.adapter.GodDispatchOrderAdapter
import com.gartemex.siyu.ui.mine.bean.DispatchOrderBean
import com.gartemex.siyu.util.checkLoadMoreModule
import com.gartemex.siyu.util.enterRoom
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.toRequestBody
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.msg.MsgServiceObserve
import com.netease.nimlib.sdk.msg.model.CustomNotification
import kotlinx.android.synthetic.main.framgent_rob_dispatch_order_list.*
import org.json.JSONObject

class DispatchOrderListFragment : BaseFragment(){

    /**
     * One-based page counter. loadMore raises it before requesting, and getData lowers it again
     * when a later page comes back empty or fails, so it tracks the last page actually loaded.
     */
    private var page = 1
    private val mDatas = ArrayList<DispatchOrderBean>()
    /**
     * The adapter wraps the same mDatas list that getData changes, so changes appear only after
     * notifyDataSetChanged.
     */
    private val mAdapter:GodDispatchOrderAdapter by lazy {
        GodDispatchOrderAdapter(mDatas)
    }

    /**
     * Number of NEW_SEND_ORDER notifications since the last page-1 load.
     */
    private var count:Int = 0

    override fun contentViewId(): Int {
        return R.layout.framgent_rob_dispatch_order_list
    }

    override fun onFirstVisibleToUser() {
        // Registers the observer; onDestroy makes the same call with false to remove it.
        systemMessageObserver.observeCustomNotification(observer, true)
        mRecyclerView.setHasFixedSize(true)
        mRecyclerView.layoutManager = LinearLayoutManager(context)
        mRecyclerView.adapter = mAdapter

        mAdapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                i: Int
            ) {
                val item = mDatas[i]
                // Child clicks on items whose state is StateBoolean.NO are ignored.
                if(item.state==StateBoolean.NO){
                    return
                }
                when(view.id){
                    R.id.tvGoto->{
                        // A null fmId is passed on as an empty string.
                        enterRoom(activity as BaseActivity, item.fmId?:"", 1)
                    }
                }
            }
        })

        tvTips.setOnClickListener {
            onRefresh()
        }

        mSwipeRefreshLayout.setOnRefreshListener {
            onRefresh()
        }

        mAdapter.loadMoreModule.setOnLoadMoreListener {
            loadMore()
        }

        // The first load is posted to the swipe layout's queue, so the spinner and request start
        // after setup returns.
        mSwipeRefreshLayout.post {
            mSwipeRefreshLayout.isRefreshing = true
            getData()
        }
    }



    private fun getData(){
        Api.get().post("play/arrange/collection", mapOf(
            "userId" to loginUser(this),
            "pageNo" to page,
            "pageSize" to 10
        ).toRequestBody())
            .defaultScheduler()
            .subscribe(object : RespSubscriber<ArrayList<DispatchOrderBean>>(this) {
                override fun showToast() = true;
                override fun onSuccess(t: ArrayList<DispatchOrderBean>?, msg: String?) {
                    val datas = t

                    // A page-1 result replaces the list and also hides the banner and resets its
                    // count.
                    if (page == 1) {
                        mDatas.clear()
                        count = 0
                        tvTips.gone()
                    }

                    // An empty result ends load-more with loadMoreEnd(false).
                    if (datas.isNullOrEmpty()) {
                        mAdapter.notifyDataSetChanged()
                        mAdapter.checkLoadMoreModule {
                            it.loadMoreEnd(false)
                        }
                        // For example, if loading page 3 returns nothing, page goes back to 2, so
                        // the next load-more asks for page 3 again.
                        if (page > 1) {
                            page--
                        }
                    } else {
                        mDatas.addAll(datas)
                        mAdapter.notifyDataSetChanged()
                        mAdapter.checkLoadMoreModule {
                            // Here 10 is the page size sent in the request. A first page of, say,
                            // 7 rows means nothing more to fetch, so loading ends with the footer
                            // hidden. Otherwise loading more stays possible.
                            if (page == 1 && mDatas.size < 10) {
                                it.loadMoreEnd(true)//不显示footview
                            } else {
                                it.loadMoreComplete()
                            }
                        }
                    }
                    // The empty view is rebuilt after every successful response.
                    setEmptyView()
                }

                override fun onError(code: Int, msg: String?) {
                    super.onError(code, msg)
                    // A failure on a later page reverts page and marks load-more as failed. A
                    // page-1 failure leaves the list as it was.
                    if (page > 1) {
                        page--
                        mAdapter.loadMoreModule.loadMoreFail()
                    }
                }
            })

    }

    private fun setEmptyView(){
       val emptyView =  layoutInflater.inflate(
            R.layout.view_empty_layout,
            mRecyclerView,
            false
        )

        emptyView.findViewById<TextView>(R.id.tvContent)?.text = "订单空空如也~"
        mAdapter.setEmptyView(emptyView)
    }

    private fun onRefresh() {
        page = 1
        getData()

    }

    private fun loadMore() {
        page++
        getData()
    }

    override fun onRequestFinish() {
        super.onRequestFinish()
        // Stops the spinner started by the first load or by a pull to refresh.
        mSwipeRefreshLayout.isRefreshing = false
    }

    /**
     * The same service instance is used both to register and to unregister the observer.
     */
    private val systemMessageObserver by lazy {
        NIMClient.getService(MsgServiceObserve::class.java)
    }

    /**
     * Built once so the same observer object is passed to registration and removal.
     */
    private val observer by lazy {
        object :Observer<CustomNotification>{
            override fun onEvent(customNotification: CustomNotification) {
                this@DispatchOrderListFragment.log("-----observer-systemMessage->${customNotification.content}")
                try{
                    val jsonObject = JSONObject(customNotification.content)
                    val code = jsonObject.optString("code")
                    // Only NEW_SEND_ORDER raises count, but any notification whose content parses
                    // as JSON shows the banner with the current count, e.g. "有最新2单更新！" after two
                    // new orders.
                    if(code == "NEW_SEND_ORDER"){
                        count += 1
                    }
                    tvTips.text = "有最新${count}单更新！"
                    tvTips.visible()
                }
                catch (e :Exception){
                    // malformed notification content is ignored
                }

            }
        }
    }

    override fun onDestroy() {
        // The observer is removed before the fragment is torn down.
        systemMessageObserver.observeCustomNotification(observer, false)
        super.onDestroy()
    }

}
