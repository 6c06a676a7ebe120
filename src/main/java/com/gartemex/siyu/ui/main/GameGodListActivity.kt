/*
 * Shows a pageable list of users offering the skill passed in the launch intent, with a filter bar
 * for sort order, gender, price order and a side filter dialog. The sort and gender headers share
 * one dropdown panel (flFilterContent) whose RecyclerView is backed by a single list that is
 * refilled with whichever option set was opened; currentTag records which header owns the panel.
 * Choices are forwarded to GameGodListViewModel, which publishes pages through mUsers and request
 * status through mAction. initRequestBean must run before the first onRefresh, and pull-to-refresh
 * and load-more disable each other until onRequestFinish re-enables both.
 */
package com.gartemex.siyu.ui.main

import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.visible

import com.gartemex.siyu.R
import com.gartemex.siyu.bean.UserBean
import com.gartemex.siyu.ui.main.adapter.FilterTextAdapter
import com.gartemex.siyu.ui.main.adapter.GodListAdapter
import com.gartemex.siyu.ui.main.bean.FilterBean
import com.gartemex.siyu.ui.main.dialog.SideFilterDialog
import com.gartemex.siyu.ui.main.viewmodel.GameGodListViewModel
import com.gartemex.siyu.ui.mine.bean.SkillBean
import com.gartemex.siyu.util.getColorRes
import com.gartemex.siyu.util.tintDrawable

import kotlinx.android.synthetic.main.activity_game_god_list.*

import splitties.toast.createToast

class GameGodListActivity : TitleActivity() {

    /**
     * A missing "data" extra, or one that is not a SkillBean, makes this cast throw on first
     * access in onCreate.
     */
    private val skillBean by lazy {
        intent.getSerializableExtra("data") as SkillBean
    }

    /**
     * Type 1 marks these as sort options; the click handler sends their id to sortChange.
     */
    private val mSortDatas by lazy {
        listOf(
            FilterBean("INTELLIGENCE", 1, "智能排序"),
            FilterBean("NEW_PLAY", 1, "萌新大神"),
            FilterBean("SCORE_MAX", 1, "接单最多"),
            FilterBean("SCORE_MAX", 1, "评分最多")
        )
    }
    /**
     * Type 2 marks these as gender options, whose id goes to genderChange.
     */
    private val mGenderDatas by lazy {
        listOf(
            FilterBean("", 2, "不限性别"),
            FilterBean("MALE", 2, "只看男生"),
            FilterBean("FEMALE", 2, "只看女生")
        )
    }
    /**
     * Backs the shared dropdown; holds either the sort or the gender options, swapped in by
     * showSortFilter and showGenderFilter.
     */
    private val mFilterDatas = arrayListOf<FilterBean>()
    private val mFilterAdapter by lazy {
        FilterTextAdapter(mFilterDatas)
    }
    private val mGodDatas = arrayListOf<UserBean>()
    private val mAdapter by lazy {
        GodListAdapter(mGodDatas)
    }

    /**
     * -1 means the panel is closed, 0 that sort opened it and 1 that gender opened it;
     * closeFilterView reads it to clear the right header's selected state.
     */
    private var currentTag = -1
    private var sortBean: FilterBean? = null
    private var genderBean: FilterBean? = null

    /**
     * Empty until price is first tapped, then alternates between "DESC" and "ASC".
     */
    private var mPriceSort = ""

    private val mViewModel by lazy {
        ViewModelProvider(this).get(GameGodListViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_game_god_list)
        setTitle(skillBean.name)

        mRecyclerView.setHasFixedSize(true)
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mRecyclerView.adapter = mAdapter
        rvFilter.setHasFixedSize(true)
        rvFilter.layoutManager = LinearLayoutManager(this)
        rvFilter.adapter = mFilterAdapter

        // Load-more is switched off while refreshing so the two requests cannot overlap;
        // onRequestFinish turns it back on.
        mSwipeRefreshLayout.setOnRefreshListener {
            mAdapter.loadMoreModule.isEnableLoadMore = false
            mViewModel.onRefresh()
        }
        tv_left.setOnClickListener {
            onBackPressed()
        }

        // While the panel is open, a tap on any header only closes it and does not switch to
        // another filter.
        flSort.setOnClickListener {
            if (flFilterContent.visibility == View.VISIBLE) {
                closeFilterView()
            } else {
                showSortFilter()
            }
        }
        flGender.setOnClickListener {
            if (flFilterContent.visibility == View.VISIBLE) {
                closeFilterView()
            } else {
                showGenderFilter()
            }
        }
        flPrice.setOnClickListener {
            if (flFilterContent.visibility == View.VISIBLE) {
                closeFilterView()
            } else {
                tvPrice.setTextColor(getColorRes(R.color.colorAccent))
                // Tracing the cycle: "" becomes "DESC" with the down arrow, "DESC" becomes "ASC"
                // with the up arrow, and "ASC" returns to "DESC" with the down arrow.
                var imgRes = R.mipmap.ic_arrow_down_up_down
                if (mPriceSort.isEmpty()) {
                    mPriceSort = "DESC"
                } else if (mPriceSort == "ASC") {
                    mPriceSort = "DESC"
                } else {
                    mPriceSort = "ASC"
                    imgRes = R.mipmap.ic_arrow_down_up_up
                }
                tvPrice.setCompoundDrawablesWithIntrinsicBounds(0, 0, imgRes, 0)
                mViewModel.priceSort(mPriceSort)
            }
        }
        flFilter.setOnClickListener {
            if (flFilterContent.visibility == View.VISIBLE) {
                closeFilterView()
            } else {
                val sideFilterDialog = SideFilterDialog()
                sideFilterDialog.setDialogListener { _, _ ->

                }
                sideFilterDialog.show(supportFragmentManager, "sf")
            }
        }
        flFilterContent.setOnClickListener {
            closeFilterView()
        }

        // Only the list now in the panel is cleared of selection, so the sort and gender options
        // each keep their own selected entry between openings.
        mFilterAdapter.setOnItemClickListener { _, _, position ->
            val filterBean = mFilterDatas[position]
            mFilterDatas.forEach {
                if (it.isSelected) {
                    it.isSelected = false
                }
            }
            filterBean.isSelected = true
            // The option's type, not currentTag, decides which header and which view model call
            // are updated.
            if (filterBean.type == 1) {
                sortBean = filterBean
                tvSort.text = filterBean.value
                tvSort.setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
                tvSort.changeTint()
                mViewModel.sortChange(filterBean.id)
            }
            if (filterBean.type == 2) {
                genderBean = filterBean
                tvGender.text = filterBean.value
                tvGender.setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
                tvGender.changeTint()
                mViewModel.genderChange(filterBean.id)
            }
            closeFilterView()
        }

        mAdapter.setOnItemClickListener { _, _, position ->
            val item = mGodDatas[position]
            GodSkillIntroActivity.start(
                this,
                item.userId ?: "",
                skillBean.showId ?: "",
                item.imCode ?: ""
            )
        }

        // Swipe refresh is disabled during load-more for the same reason refresh disables
        // load-more.
        mAdapter.loadMoreModule.setOnLoadMoreListener {
            mSwipeRefreshLayout.isEnabled = false
            mViewModel.loadMore()
        }

        mViewModel.mAction.observe(this@GameGodListActivity, Observer {
            when (it.action) {
                // request finished
                4 -> {
                    onRequestFinish()
                }
                // request failed
                5 -> {
                    createToast(this@GameGodListActivity, it.message.toString(), Toast.LENGTH_SHORT).show()
                }
                else -> {
                }
            }
        })

        mViewModel.mUsers.observe(this@GameGodListActivity, Observer {
            // Page 1 is a fresh result, so earlier rows are dropped; later pages are appended.
            if (it.page == 1) {
                mGodDatas.clear()
            }
            if (!it.list.isNullOrEmpty()) {
                mGodDatas.addAll(it.list)
            }
            mAdapter.notifyDataSetChanged()
            // A page with fewer than 10 rows, including a null list, ends paging; for example 7
            // rows calls loadMoreEnd, while 10 rows allows another load.
            if ((it.list?.size ?: 0) < 10) {
                mAdapter.loadMoreModule.loadMoreEnd()
            } else {
                mAdapter.loadMoreModule.loadMoreComplete()
            }
            // The empty view is driven by the accumulated list, so an empty later page does not
            // show it.
            if (mGodDatas.isEmpty()) {
                flEmpty.visible()
                tvEmpty.text = "还没有相关大神～"
            } else {
                flEmpty.gone()
            }
        })
        // Initial empty text; replaced by the observer above once a response leaves the list
        // empty.
        tvEmpty.text = "还没有相关数据"

        // The request must be initialised with the skill id before the first refresh uses it.
        mViewModel.initRequestBean(skillBean.showId ?: "")
        // Posting defers the spinner and first load until the layout has been attached.
        mSwipeRefreshLayout.post {
            mSwipeRefreshLayout.isRefreshing = true
            mViewModel.onRefresh()
        }
    }

    /**
     * Highlights the sort header and fills the shared panel with the sort options; the accent tint
     * is reapplied only after a sort choice has been made.
     */
    private fun showSortFilter() {
        currentTag = 0
        tvSort.isSelected = true
        flFilterContent.visible()
        if (sortBean != null) {
            tvSort.changeTint()
        }
        mFilterDatas.clear()
        mFilterDatas.addAll(mSortDatas)
        mFilterAdapter.notifyDataSetChanged()
    }

    private fun showGenderFilter() {
        currentTag = 1
        tvGender.isSelected = true
        flFilterContent.visible()
        if (genderBean != null) {
            tvGender.changeTint()
        }
        mFilterDatas.clear()
        mFilterDatas.addAll(mGenderDatas)
        mFilterAdapter.notifyDataSetChanged()
    }

    /**
     * compoundDrawables is ordered left, top, right, bottom, so index 2 is the arrow on the right.
     */
    private fun TextView.changeTint() {
        val clearDrawable = compoundDrawables[2] //2 右边
        tintDrawable(clearDrawable, getColorRes(R.color.colorAccent))
    }

    /**
     * Clears the highlight only on the header that opened the panel, then resets currentTag to -1.
     */
    private fun closeFilterView() {
        if (currentTag == 0) {
            tvSort.isSelected = false
        }
        if (currentTag == 1) {
            tvGender.isSelected = false
        }
        currentTag = -1
        flFilterContent.gone()
    }

    /**
     * Called for action 4, after both refresh and load-more, so it re-enables both controls and
     * stops the spinner.
     */
    override fun onRequestFinish() {
        super.onRequestFinish()
        mSwipeRefreshLayout.isRefreshing = false
        mSwipeRefreshLayout.isEnabled = true
        mAdapter.loadMoreModule.isEnableLoadMore = true
    }

    /**
     * Back first closes an open filter panel; only a second press leaves the screen.
     */
    override fun onBackPressed() {
        if (flFilterContent.visibility == View.VISIBLE) {
            closeFilterView()
        } else {
            super.onBackPressed()
        }
    }

}
