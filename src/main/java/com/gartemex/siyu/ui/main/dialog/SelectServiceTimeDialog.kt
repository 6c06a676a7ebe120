/*
 * Shows a bottom-sheet picker with three wheels (day, hour, minute) and returns either an
 * immediate choice or a chosen time. Chosen times fall in 15-minute steps over today and the next
 * two days. The day list is built once. The hour and minute lists are rebuilt whenever the day or
 * hour wheel crosses into or out of the "today" and "现在" positions. For today, getCurrent limits
 * the choices to the next quarter hour or later, and puts "现在" first in the hour wheel. On
 * confirm, the wheel indices are looked up in the shared lists mDays, realDays, hours and minutes,
 * so those lists must stay in step with what the wheels show.
 */
package com.gartemex.siyu.ui.main.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cn.kt.baselib.fragment.BaseDialogFragment
import cn.kt.baselib.utils.invisible
import cn.kt.baselib.utils.parserTime
import cn.kt.baselib.utils.toTime
import cn.kt.baselib.utils.visible
import com.contrarywind.listener.OnItemSelectedListener
import com.contrarywind.view.WheelView
import com.gartemex.siyu.R
import com.gartemex.siyu.ui.main.adapter.ArrayStringWheelAdapter
import kotlinx.android.synthetic.main.dialog_select_service_time.*
import java.util.Calendar

class SelectServiceTimeDialog : BaseDialogFragment<Pair<String, Long>>() {

    /**
     * getHour and getMinutes clear and refill these same list objects rather than creating new
     * ones, and the confirm handler indexes them, so they always hold the most recently built hour
     * and minute options.
     */
    private var hours: ArrayList<String> = arrayListOf()
    private var minutes: ArrayList<String> = arrayListOf()
    private var mDays: ArrayList<String> = arrayListOf()
    /**
     * Runs parallel to mDays: the same index gives the display label and its "yyyy-MM-dd" date.
     */
    private var realDays: ArrayList<String> = arrayListOf()
    /**
     * The previous selections let the listeners rebuild the wheels only when the selection crosses
     * the index 0 boundary, not on every scroll.
     */
    private var oldDaySelectIdx = 0
    private var oldHourSelectIdx = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.Dialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog?.window?.setGravity(Gravity.BOTTOM)
        dialog?.setCanceledOnTouchOutside(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_select_service_time, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = arguments
        wvDay.setOnItemSelectedListener(object : OnItemSelectedListener {
            override fun onItemSelected(index: Int) {
                // Going back to today restores the limited hour list with "现在" at the top
                // (selected), and hides the minute wheel.
                if (index == 0) {
                    if (oldDaySelectIdx != 0) {
                        wvMinute.invisible()
                        getCurrent()
                        oldHourSelectIdx = 0
                    }
                } else {
                    // Leaving today for a later day shows the full 00–23 hours and all four
                    // quarters.
                    if (oldDaySelectIdx == 0) {
                        wvHour.setAdapter(ArrayStringWheelAdapter(getHour()))
                        wvMinute.setAdapter(ArrayStringWheelAdapter(getMinutes()))
                        wvMinute.visible()
                        wvHour.currentItem = 0
                        wvMinute.currentItem = 0
                    }
                }
                oldDaySelectIdx = index
            }
        })
        wvHour.setOnItemSelectedListener(object : OnItemSelectedListener {
            override fun onItemSelected(index: Int) {
                // On today, index 0 is "现在", which has no minutes, so the minute wheel is hidden
                // and emptied.
                if (index == 0 && wvDay.currentItem == 0) {
                    if (oldHourSelectIdx != 0) {
                        wvMinute.invisible()
                        wvMinute.setAdapter(ArrayStringWheelAdapter(arrayListOf()))
                    }
                } else if (index == 1 && wvDay.currentItem == 0) {
                    wvMinute.visible()
                    if (oldHourSelectIdx != 1) {
                        getCurrent(1)
                    }
                } else {
                    wvMinute.visible()
                    // Any later hour, or any hour on a later day, allows all four quarters; the
                    // list is rebuilt only when coming from index 0 or 1, where it was limited or
                    // empty.
                    if (oldHourSelectIdx == 0 || oldHourSelectIdx == 1) {
                        wvMinute.setAdapter(ArrayStringWheelAdapter(getMinutes()))
                        wvMinute.currentItem = 0
                    }
                }

                oldHourSelectIdx = index
            }
        })
        wvDay.isCyclic = false
        wvHour.isCyclic = false
        wvMinute.isCyclic = false
        wvDay.setAdapter(ArrayStringWheelAdapter(getDays()))
        wvDay.currentItem = 0
        wvMinute.invisible()
        getCurrent()
        tv_sure.setOnClickListener {
            val day = wvDay.currentItem
            val hour = wvHour.currentItem
            // Today plus "现在" yields the label with 0L. Otherwise the display text uses the day
            // label, while realTime, built from the calendar date, is parsed into a Long.
            val result = if (day == 0 && hour == 0) {
                Pair("现在", 0L)
            } else {
                val min = wvMinute.currentItem
                val time = "${mDays[day]} ${hours[hour]}:${minutes[min]}"
                val realTime = "${realDays[day]} ${hours[hour]}:${minutes[min]}"
                Pair(time, realTime.parserTime("yyyy-MM-dd HH:mm"))
            }
            dialogListener?.onClick(0, result)
            dismissAllowingStateLoss()
        }

    }

    private fun getCurrent(type: Int = 0) {
        val calendar = Calendar.getInstance()
        val hour = calendar.get(Calendar.HOUR_OF_DAY)
        // At 14:07 the minute rounds to 15, giving hours "现在",14..23 and minutes 15,30,45. At
        // 14:50 it rounds to 60, so curHour becomes 15 and min % 60 = 0 allows all quarters.
        calendar.get(Calendar.MINUTE).let {
            // round up to the next quarter hour
            val min = if (it % 15 != 0) {
                ((it / 15) + 1) * 15
            } else {
                it
            }
            val curHour = hour + (min / 60)
            wvHour.setAdapter(ArrayStringWheelAdapter(getHour(curHour).apply { add(0, "现在") }))
            wvMinute.setAdapter(ArrayStringWheelAdapter(getMinutes(min % 60)))
            wvHour.currentItem = type
            wvMinute.currentItem = 0
        }
    }

    private fun getDays(): ArrayList<String> {
        mDays.clear()
        realDays.clear()
        val cal = Calendar.getInstance()
        mDays.add("今天")
        realDays.add(cal.timeInMillis.toTime("yyyy-MM-dd"))
        for ((p, item) in arrayOf("明天", "后天").withIndex()) {
            // Each pass moves the calendar forward one day, so the two labels get tomorrow's and
            // the day after's dates.
            cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) + 1)
            val time = cal.timeInMillis
            mDays.add(item)
            realDays.add(time.toTime("yyyy-MM-dd"))
        }
        return mDays
    }

    /**
     * Produces zero-padded hours from the given hour through 23; for example, 21 gives
     * "21","22","23".
     */
    private fun getHour(hour: Int = 0): ArrayList<String> {
        hours.clear()
        (hour..23).forEach {
            hours.add(String.format("%02d", it))
        }
        return hours
    }

    /**
     * Keeps only quarters at or after the given minute; for example, 30 gives "30","45", and 0
     * gives all four.
     */
    private fun getMinutes(minute: Int = 0): ArrayList<String> {
        minutes.clear()
        for (i in 0..3) {
            val mim = i * 15
            if (mim >= minute) {
                minutes.add(String.format("%02d", i * 15))
            }
        }
        return minutes
    }

    override fun onDestroyView() {
        // Removes the listeners before the view is torn down, so no selection callback touches the
        // wheels after that.
        wvDay.setOnItemSelectedListener(null)
        wvHour.setOnItemSelectedListener(null)
        wvMinute.setOnItemSelectedListener(null)
        super.onDestroyView()
    }
}
