/*
 * Shows a refreshable, pageable list of lottery records fetched through LotteryViewMode. Each
 * onLoadData call asks the view model for one page of 20 and observes its lotteryJlLive result.
 * Each emitted list, or null, goes to the base class's handleListData. The adapter binds each
 * record's image, its createTime as a yyyy-MM-dd date, and a line listing its gifts.
 */
package com.gartemex.siyu.ui.main.fragment

import androidx.appcompat.widget.AppCompatTextView
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.ViewModelProvider
import cn.kt.baselib.fragment.MyBaseListFragment
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.ui.main.viewmodel.HomeDynamicViewModel
import com.gartemex.siyu.ui.mine.bean.LotteryLuckyBean
import com.gartemex.siyu.ui.mine.view_model.LotteryViewMode
import com.facebook.drawee.view.SimpleDraweeView
import java.text.SimpleDateFormat
import java.util.Date

class MyHjFragment :
    MyBaseListFragment<HomeDynamicViewModel, ViewDataBinding, LotteryLuckyBean, BaseViewHolder>() {


    /**
     * Rows use item_gift_dj_list_item, and convert runs for each bound record.
     */
    override fun getRecycleViewAdapter(): BaseQuickAdapter<LotteryLuckyBean, BaseViewHolder> {
        return object : BaseQuickAdapter<LotteryLuckyBean, BaseViewHolder>(
            R.layout.item_gift_dj_list_item
        ) {
            override fun convert(holder: BaseViewHolder, item: LotteryLuckyBean) {
                holder.getView<SimpleDraweeView>(R.id.imag_head).setImageURI(item.giftShowImg)
                // createTime is read as milliseconds since the epoch and formatted by
                // getHomeUpdateTime2 in the device's default time zone.
                holder.getView<AppCompatTextView>(R.id.tv_Uptime).setText(
                    getHomeUpdateTime2(
                        item.createTime!!.toLong()
                    )
                )
                // When giftInfo is null, tv_content is not set at all. Otherwise each entry
                // becomes name, x, count and two spaces, so gifts Rose/3 and Ring/1 give "Rosex3
                // Ringx1  ".
                item.giftInfo?.let { giftInfo ->
                    var sb: StringBuffer = StringBuffer()
                    giftInfo.forEach {
                        sb.append("${it.giftName}x${it.giftNum}  ")
                    }
                    holder.setText(R.id.tv_content, sb.toString())
                }

            }

        }
    }

    val REQUEST_CODE_UPDATA = 100
    /**
     * Created on first use and scoped to this fragment, so it lives as long as the fragment's
     * ViewModelStore.
     */
    private val lotteryViewModeViewModel: LotteryViewMode by lazy {
        ViewModelProvider(this).get(LotteryViewMode::class.java)
    }
    
    override fun onLoadData(currentPage: Int) {

        lotteryViewModeViewModel.loadLotteryCjRcord(this, currentPage, 20, 0)

        // A null emission is forwarded as null; otherwise the list is copied into a mutable list
        // for handleListData.
        lotteryViewModeViewModel.lotteryJlLive.observe(viewLifecycleOwner!!, { lotteryJlLive ->
            if (lotteryJlLive == null) {
                handleListData(null)
            } else {
                handleListData(lotteryJlLive.toMutableList())
            }
        })
    }

    override fun canRefresh(): Boolean {
        return true
    }

    override fun canLoadMore(): Boolean {
        return true
    }

    override fun isNeedAutoRefresh(): Boolean {
        return true
    }

    override fun isRegistorDefUIChange(): Boolean {
        return true
    }

    /**
     * A new formatter is built per call, so a value of 0 becomes 1970-01-01 in zones at or ahead
     * of UTC and 1969-12-31 west of it.
     */
    fun getHomeUpdateTime2(millisecond: Long): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        return sdf.format(Date(millisecond))
    }

    companion object {
        fun newInstance(): MyHjFragment {
            return MyHjFragment()
        }
    }
}
