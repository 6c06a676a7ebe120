/*
 * Shows a horizontally paged list of recommended users loaded from the server, with a page
 * counter, follow toggles and a button that moves on to the main screen. The list mGods is shared
 * by the adapter, the scroll listener that updates the counter, and the network callbacks that
 * refill it or change one user's follow state. onCreate sets up the RecyclerView, snap helper and
 * listeners before calling getData, so the adapter is attached before any data arrives. Follow
 * changes are applied locally only after the server reports success.
 */
package com.gartemex.siyu.ui.main

import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import cn.kt.baselib.activity.BaseActivity
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.log

import com.gartemex.siyu.R
import com.gartemex.siyu.bean.UserBean
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.net.StateBoolean
import com.gartemex.siyu.ui.main.adapter.GodPageAdapter
import com.gartemex.siyu.util.startActivity
import com.google.gson.JsonObject

import kotlinx.android.synthetic.main.activity_register_recommend_gods.*

class RegisterRecommendGodsActivity : BaseActivity() {

    // The adapter is given this same list, so it is cleared and refilled in place rather than
    // replaced.
    private val mGods = ArrayList<UserBean>()

    private val adapter: GodPageAdapter by lazy { GodPageAdapter(mGods) }

    // Makes each scroll settle on exactly one item; it is kept as a field so the scroll listener
    // can ask which view is snapped.
    private val pagerSnapHelper: PagerSnapHelper by lazy { PagerSnapHelper() }

    // The only way forward is tvEnter, which opens MainActivity and finishes this screen.
    override fun onBackPressed() {
        // Back navigation is disabled on this screen
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_recommend_gods)

        mRecyclerView.setHasFixedSize(true)
        mRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        mRecyclerView.adapter = adapter

        pagerSnapHelper.attachToRecyclerView(mRecyclerView)

        mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // The snapped view is only final once scrolling stops. For example, settling on
                // the third of five users gives position 2 and shows "3/5". If no view is snapped,
                // the counter is left as it was.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    pagerSnapHelper.findSnapView(mRecyclerView.layoutManager)?.apply {
                        val position = (mRecyclerView.layoutManager as LinearLayoutManager).getPosition(this)
                        tvCount.text = "${position + 1}/${mGods.size}"
                    }
                }
            }
        })

        // position indexes mGods directly, which holds because the adapter was built from that
        // list.
        adapter.setOnItemChildClickListener { adapter, view, position ->
            val user = mGods[position]
            when (view.id) {
                R.id.tvFollow -> {
                    // Tapping follow on an already-followed user sends an unfollow request; any
                    // other state sends a follow request.
                    if (user.followState == StateBoolean.YES) {
                        cancelAttentionUser(user)
                    } else {
                        attentionUser(user)
                    }
                }
            }
        }

        tvEnter.setOnClickListener {
            startActivity<MainActivity>()
            // Finishing keeps this screen off the back stack behind MainActivity.
            finish()
        }

        getData()
    }


    private fun getData() {
        Api.get().get("user/userSuperPlayer/collection/hot").defaultScheduler()
            .subscribe(object : RespSubscriber<ArrayList<UserBean>?>(this, null) {
                override fun onSuccess(data: ArrayList<UserBean>?, msg: String?) {
                    log(data)
                    // Clearing first means a repeated load replaces the list rather than appending
                    // to it. Null data leaves the list empty, and the counter then shows "0/0".
                    mGods.clear()
                    data?.apply {
                        mGods.addAll(data)
                    }
                    adapter.notifyDataSetChanged()
                    if (mGods.isNotEmpty()) {
                        // The counter is reset to the first page because the list was just
                        // replaced.
                        tvCount.text = "1/${mGods.size}"
                    } else {
                        tvCount.text = "0/0"
                    }
                }

                override fun showToast(): Boolean = true

                override fun onError(msgCode: Int, error: String?) {
                    super.onError(msgCode, error)
                }
            })
    }


    private fun attentionUser(user: UserBean) {
        showDialog()
        Api.followUser(user.userId ?: "").defaultScheduler()
            .subscribe(object : RespSubscriber<JsonObject?>(this, null) {
                override fun onSuccess(data: JsonObject?, msg: String?) {
                    // The state is set only in onSuccess, so a failed request leaves the button
                    // unchanged. All items are redrawn, even though only this one changed.
                    user.followState = StateBoolean.YES
                    adapter.notifyDataSetChanged()
                }

                override fun showToast(): Boolean = true

                override fun onError(msgCode: Int, error: String?) {
                    super.onError(msgCode, error)
                }
            })
    }


    private fun cancelAttentionUser(user: UserBean) {
        showDialog()
        Api.cancelFollowUser(user.userId ?: "").defaultScheduler()
            .subscribe(object : RespSubscriber<JsonObject?>(this, null) {
                override fun onSuccess(data: JsonObject?, msg: String?) {
                    // This mirrors attentionUser and clears the follow state once the server
                    // accepts the unfollow.
                    user.followState = StateBoolean.NO
                    adapter.notifyDataSetChanged()
                }

                override fun showToast(): Boolean = true

                override fun onError(msgCode: Int, error: String?) {
                    super.onError(msgCode, error)
                }
            })
    }
}
