/*
 * Bottom dialog with two wheels for a year and a month that returns the choice as year, hyphen and
 * two-digit month through dialogListener at position -1. onViewCreated reads today's year and
 * month from Calendar and then calls showYearData, which lists 1900 through the current year, and
 * showMonthData, which lists the months. When the year wheel changes, the month list is rebuilt:
 * it stops at the current month for the current year and runs to 12 for any other year. mYearData
 * and mMonthData back the wheel adapters, and the confirm handler reads mYearData by wheel
 * position.
 */
package com.gartemex.siyu.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import cn.kt.baselib.fragment.BaseDialogFragment
import com.contrarywind.view.WheelView
import com.gartemex.siyu.R
import com.gartemex.siyu.ui.main.adapter.ArrayStringWheelAdapter
import java.util.Calendar

/**
 * 功能: 年月选择
 */
class SelectFilterDateDialog : BaseDialogFragment<String>() {

    private val mYearData = arrayListOf<String>()

    private val mMonthData = arrayListOf<String>()

    //当前年份
    private var mNowYear = 0

    //当前月份
    private var mNowMonth = 0


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.Dialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Full width and 236dp tall, converted to pixels; for example, density 2.0 gives 472 px.
        dialog?.window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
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
        return inflater.inflate(R.layout.dialog_select_filter_date, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both wheels are non-cyclic, so scrolling stops at the first and last entries instead of
        // wrapping.
        requireView().findViewById<WheelView>(R.id.wheelViewYear).apply {
            setCyclic(false)
        }
        requireView().findViewById<WheelView>(R.id.wheelViewMonth).apply {
            setCyclic(false)
        }
        if (arguments?.containsKey("title") == true) {
            val title = arguments?.getString("title")
            requireView().findViewById<TextView>(R.id.tvTitle).apply {
                text = title
            }
        }

        requireView().findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismissAllowingStateLoss()
        }
        requireView().findViewById<TextView>(R.id.tv_sure).setOnClickListener {
            // The year text is looked up in mYearData by wheel position, and getMonthValue
            // supplies the padded month.
            val time = "${mYearData[requireView().findViewById<WheelView>(R.id.wheelViewYear).currentItem]}-${
                getMonthValue()
            }"
            dialogListener?.onClick(-1, time)
            dismissAllowingStateLoss()
        }
        // These must be set before showYearData, which ends its list at mNowYear and selects it;
        // Calendar.MONTH counts from zero, hence the +1.
        val ca = Calendar.getInstance()
        //当前年分
        mNowYear = ca.get(Calendar.YEAR)
        //当前月份
        mNowMonth = ca.get(Calendar.MONTH) + 1
        showYearData()
        showMonthData(mNowMonth, true)
    }

    private fun showYearData() {
        // Index 0 is "1900" and the last index is the current year, so the list has mNowYear -
        // 1899 entries.
        for (year in 1900..mNowYear) {
            mYearData.add("${year}")
        }
        requireView().findViewById<WheelView>(R.id.wheelViewYear)
            .setAdapter(ArrayStringWheelAdapter(mYearData))
        requireView().findViewById<WheelView>(R.id.wheelViewYear).apply {
            currentItem = mYearData.indexOf("$mNowYear")
        }
        requireView().findViewById<WheelView>(R.id.wheelViewYear).setOnItemSelectedListener {
            // For the current year, months after mNowMonth are left out so a future month can't be
            // picked.
            if (mYearData[requireView().findViewById<WheelView>(R.id.wheelViewYear).currentItem] == "${mNowYear}") {
                //是当前年份
                showMonthData(mNowMonth, false)
            } else {
                //不是当前年份
                showMonthData(12, false)
            }
        }
    }

    /**
     * Refills the month wheel with num entries labelled with the month number and the 月 suffix.
     * With isNow the current month is selected; otherwise the selection goes back to the first
     * month, so an index from a longer list can't point past a shorter one (for example, month 11
     * selected before switching to a current year whose mNowMonth is 5).
     */
    private fun showMonthData(num: Int, isNow: Boolean) {
        // The list object is reused across year changes, so old months are cleared first.
        mMonthData.clear()
        for (month in 1..num) {
            mMonthData.add("${month}月")
        }
        requireView().findViewById<WheelView>(R.id.wheelViewMonth)
            .setAdapter(ArrayStringWheelAdapter(mMonthData))
        if (isNow) {
            //选中当前月份
            requireView().findViewById<WheelView>(R.id.wheelViewMonth).apply {
                // Because the list starts at 1, this index is mNowMonth - 1.
                currentItem = mMonthData.indexOf("${mNowMonth}月")
            }
        } else {
            if (requireView().findViewById<WheelView>(R.id.wheelViewMonth).currentItem != 0) {
                requireView().findViewById<WheelView>(R.id.wheelViewMonth).apply {
                    currentItem = 0
                }
            }
        }
    }

    private fun getMonthValue(): String {
        val view = requireView().findViewById<WheelView>(R.id.wheelViewMonth)
        // The month number is the wheel index plus one, zero-padded to two digits: index 2 gives
        // "03" and index 9 gives "10".
        return if (view.currentItem + 1 >= 10) {
            "${view.currentItem + 1}"
        } else {
            "0${view.currentItem + 1}"
        }
    }
}
