/*
 * Lists lottery exchange records page by page, showing the gift image, name and count, the
 * fragment quota spent and the date. onLoadData requests a page from a LotteryViewMode scoped to
 * this fragment and sends the records of each lotteryRecordLive emission to handleListData. The
 * adapter then binds each LotteryJLBean row.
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

class MyDjFragment :
    MyBaseListFragment<HomeDynamicViewModel, ViewDataBinding, LotteryJLBean, BaseViewHolder>() {


    /**
     * Scoped to this fragment, so MyGmFragment gets its own instance and the two lists never share
     * lotteryRecordLive.
     */
    private val lotteryViewModeViewModel by lazy { ViewModelProvider(this).get(LotteryViewMode::class.java) }

    override fun isRegistorDefUIChange(): Boolean {
        return true
    }

    override fun isNeedAutoRefresh(): Boolean {
        return true
    }

    override fun onLoadData(pageIndex: Int) {

        // Passes 20 as the third argument and 1 as the last. MyGmFragment makes the same call with
        // 2 in the last position.
        lotteryViewModeViewModel.LotteryCjGmRecord(this, pageIndex, 20, 1)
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
                    .setText(item.giftName + "兑换" + "*" + item.giftNum)
                holder.getView<AppCompatTextView>(R.id.xhjw).setText("消耗" + (item.fragmentExchangeQuota?.toDouble()
                    ?.toInt()) +
                        "个" + item.giftName + "碎片"
                )


                // A missing createTime falls back to 1 millisecond, which formats as the epoch day
                // in the device time zone.
                holder.getView<AppCompatTextView>(R.id.tv_time)
                    .setText(getHomeUpdateTime2(item.createTime?.toLong() ?: 1))

            }

        }
    }

    /**
     * Creates a new SimpleDateFormat on every call, using the default locale and time zone, and
     * keeps only the year, month and day.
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
        fun newInstance(): MyDjFragment =
            MyDjFragment()
    }

}
