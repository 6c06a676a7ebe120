/*
 * Shows a right-side drawer with a three-column grid of filter options. The options are taken
 * from, and reported back to, a view model shared with the host activity. The dialog keeps its own
 * list mirrored from the view model's mFilters LiveData and lets users toggle entries; entries
 * with valueType 2 behave as a single-choice group. Reset and confirm hand off to the view model,
 * and confirm also closes the drawer.
 */
package com.gartemex.siyu.ui.main.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import cn.kt.baselib.fragment.BaseDialogFragment
import com.gartemex.siyu.R
import com.gartemex.siyu.ui.main.adapter.FilterGodGridAdapter
import com.gartemex.siyu.ui.main.bean.FilterBean
import com.gartemex.siyu.ui.main.viewmodel.GameGodListViewModel
import kotlinx.android.synthetic.main.dialog_side_filter.*

class SideFilterDialog : BaseDialogFragment<FilterBean>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.Dialog_Right)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.window?.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog?.window?.setGravity(Gravity.RIGHT)
        dialog?.setCanceledOnTouchOutside(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_side_filter, container, false)
    }

    // The adapter is built on this exact list, so the observer refills it in place instead of
    // replacing it.
    private val mFilterDatas = arrayListOf<FilterBean>()

    private val mAdapter by lazy { FilterGodGridAdapter(mFilterDatas) }

    // Scoped to the activity, so the host screen sees the same filter state and refresh. The
    // `activity!!` throws if first used while detached.
    private val mVM by lazy { ViewModelProvider(activity!!).get(GameGodListViewModel::class.java) }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mRecyclerView.setHasFixedSize(true)
        mRecyclerView.layoutManager = GridLayoutManager(context, 3)
        mRecyclerView.adapter = mAdapter
        mAdapter.setOnItemClickListener { adapter, view, position ->
            val item = mFilterDatas[position]
            // Items with type -1 cannot be selected; taps on them are ignored.
            if (item.type == -1) return@setOnItemClickListener
            with(item) {
                val isSelect = this.isSelected
                // Selecting a valueType 2 item first clears every other selected valueType 2 item.
                // Tapping one that is already selected just deselects it, leaving none chosen.
                if (this.valueType == 2) {
                    if (!isSelect) {
                        for (filterBean in mFilterDatas) {
                            if (filterBean.valueType == 2) {
                                if (filterBean.isSelected) {
                                    filterBean.isSelected = false
                                }
                            }
                        }

                    }
                }
                this.isSelected = !isSelect
                mAdapter.notifyDataSetChanged()
                // The view model receives the same item object after its selection flag has been
                // flipped.
                mVM.changeValue(this)
            }
        }

        tvReset.setOnClickListener {
            mVM.resetFilter()
            // The grid is redrawn after the reset so it shows the items' current state.
            mAdapter.notifyDataSetChanged()
        }

        tvSure.setOnClickListener {
            mVM.onRefresh()
            dismissAllowingStateLoss()
        }


        // Tied to the view's lifecycle, so updates stop when the view is destroyed; null values
        // are ignored.
        mVM.mFilters.observe(viewLifecycleOwner, Observer<ArrayList<FilterBean>> {
            if (it != null) {
                mFilterDatas.clear()
                mFilterDatas.addAll(it)
                mAdapter.notifyDataSetChanged()
            }
        })
    }

}
