/*
 * Shows a monthly contribution ranking as a paged list, with a header that holds a month picker
 * and a summary for the chosen month. `startTime`/`endTime` hold the month's range and go into
 * every request. `initView` sets them to the current month, and picking a month in the dialog
 * replaces them and refreshes the list. On page 1, `request` first fetches the header summary,
 * draws it on the UI thread, and only then runs the list call.
 */
package com.gartemex.siyu.ui.mine

import android.view.View
import android.widget.TextView

import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import cn.kt.baselib.utils.format
import cn.kt.baselib.utils.optDouble

import com.gartemex.siyu.R
import com.gartemex.siyu.bean.Resp
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.ApiException
import com.gartemex.siyu.ui.base.RecyclerActivity
import com.gartemex.siyu.ui.mine.adapter.ContributionAdapter
import com.gartemex.siyu.ui.mine.bean.ContributionBean
import com.gartemex.siyu.ui.mine.dialog.SelectFilterMonthDialog
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.toRequestBody
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

import io.reactivex.Flowable

import java.util.Calendar

import okhttp3.ResponseBody

class ContributionListActivity : RecyclerActivity<ContributionBean>() {

    override val adapter: ContributionAdapter by lazy { ContributionAdapter(mDatas) }

    /**
     * Epoch-millisecond bounds of the selected month, from `getMonthDay`; both are sent with every
     * page.
     */
    private var startTime: Long = 0L
    private var endTime: Long = 0L

    /**
     * Inflated with the recycler view as parent so layout params resolve, but not attached;
     * `initView` adds it to the adapter as a header.
     */
    private val headerView: View by lazy {
        layoutInflater.inflate(
            R.layout.header_contribution_list,
            findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).findViewById<RecyclerView>(R.id.mRecyclerView),
            false
        )
    }

    override fun initView() {
        super.initView()
        setTitle("贡献榜")
        ViewCompat.setElevation(titleLayout, (1 * resources.displayMetrics.density).toInt().toFloat())

        adapter.addHeaderView(headerView)
        // Keeps the header, and so the month picker, visible when the list is empty.
        adapter.headerWithEmptyEnable = true

        headerView.findViewById<TextView>(R.id.tvCalender).setOnClickListener {
            SelectFilterMonthDialog().apply {
                setDialogListener { action, data ->
                    if (action == 1 && data != null) {
                        val year = Calendar.getInstance().get(Calendar.YEAR)
                        val currentYear = data.first
                        val month = data.second
                        headerView.findViewById<TextView>(R.id.tvTime).text = buildString {
                            // The year prefix appears only for a year other than the current one,
                            // so a current-year pick shows just "3月".
                            if (currentYear != year) {
                                append(currentYear).append("年")
                            }
                            append(month).append("月")
                        }
                        // The dialog's one-based month becomes Calendar's zero-based month here:
                        // month 3 becomes 2.
                        val days = getMonthDay(year = currentYear, month = month - 1)
                        startTime = days.first
                        endTime = days.second
                        onRefresh()
                    }
                }
            }.show(supportFragmentManager, "time")
        }

        // Runs at the end of `initView`, so by default the list covers the current month.
        val currentTime = getCurrent()
        startTime = currentTime.first
        endTime = currentTime.second
    }

    private fun getCurrent(): Pair<Long, Long> {
        val calendar = Calendar.getInstance()
        return getMonthDay(
            year = calendar.get(Calendar.YEAR),
            month = calendar.get(Calendar.MONTH)
        )
    }

    /**
     * Takes a zero-based Calendar month and returns the start of its first day and 23:59:59 of its
     * last day, in the device's time zone.
     */
    internal fun getMonthDay(year: Int, month: Int): Pair<Long, Long> {
        //当前月第一天
        val calendar = Calendar.getInstance().apply {
            set(Calendar.YEAR, year)
            set(Calendar.MONTH, month)
            set(Calendar.DAY_OF_MONTH, 1)
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
        }
        val start = calendar.timeInMillis

        //当前月最后一天
        val end = calendar.apply {
            // Going forward one month and back one day reaches the last day whatever the month's
            // length: February 1 goes to March 1, then back to February 28 or 29. December rolls
            // into next year's January 1 and back to December 31.
            add(Calendar.MONTH, 1)
            add(Calendar.DAY_OF_MONTH, -1)
            set(Calendar.HOUR_OF_DAY, 23)
            set(Calendar.MINUTE, 59)
            set(Calendar.SECOND, 59)
        }.timeInMillis

        return start to end
    }

    override fun request(): Flowable<ResponseBody> {
        // The same query is sent to both the header and list endpoints.
        val query = mapOf(
            "userId" to loginUser(),
            "startTime" to startTime,
            "endTime" to endTime,
            "pageNo" to page,
            "pageSize" to 10
        )
        val listRequest = Api.get().post("play/home/ranking/collection", query.toRequestBody())

        if (page == 1) {
            //请求头部 并合并
            val topRequest = Api.get().post("play/home/ranking", query.toRequestBody())
                .flatMap {
                    // `use` closes the response body once it has been parsed.
                    val resp = it.use { body ->
                        Gson().fromJson<Resp<JsonObject>>(
                            body.charStream(),
                            object : TypeToken<Resp<JsonObject>>() {}.type
                        )
                    }
                    // `flatMap` may run off the main thread, so the header update is posted to the
                    // UI thread. If `data` is null, the header is left as it was.
                    if (resp.isSuccess()) {
                        resp.data?.apply {
                            runOnUiThread {
                                refreshTopUI(this)
                            }
                        }
                    } else {
                        // A failed header call ends the chain with this error, so the list is not
                        // requested.
                        return@flatMap Flowable.error<ResponseBody>(ApiException(resp.code, resp.msg))
                    }
                    listRequest
                }
            return topRequest
        }

        return listRequest
    }

    override fun afterRequest() {
        super.afterRequest()
        if (mDatas.isEmpty()) {
            setEmptyView("当前月份没有贡献用户哦~", data = R.layout.view_empty_layout_small)
        }
    }

    internal fun refreshTopUI(data: JsonObject) {
        // Each value is read with `optDouble` and shown through `format()`.
        val profitTotal = data.optDouble("profitTotal") //总金额
        val rankingNumber = data.optDouble("rankingNumber") //榜单人数
        val rate = data.optDouble("rate") //超过比例

        headerView.findViewById<TextView>(R.id.tvTotal).text = profitTotal.format()
        headerView.findViewById<TextView>(R.id.tvPeopleCount).text = "(共${rankingNumber.format()}人)"
        headerView.findViewById<TextView>(R.id.tvExceedInfo).text = "当月收益超过${rate.format()}%的大神"
    }

}
