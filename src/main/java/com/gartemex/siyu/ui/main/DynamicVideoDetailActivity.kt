/*
 * Shows a vertically paged feed of video posts. It starts from the post passed in the intent and
 * adds more posts each time the user pulls to load more. mDynamics is the shared list behind the
 * FragmentStateAdapter, and each page becomes a DynamicVideoDetailFragment built from its entry
 * plus the intent's type and clickType. Loading more sends the ids already held to the nextVideo
 * endpoint, appends the reply and notifies the adapter of the inserted range; onRequestFinish then
 * ends the load-more state. A local SWITCH_ROOM_SOUND broadcast goes out with switch true in
 * onCreate and false in onDestroy, and a delete_dynamic broadcast closes the screen.
 */
package com.gartemex.siyu.ui.main

import com.google.gson.JsonElement
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import cn.kt.baselib.activity.BaseActivity
import cn.kt.baselib.utils.defaultScheduler
import com.gartemex.siyu.R
import com.gartemex.siyu.bean.UserBean
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.DynamicPraiseType
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.net.StateBoolean
import com.gartemex.siyu.ui.main.bean.DynamicBean
import com.gartemex.siyu.ui.main.dialog.DynamicShareDialog
import com.gartemex.siyu.ui.main.fragment.DynamicVideoDetailFragment
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.obBroadcast
import com.gartemex.siyu.util.sendLocalBroadcast
import com.gartemex.siyu.util.toRequestBody
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import io.reactivex.Flowable
import okhttp3.ResponseBody

class DynamicVideoDetailActivity : BaseActivity() {

    private var isLoading = false
    private var mRecyclerView: RecyclerView? = null
    /**
     * The non-null cast throws if the "data" extra is missing or is not a DynamicBean; it is first
     * read when onCreate seeds mDynamics.
     */
    private val dataSource by lazy { intent.getSerializableExtra("data") as DynamicBean }
    /**
     * Backs the adapter, so its size is the page count and an index here equals a ViewPager2
     * position. Entries are appended by getData and changed in place by onActivityResult and the
     * like and follow handlers.
     */
    val mDynamics = arrayListOf<DynamicBean>()


    /**
     * Falls back to an empty string when the extra is absent, and is passed both to every page
     * fragment and to the nextVideo request.
     */
    private val type by lazy { intent.getStringExtra("type") ?: "" }

    private val adapter by lazy {
        object : FragmentStateAdapter(this) {
            override fun getItemCount(): Int {
                return mDynamics.size
            }

            override fun createFragment(position: Int): Fragment {
                val p = if (position > mDynamics.size) {
                    mDynamics.size
                } else
                    position
                val data = mDynamics[p]

                // Every page gets its own bean plus the same type and clickType taken from the
                // intent.
                return DynamicVideoDetailFragment.instance(data, type, clickType)
            }
        }
    }

    /**
     * Is -1 when the intent carries no "clickType" extra.
     */
    private val clickType: Int by lazy { intent.getIntExtra("clickType", -1) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dynamic_video_detail)

        immersionBar.titleBar(findViewById<RelativeLayout>(R.id.rlTitle)).init()
        findViewById<TextView>(R.id.tv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_more).setOnClickListener {
            // Shares whichever post is on screen, because currentItem indexes mDynamics directly.
            val p = findViewById<ViewPager2>(R.id.mViewPager).currentItem
            val data = mDynamics[p]
            showShareDialog(data)
        }
        // Any delete_dynamic broadcast closes this screen, whichever post was deleted.
        obBroadcast("com.gartemex.siyu.action.delete_dynamic") { _, intent ->
            when (intent?.action) {
                "com.gartemex.siyu.action.delete_dynamic" ->
                    finish()
            }
        }
        // Seeds the list before the adapter is attached, so the pager opens with exactly one page.
        mDynamics.add(dataSource)
        findViewById<ViewPager2>(R.id.mViewPager).orientation = ViewPager2.ORIENTATION_VERTICAL
        findViewById<ViewPager2>(R.id.mViewPager).adapter = adapter
        // Pull-to-refresh is off, so the only gesture left is load-more, which calls getData.
        findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout).setEnableRefresh(false)
        findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout).setOnLoadMoreListener {
            getData()

        }
        // ViewPager2 holds its pages in an inner RecyclerView child, found here to turn off the
        // overscroll effect; it stays null if no such child exists.
        mRecyclerView = findViewById<ViewPager2>(R.id.mViewPager).children.find {
            it is RecyclerView
        } as RecyclerView?
        mRecyclerView?.overScrollMode = View.OVER_SCROLL_NEVER
        sendLocalBroadcast(
            "com.gartemex.siyu.action.SWITCH_ROOM_SOUND",
            bundleOf("switch" to true)
        )
    }

    /**
     * Sent as pageNo in every nextVideo request.
     */
    private var page = 1
    private fun getNext(): Flowable<ResponseBody> {
        val ids = mutableListOf<String>()
        mDynamics.forEach {
            // Null ids become empty strings and the filter then drops them, so ids a, null, b are
            // sent as "a,b".
            ids.add(it.id ?: "")
        }
        val str = ids.filter {
            it.isNotEmpty()
        }.joinToString(",")

        return Api.get().post(
            "blog/blogInfo/nextVideo", mapOf(
                "userId" to loginUser(),
                "type" to type,
                "ids" to str,
                "pageNo" to page,
                "pageSize" to 10
            ).toRequestBody()
        )
    }

    /**
     * 加载更多视频动态
     */
    private fun getData() {
        isLoading = true
        // The old size is captured before the request so the insert notice starts at the old end:
        // with 1 post and 10 returned, it becomes notifyItemRangeInserted(1, 10).
        val size = mDynamics.size
        getNext().defaultScheduler().subscribe(object : RespSubscriber<ArrayList<DynamicBean>>(this@DynamicVideoDetailActivity, null) {
            override fun onSuccess(result: ArrayList<DynamicBean>?, message: String?) {
                (result as? ArrayList<DynamicBean>)?.let {
                    mDynamics.addAll(it)
                    adapter.notifyItemRangeInserted(size, it.size)
                }

            }

            // Returns false, while the like and follow subscribers return true.
            override fun showToast() = false

        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Handles only request code 2 with RESULT_OK. The returned user's followersState is copied
        // to every post by that user, and a full refresh is used because several pages may change.
        if (resultCode == Activity.RESULT_OK && requestCode == 2) {
            val user = data?.getSerializableExtra("data") as? UserBean
            if (user != null) {
                mDynamics.forEach {
                    if (it.userId == user.userId) {
                        it.focus = user.followersState
                    }
                }
                adapter.notifyDataSetChanged()
            }
        }
    }

    override fun onStart() {
        super.onStart()

    }

    /**
     * 喜欢动态
     */
    private fun likeDynamic(
        view: View, dynamicBean: DynamicBean, position: Int
    ) {
        showDialog(socketTimeOut = false)
        Api.blogPraise(dynamicBean.id ?: "", dynamicBean.id ?: "", DynamicPraiseType.BLOG)
            .defaultScheduler().subscribe(object :
                RespSubscriber<JsonElement>(this@DynamicVideoDetailActivity, null) {
                override fun onSuccess(result: JsonElement?, message: String?) {
                    // Toggles the like locally once the server call succeeds, treating a null
                    // count as 0 and never going below 0: give YES with 5 likes becomes NO with 4,
                    // and give NO with 0 becomes YES with 1.
                    var giveNum = dynamicBean.giveNum ?: 0
                    if (dynamicBean.give == StateBoolean.YES) {
                        dynamicBean.give = StateBoolean.NO
                        if (giveNum > 0) giveNum -= 1
                    } else {
                        giveNum += 1
                        dynamicBean.give = StateBoolean.YES
                    }
                    // The count text is set only when the view is a TextView, but its selected
                    // state always mirrors give.
                    if (view is TextView) {
                        view.text = giveNum.toString()
                    }
                    dynamicBean.giveNum = giveNum
                    view.isSelected = dynamicBean.give == StateBoolean.YES

                }

                override fun showToast(): Boolean {
                    return true
                }

            })
    }

    /**
     * 关注用户
     */
    private fun attentionUser(view: View, dynamic: DynamicBean) {
        showDialog(socketTimeOut = false)
        Api.followUser(dynamic.userId ?: "").defaultScheduler()
            .subscribe(object : RespSubscriber<JsonElement>(this@DynamicVideoDetailActivity, null) {
                override fun onSuccess(result: JsonElement?, message: String?) {
                    // Following only sets focus to YES and hides the button; this path has no
                    // unfollow.
                    dynamic.focus = StateBoolean.YES
                    view.visibility = View.GONE
                }

                override fun showToast(): Boolean {
                    return true
                }

            })
    }

    private fun showShareDialog(dynamicBean: DynamicBean) {
        val dialog = DynamicShareDialog()
        // The dialog receives the post through its arguments under the key "data".
        dialog.arguments = bundleOf("data" to dynamicBean)
        dialog.show(supportFragmentManager, "share")
    }

    /**
     * Clears isLoading and tells SmartRefreshLayout to end its load-more state after a request
     * completes.
     */
    override fun onRequestFinish() {
        super.onRequestFinish()
        isLoading = false
        findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout).finishLoadMore()
    }

    override fun onDestroy() {
        // The RecyclerView reference is dropped and the switch false broadcast is sent before the
        // base class tears down.
        mRecyclerView = null
        sendLocalBroadcast(
            "com.gartemex.siyu.action.SWITCH_ROOM_SOUND",
            bundleOf("switch" to false)
        )
        super.onDestroy()
    }

}
