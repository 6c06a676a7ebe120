/*
 * Lists diamond-paid lottery records page by page, showing the gift image, name times count,
 * diamonds spent and date. onLoadData asks this fragment's own LotteryViewMode for a page and
 * passes the records of each lotteryRecordLive emission to handleListData. The adapter binds each
 * LotteryJLBean into the same row layout that MyDjFragment uses.
 */
package com.gartemex.siyu.ui.main.fragment

import android.annotation.SuppressLint
import androidx.appcompat.widget.AppCompatTextView
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import cn.kt.baselib.fragment.MyBaseListFragment
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.ui.main.viewmodel.HomeDynamicViewModel
import com.gartemex.siyu.ui.mine.bean.LotteryJLBean
import com.gartemex.siyu.ui.mine.view_model.LotteryViewMode
import com.facebook.drawee.view.SimpleDraweeView
import java.text.SimpleDateFormat
import java.util.Date

class MyGmFragment :
    MyBaseListFragment<HomeDynamicViewModel, ViewDataBinding, LotteryJLBean, BaseViewHolder>() {


    /**
     * Created per fragment through ViewModelProvider(this), so this list's LiveData stays separate
     * from the one in MyDjFragment.
     */
    private val lotteryViewModeViewModel by lazy { ViewModelProvider(this).get(LotteryViewMode::class.java) }
    val REQUEST_CODE_UPDATA = 100

    override fun isRegistorDefUIChange(): Boolean {
        return true
    }

    override fun isNeedAutoRefresh(): Boolean {
        return true
    }

    override fun onLoadData(pageIndex: Int) {
        // The same call as in MyDjFragment, except that the last argument is 2 instead of 1. The
        // page size argument is 20.
        lotteryViewModeViewModel.LotteryCjGmRecord(this, pageIndex, 20, 2)
        // Bound to viewLifecycleOwner, so rows stop arriving once the view is destroyed. A null
        // emission reaches handleListData as null.
        lotteryViewModeViewModel.lotteryRecordLive.observe(viewLifecycleOwner, Observer {
            if (it == null) {
                handleListData(null)
            } else {
                handleListData(it.records?.toMutableList())
            }
        })

    }

    override fun getRecycleViewAdapter(): BaseQuickAdapter<LotteryJLBean, BaseViewHolder> {

        return object :
            BaseQuickAdapter<LotteryJLBean, BaseViewHolder>(R.layout.item_gift_dj_record_list_item) {
            @SuppressLint("SetTextI18n")
            override fun convert(holder: BaseViewHolder, item: LotteryJLBean) {
                holder.getView<SimpleDraweeView>(R.id.imag_head).setImageURI(item.showImg)
                holder.getView<AppCompatTextView>(R.id.tv_title)
                    .setText(item.giftName + "*" + item.giftNum)
                // Only jewelExchangeQuota is shown here, truncated by toInt, so 12.7 becomes 12. A
                // null quota appears in the text as null.
                holder.getView<AppCompatTextView>(R.id.xhjw).setText("消耗" + (item.jewelExchangeQuota?.toDouble()
                    ?.toInt()) +
                        "个钻石"
                )


                // With no createTime, the value 1 is formatted instead, giving the epoch day in
                // local time.
                holder.getView<AppCompatTextView>(R.id.tv_time)
                    .setText(getHomeUpdateTime2(item.createTime?.toLong() ?: 1))

            }

        }
    }

    /**
     * Formats the milliseconds as year-month-day with a new SimpleDateFormat each call, in the
     * default time zone.
     */
    fun getHomeUpdateTime2(millisecond: Long): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        return sdf.format(Date(millisecond))
    }

    override fun canLoadMore(): Boolean {
        return true
    }

    override fun canRefresh(): Boolean {
        return true
    }

    companion object {
        fun newInstance(): MyGmFragment =
            MyGmFragment()
    }

}
