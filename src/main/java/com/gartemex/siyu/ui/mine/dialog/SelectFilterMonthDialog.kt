/*
 * Lets the user pick a year and a month on two bottom-anchored wheels and reports them as
 * integers. getData fills mYears and months with labels that carry a unit suffix and binds them to
 * the wheels when the view is created. On confirm, the selected labels have that suffix stripped,
 * are parsed to Int and are sent to dialogListener with code 1 as a Pair of year and month; cancel
 * only dismisses.
 */
package com.gartemex.siyu.ui.mine.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import cn.kt.baselib.fragment.BaseDialogFragment
import cn.kt.baselib.utils.toTime
import com.contrarywind.view.WheelView
import com.gartemex.siyu.R
import com.gartemex.siyu.ui.main.adapter.ArrayStringWheelAdapter

class SelectFilterMonthDialog : BaseDialogFragment<Pair<Int, Int>>() {


    /**
     * Kept as fields because the confirm handler reads them by wheel index after getData has
     * filled them.
     */
    private val mYears = ArrayList<String>()
    private val months = ArrayList<String>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME,R.style.Dialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Height is 236 dp in pixels, e.g. 708 px at density 3.0.
        dialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, (236 * context!!.resources.displayMetrics.density).toInt())
        dialog?.window?.setGravity(Gravity.BOTTOM)
        dialog?.setCanceledOnTouchOutside(true)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_select_filter_month, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<WheelView>(R.id.wvYear).isCyclic = false
        requireView().findViewById<WheelView>(R.id.wvMonth).isCyclic = false
        requireView().findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismissAllowingStateLoss()
        }
        requireView().findViewById<TextView>(R.id.tv_sure).setOnClickListener {
            // Stripping the suffix leaves only the number, so the label for 2021 parses to 2021.
            val year = mYears[requireView().findViewById<WheelView>(R.id.wvYear).currentItem].replace("年","")
            val month = months[requireView().findViewById<WheelView>(R.id.wvMonth).currentItem].replace("月","")
            // The Pair holds the year first and then the month, which is in 1..12.
            dialogListener?.onClick(1, Pair(year.toInt(), month.toInt()))
            dismissAllowingStateLoss()
        }
        // Runs before the user can press confirm, so both lists are filled by the time the handler
        // indexes them.
        getData()
    }

    private fun getData() {
        // The upper bound of the year range is the current time formatted with the yyyy pattern
        // and parsed to Int.
        val current_year =  toTime(System.currentTimeMillis(), "yyyy").toInt()
        // years offered run from 2020 up to the current year
        mYears.clear()
        // In 2024 this yields five labels, 2020 through 2024, with index 0 holding 2020.
        for (year in 2020..current_year){
            mYears.add("${year}年")
        }
        requireView().findViewById<WheelView>(R.id.wvYear).adapter = ArrayStringWheelAdapter(mYears)

        months.clear()
        // Twelve labels, where wheel index i holds month i + 1.
        for (month in 1..12){
            months.add("${month}月")
        }
        requireView().findViewById<WheelView>(R.id.wvMonth).adapter = ArrayStringWheelAdapter(months)
    }

}
