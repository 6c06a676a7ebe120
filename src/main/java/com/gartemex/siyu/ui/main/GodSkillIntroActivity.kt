/*
 * Shows one player's skill page: it reads uid and skillId from the launching intent, fetches the
 * skill details, then appends a list of recommended players. Every row lives in mData as a
 * GodSkillIntroBean, and GodSkillIntroAdapter draws it in a two-column grid. The first row is the
 * header bean (type 1), an optional evaluation row (type 2) may follow, and then a section row
 * (type 3) and one row per recommended player. getInterestUsers is only called from getData's
 * success callback, so recommendations always land after the header rows. A scroll listener fades
 * the title bar in as the header scrolls away.
 */
package com.gartemex.siyu.ui.main

import android.app.Activity
import android.graphics.Color
import android.os.Bundle

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.kt.baselib.activity.BaseActivity
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.format
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.visible

import com.gartemex.siyu.R
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.ui.im.session.SessionHelper
import com.gartemex.siyu.ui.main.adapter.GodSkillIntroAdapter
import com.gartemex.siyu.ui.main.bean.GodSkillIntroBean
import com.gartemex.siyu.ui.main.bean.SkillIntroBean
import com.gartemex.siyu.ui.main.dialog.UserShareDialog
import com.gartemex.siyu.util.getColorArgb
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.startActivity
import com.gartemex.siyu.util.startActivityForResult
import com.gartemex.siyu.util.tintDrawable

import kotlinx.android.synthetic.main.activity_god_skill_intro.*

import splitties.toast.toast

class GodSkillIntroActivity : BaseActivity() {

    /**
     * Null until getData succeeds; the share and order click handlers return early while it is
     * null.
     */
    var mGodSkillInfo: GodSkillIntroBean? = null

    /**
     * Backing list handed to the adapter, so every change here must be followed by a notify call.
     */
    val mData = arrayListOf<GodSkillIntroBean>()
    /**
     * Last blend ratio applied to the title bar, kept in 0..1, so repeated scroll events with the
     * same ratio skip the redraw.
     */
    private var mRate = 0f

    val mAdapter by lazy { GodSkillIntroAdapter(mData) }
    /**
     * The four entries are passed to Color.argb in index order, so they are blended as alpha, red,
     * green, blue.
     */
    private val mWhiteColorArgb: IntArray by lazy { getColorArgb(0xFFFFFFFF.toInt()) }
    private val mBlackColorArgb: IntArray by lazy { getColorArgb(0xFF333333.toInt()) }
    /**
     * A missing extra becomes an empty string, which is still sent to both requests.
     */
    private val uid by lazy { intent.getStringExtra("uid") ?: "" }
    private val skillId by lazy { intent.getStringExtra("skillId") ?: "" }

    /**
     * First set from the intent extra in onCreate, then replaced by the imCode in the detail
     * response; ivChat opens the chat session with whatever value it holds.
     */
    var imCode: String = ""

    companion object {
        /**
         * Each launch helper puts the same three extras; imCode defaults to empty.
         */
        fun start(context: Activity, uid: String, skillId: String, imCode: String = "") {
            context.startActivity<GodSkillIntroActivity>(
                "uid" to uid,
                "skillId" to skillId,
                "imCode" to imCode
            )
        }

        fun start(fragment: Fragment, uid: String, skillId: String, imCode: String = "") {
            fragment.startActivity<GodSkillIntroActivity>(
                "uid" to uid,
                "skillId" to skillId,
                "imCode" to imCode
            )
        }

        fun startActivity(activity: FragmentActivity, uid: String, skillId: String, imCode: String = "") {
            activity.startActivity<GodSkillIntroActivity>(
                "uid" to uid,
                "skillId" to skillId,
                "imCode" to imCode
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_god_skill_intro)

        // titleBar(rlTitle) lets the title bar sit under the transparent status bar, and dark font
        // suits the light background it ends with.
        immersionBar.transparentStatusBar()
            .statusBarDarkFont(true)
            .titleBar(rlTitle)
            .init()

        tvBack.setOnClickListener { onBackPressed() }
        tvMore.setOnClickListener {
            // Sharing does nothing until the detail request has filled mGodSkillInfo.
            val user = mGodSkillInfo?.user ?: return@setOnClickListener
            UserShareDialog().apply {
                arguments = bundleOf("data" to user, "type" to 1)
            }.show(supportFragmentManager, "share")
        }
        mRecyclerView.setHasFixedSize(true)
        mRecyclerView.layoutManager = GridLayoutManager(this, 2)
        mRecyclerView.adapter = mAdapter

        // Blend the title bar from transparent/white icons to an opaque bar with dark icons while the header scrolls away
        mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManger = recyclerView.layoutManager as GridLayoutManager
                val firstItem = layoutManger.findFirstVisibleItemPosition()
                // Only runs while the header row is the first visible item; once it scrolls fully
                // off, the last ratio stays in place.
                if (firstItem == 0) {
                    val firstPosView = layoutManger.findViewByPosition(firstItem)
                    var top = firstPosView?.top ?: 0
                    top *= -1
                    // The header's scroll offset is divided by 100dp in pixels and doubled, so the
                    // fade completes over 50dp. With density 2, the divisor is 200, so 50px
                    // scrolled gives 0.5 and 100px or more is clamped to 1.
                    var rate = top.toFloat() / (resources.displayMetrics.density * 100).toInt() * 2F
                    if (rate >= 1) rate = 1f

                    if (mRate != rate) {
                        mRate = rate
                        // Weight of the white end of the blend, so rate 0 gives white and rate 1
                        // gives the dark color.
                        val rand = 1 - rate
                        val argb = Color.argb((mWhiteColorArgb[0] * rand + mBlackColorArgb[0] * rate).toInt(),
                            (mWhiteColorArgb[1] * rand + mBlackColorArgb[1] * rate).toInt(),
                            (mWhiteColorArgb[2] * rand + mBlackColorArgb[2] * rate).toInt(),
                            (mWhiteColorArgb[3] * rand + mBlackColorArgb[3] * rate).toInt())
                        tvTitle.setTextColor(argb)

                        // Near the top, the white icons are restored; past 0.2, the current icons
                        // are tinted with the same blended color as the title.
                        if (mRate < 0.2F) {
                            tvBack.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_back_white, 0, 0, 0)
                            tvMore.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_more_white, 0)
                        } else {
                            tintDrawable(tvBack.compoundDrawables[0], argb)
                            tintDrawable(tvMore.compoundDrawables[2], argb)
                        }

                        // Background stays white while its alpha rises from 0 to 255 with the
                        // ratio, e.g. 127 at rate 0.5.
                        val colors = Color.argb(
                            (0 * rand + 0xFF * rate).toInt(), 0xFF, 0xFF, 0xFF)
                        rlTitle.setBackgroundColor(colors)
                    }
                }
            }
        })

        // Only the all-comments button is handled; it opens the evaluation list with this page's
        // uid and skillId.
        mAdapter.setOnItemChildClickListener { _, view, position ->
            val item = mData[position]
            when (view.id) {
                R.id.tvAllComment -> {
                    val skill = item.skill ?: return@setOnItemChildClickListener
                    startActivity<GodEvaluateListActivity>("data" to skill,
                        "uid" to uid, "id" to skillId)
                }
            }
        }

        mAdapter.setOnItemClickListener { _, _, position ->
            val item = mData[position]
            when (item.type) {
                0 -> {
                    // Rows of type 0 reopen this page for that player and close the current one,
                    // so the back stack does not grow.
                    GodSkillIntroActivity.start(this@GodSkillIntroActivity, item.user?.userId ?: "", item.skill?.skillId
                                                                                                         ?: "",
                        item.user?.imCode ?: "")
                    finish()
                }
            }
        }

        ivChat.setOnClickListener {
            SessionHelper.startP2PSession(this, imCode)
        }

        tvOrder.setOnClickListener {
            val data = mGodSkillInfo ?: return@setOnClickListener

            // Ordering one's own skill is refused with a toast.
            if (data.user?.userId == loginUser()) {
                toast("不能向自己下单")
                return@setOnClickListener
            }

            // Passes the whole loaded bean, including user, skill and attributes, to the order
            // screen.
            startActivityForResult<ConfirmPlayOrderActivity>(
                0,
                "data" to mGodSkillInfo
            )
        }

        // Starts fully transparent to match the initial ratio of 0.
        rlTitle.setBackgroundColor(0)

        // Gives the chat button a code before the detail response arrives.
        if (intent.hasExtra("imCode")) {
            imCode = intent.getStringExtra("imCode") ?: ""
        }

        flLoading.visible()
        getData()
    }

    private fun getData() {
        // userId is the logged-in viewer and playUserId the player being shown.
        Api.get().get("play/userSkill/info",
            mapOf("userId" to loginUser(), "playUserId" to uid, "skillId" to skillId))
            .defaultScheduler()
            .subscribeWith(object : RespSubscriber<SkillIntroBean>(this) {
                override fun onSuccess(data: SkillIntroBean?, what: String?) {
                    // On null data, nothing is added and the bottom bar is not made visible.
                    data ?: return

                    flBottom.visible()

                    mGodSkillInfo = GodSkillIntroBean(1).apply {
                        user = data.userInfoVo
                        skill = data.skillVo
                        attributeVos = data.attributeVos
                        followersState = data.followersState
                        userId = uid
                    }
                    imCode = data.userInfoVo?.imCode ?: ""

                    mData.add(mGodSkillInfo!!)

                    // Button label is the formatted price, then the charging type's value.
                    tvOrder.text = "${format(data.skillVo?.money)}币/${data.skillVo?.chargingType?.value}　下单"

                    // The evaluation row is added only when the response has a latest evaluation.
                    data.newEvaluateVo?.apply {
                        mData.add(GodSkillIntroBean(2).apply {
                            evaluateBean = data.newEvaluateVo
                            skill = data.skillVo
                        })
                    }

                    mRecyclerView.adapter?.notifyDataSetChanged()

                    // Chained here so recommended players are appended after the header rows.
                    getInterestUsers()
                }

                override fun showToast(): Boolean {
                    return true
                }

                override fun onError(type: Int, msg: String?) {
                    super.onError(type, msg)
                }
            })
    }


    internal fun getInterestUsers() {
        val userId = loginUser()
        Api.get().get("play/userSkill/topPlayer",
            mapOf("userId" to userId, "playUserId" to uid, "skillId" to skillId))
            .defaultScheduler()
            .subscribeWith(object : RespSubscriber<ArrayList<SkillIntroBean>?>(this) {
                override fun onSuccess(data: ArrayList<SkillIntroBean>?, what: String?) {
                    data ?: return

                    var start = mData.size
                    // The section row is added only when at least one player comes back, so an
                    // empty result adds no rows.
                    if (data.isNotEmpty()) {
                        mData.add(GodSkillIntroBean(3))
                        mData.addAll(data.map {
                            GodSkillIntroBean().apply {
                                user = it.userInfoVo
                                skill = it.skillVo
                            }
                        })

                        mAdapter.notifyDataSetChanged()
                    }
                }

                override fun showToast(): Boolean {
                    return true
                }

                override fun onError(type: Int, msg: String?) {
                    super.onError(type, msg)
                }
            })
    }

    /**
     * Hides the loading overlay that onCreate shows before the first request.
     */
    override fun onRequestFinish() {
        super.onRequestFinish()

        flLoading.gone()
    }
}
