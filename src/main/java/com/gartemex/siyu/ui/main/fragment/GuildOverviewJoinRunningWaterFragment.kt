/*
 * Shows a paged list of union bill rows, each giving a date, a jewel amount and a currency amount.
 * The base list fragment calls onLoadData with a page index, which asks the view model for that
 * page and passes each mUnionBillBeanLive emission to handleListData. The adapter built in
 * getRecycleViewAdapter binds each UnionBillBean into item_unin_liushui_item_new.
 */
package com.gartemex.siyu.ui.main.fragment

import android.annotation.SuppressLint
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Observer
import cn.kt.baselib.fragment.MyBaseListFragment
import cn.kt.baselib.utils.format
import cn.kt.baselib.utils.toTime
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.bean.UnionBillBean
import com.gartemex.siyu.ui.im.session.view_model.UserInfoViewMode

class GuildOverviewJoinRunningWaterFragment :
    MyBaseListFragment<UserInfoViewMode, ViewDataBinding, UnionBillBean, BaseViewHolder>() {
    override fun isShareVM(): Boolean {
        return true
    }

    override fun isRegistorDefUIChange(): Boolean {
        return true
    }

    override fun isNeedAutoRefresh(): Boolean {
        return true
    }

    override fun onLoadData(pageIndex: Int) {

        viewModel.guildFlow(pageIndex)
        // Observed with viewLifecycleOwner, so updates stop once this fragment's view is
        // destroyed. A null emission is still forwarded as null rather than dropped.
        viewModel.mUnionBillBeanLive.observe(viewLifecycleOwner, Observer {
            if (it == null) {
                handleListData(null)
            } else {
                handleListData(it.toMutableList())
            }
        })

    }

    override fun getRecycleViewAdapter(): BaseQuickAdapter<UnionBillBean, BaseViewHolder> {

        return object : BaseQuickAdapter<UnionBillBean, BaseViewHolder>(R.layout.item_unin_liushui_item_new) {
            @SuppressLint("SetTextI18n")
            override fun convert(holder: BaseViewHolder, item: UnionBillBean) {
                // A null createTime, jewel or currency sets null text on the matching TextView, so
                // any of the three fields can appear blank in a row.
                holder.getView<TextView>(R.id.time).text = item.createTime?.toTime("yyyy-MM-dd")
                holder.getView<TextView>(R.id.stream_diamond).text =
                    item.jewel?.format("##")

                holder.getView<TextView>(R.id.stream_currency).text =
                    item.currency?.format("##")
            }

        }
    }


    override fun canLoadMore(): Boolean {
        return true
    }

    override fun canRefresh(): Boolean {
        return true
    }

    companion object {
        fun newInstance(): GuildOverviewJoinRunningWaterFragment =
            GuildOverviewJoinRunningWaterFragment()
    }
}
