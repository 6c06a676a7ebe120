/*
 * Shows a bottom sheet with two cyclic wheels of hourly labels for the start and end of the
 * accepted time range, using the activity-scoped GodAcceptSettingVM. getData fills times and gives
 * both wheels adapters over that same list. The mSetting observer moves each wheel to the index of
 * the saved label. The sure button reads the labels at the wheels' current positions, passes them
 * to updateSetting, and dismisses in its callback.
 */
package com.gartemex.siyu.ui.mine.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import cn.kt.baselib.fragment.BaseDialogFragment
import com.gartemex.siyu.R
import com.gartemex.siyu.ui.main.adapter.ArrayStringWheelAdapter
import com.gartemex.siyu.ui.mine.bean.GodOrderSettingBean
import com.gartemex.siyu.ui.mine.view_model.GodAcceptSettingVM
import kotlinx.android.synthetic.main.dialog_select_god_service_time.*

class SelectGodServiceTimeDialog : BaseDialogFragment<String>() {

    private val times = arrayListOf<String>()
    private val mViewModel: GodAcceptSettingVM by lazy {
        ViewModelProvider(activity!!).get(GodAcceptSettingVM::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.Dialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // 236 dp tall in pixels, e.g. 708 px at density 3.0.
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            (236 * context!!.resources.displayMetrics.density).toInt()
        )
        dialog?.window?.setGravity(Gravity.BOTTOM)
        dialog?.setCanceledOnTouchOutside(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_select_god_service_time, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        wvStartTime.setCyclic(true)
        wvEndTime.setCyclic(true)

        tv_cancel.setOnClickListener {
            dismissAllowingStateLoss()
        }

        tv_sure.setOnClickListener {
            updateAcceptTime()
        }

        mViewModel.mSetting.observe(viewLifecycleOwner, Observer<GodOrderSettingBean> {
            if (it != null) {
                // Lookup is by exact string, so saved values must use the same "HH:00" form as
                // times to match an entry.
                val startIndex = times.indexOf(it.agreeInScopeStart)
                val endIndex = times.indexOf(it.agreeInScopeEnd)
                wvStartTime.currentItem = startIndex
                wvEndTime.currentItem = endIndex
            }
        })

        // Fills times before the observer first runs, since that happens only once the view
        // lifecycle is started.
        getData()
    }

    private fun getData() {
        for (i in 0..23) {
            // Yields 24 labels from "00:00" to "23:00"; e.g. i = 7 gives "07:00".
            times.add(String.format("%02d:00", i))
        }

        wvStartTime.adapter = ArrayStringWheelAdapter(times)

        wvEndTime.adapter = ArrayStringWheelAdapter(times)
    }

    private fun updateAcceptTime() {
        // currentItem is used as a direct index into times, which both wheels share.
        val startTime = times[wvStartTime.currentItem]
        val endTime = times[wvEndTime.currentItem]
        showPD("更新中...")
        mViewModel.updateSetting(
            this,
            startTime = startTime,
            endTime = endTime
        ) {
            dismissAllowingStateLoss()
        }
    }
}
