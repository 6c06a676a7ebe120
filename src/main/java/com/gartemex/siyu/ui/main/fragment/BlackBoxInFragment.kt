/*
 * Shows a paged list of black-list entries from a shared view model and opens a detail dialog when
 * an entry is tapped. onLoadData asks the view model for a page, and the list LiveData feeds the
 * result into the base class through handleListData. The adapter binds date, code and name for
 * each row. A tap requests the detail by fid, and the detail LiveData either shows BlackBOxDialog
 * or a toast. The boolean overrides switch on paging, pull-to-refresh, auto refresh, the shared
 * view model and the default UI-change handling.
 */
package com.gartemex.siyu.ui.main.fragment

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Observer
import cn.kt.baselib.fragment.MyBaseListFragment
import cn.kt.baselib.utils.toTime
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.bean.BlackListBean
import com.gartemex.siyu.dialog.BlackBOxDialog
import com.gartemex.siyu.dialog.base.MyBaseLDialog
import com.gartemex.siyu.ui.im.session.view_model.UserInfoViewMode
import com.gartemex.siyu.util.dp2px
import com.example.liv_common_renyu.itemdecoratio.VerticalItemDecoration

/**
 * The base list fragment is typed to UserInfoViewMode for data, BlackListBean for rows and
 * BaseViewHolder for binding.
 */
class BlackBoxInFragment : MyBaseListFragment<UserInfoViewMode, ViewDataBinding, BlackListBean, BaseViewHolder>() {



    companion object {
        fun newInstance(): BlackBoxInFragment {
            return BlackBoxInFragment()
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // Row spacing is 10 dp, converted to pixels by dp2px.
        setRyDecoration(VerticalItemDecoration(10.dp2px))
    }

    override fun onLoadData(pageIndex: Int) {
        // The page number goes straight to the view model, and the rows come back through
        // mBlackListBeanLive.
        viewModel.getBkackList(pageIndex)
        viewModel.mBlackListBeanLive.observe(viewLifecycleOwner, Observer {
            // A null result is passed on as null so the base class can handle an empty or failed
            // page; otherwise the data is copied into a mutable list.
            if(it==null){
                handleListData(null)
            }else {
                handleListData(it.toMutableList())
            }
        })
    }

    override fun getRecycleViewAdapter(): BaseQuickAdapter<BlackListBean, BaseViewHolder> {
        var adapter: BaseQuickAdapter<BlackListBean, BaseViewHolder> =
                object : BaseQuickAdapter<BlackListBean, BaseViewHolder>(
                        com.gartemex.siyu.R.layout.item_blackbox_list_item
                ) {

                    override fun convert(holder: BaseViewHolder, item: BlackListBean) {
                        val i = holder.adapterPosition % 2
                        // A null createTime leaves the text null, so the date cell shows nothing;
                        // otherwise the date is formatted as year-month-day.
                        holder.getView<TextView>(com.gartemex.siyu.R.id.time).text =
                                item.createTime?.toTime("yyyy-MM-dd")
                        holder.getView<TextView>(com.gartemex.siyu.R.id.black_id).text=item.userCode.toString()?:"--"
                        // A null nickname is shown as "--".
                        holder.getView<TextView>(com.gartemex.siyu.R.id.black_name).text=item.nickName?:"--"
                         // Every row gets the same background color, whatever its position.
                         holder.getView<ConstraintLayout>(com.gartemex.siyu.R.id.temp_bgm).background=
                                 resources.getDrawable(com.gartemex.siyu.R.color.color_FF3A3D4D,null)
                    }

                }

        adapter!!.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(baseAdapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // The tapped position indexes the adapter's own data list.
                val mData = (adapter.data[position] as BlackListBean)
                // A detail request is only sent when the entry has a fid; without one, a toast is
                // shown instead.
                if(mData?.fid!=null){
                    mData?.fid?.let {
                        viewModel.getBkackDetail(it)
                    }
                }else{
                    activity?.let {
                        Toast.makeText(it.applicationContext, "没有获取到详情数据", Toast.LENGTH_SHORT).show()
                    }
                }
                // Each non-null detail opens a dialog centered on screen. It is 66% of the width
                // and 42% of the height, and a touch outside closes it.
                viewModel.mBlackListDetailBeanLive.observe(viewLifecycleOwner, Observer {
                    if (it != null) {
                       var dialog= BlackBOxDialog.init(
                            this@BlackBoxInFragment.childFragmentManager,it)
                        dialog?.setAnimStyle(com.gartemex.siyu.R.style.LDialogScaleAnimation)
                                ?.setCancelableOutside(true)
                                ?.setWidthScale(0.66f)
                                ?.setHeightScale(0.42f)
                                ?.setGravity(Gravity.CENTER)
                                ?.setOnclickLitener(object : BlackBOxDialog.BlackBOxDialogClickInterface {

                                    override fun onClickBt(dialog: MyBaseLDialog<*>) {
                                    }

                                    // The back button only closes the dialog; the other two
                                    // callbacks do nothing.
                                    override fun onClickBack(dialog: MyBaseLDialog<*>) {
                                        dialog.dismiss()
                                    }

                                    override fun onClickXc(dialog: MyBaseLDialog<*>, isCheck: Boolean) {

                                    }
                                })
                                ?.show()

                    } else {
                        // A null detail shows the same toast as a missing fid.
                        activity?.let { activity ->
                            Toast.makeText(activity.applicationContext, "没有获取到详情数据", Toast.LENGTH_SHORT).show()
                        }
                    }

                })
            }

        })



        return adapter

    }

    /**
     * Paging, refresh and auto refresh are all enabled for this list.
     */
    override fun canLoadMore(): Boolean {
        return true
    }

    override fun canRefresh(): Boolean {
        return true
    }

    override fun isNeedAutoRefresh(): Boolean {
       return true
    }

    /**
     * Returning true makes the fragment use the shared view model.
     */
    override fun isShareVM(): Boolean {
     return true
    }

    override fun isRegistorDefUIChange(): Boolean {
       return true
    }
}
