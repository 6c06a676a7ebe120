/*
 * Time helpers: one turns a millisecond span into a Chinese day, hour, minute and second string,
 * the other counts the seconds left until the end of the current Monday-based week.
 */
package com.gartemex.siyu.util

import java.util.Calendar
import java.util.Date

object MyTimeUtil {
    //将毫秒格式化为天/小时/分/秒
    fun formatTime(ms: Long): String {
        val ss = 1000
        val mi = ss * 60
        val hh = mi * 60
        val dd = hh * 24
        val day = ms / dd
        val hour = (ms - day * dd) / hh
        val minute = (ms - day * dd - hour * hh) / mi
        val second = (ms - day * dd - hour * hh - minute * mi) / ss
        // Zero units are skipped and leftover milliseconds dropped, so 90061000 ms gives
        // 1天1小时1分1秒, while anything under one second gives an empty string.
        val buffer = StringBuffer()
        if (day > 0) {
            buffer.append(day.toString() + "天")
        }
        if (hour > 0) {
            buffer.append(hour.toString() + "小时")
        }
        if (minute > 0) {
            buffer.append(minute.toString() + "分")
        }
        if (second > 0) {
            buffer.append(second.toString() + "秒")
        }
        return buffer.toString()
    }

    // 距本周日最后一秒还剩多少秒
    fun getThisWeekMonday(): Long {
        val cal = Calendar.getInstance()
        cal.firstDayOfWeek = Calendar.MONDAY
        // 设为本周日
        cal[Calendar.DAY_OF_WEEK] = Calendar.SUNDAY
        cal[Calendar.HOUR_OF_DAY] = cal.getActualMaximum(Calendar.HOUR_OF_DAY)
        cal[Calendar.MINUTE] = cal.getActualMaximum(Calendar.MINUTE)
        cal[Calendar.SECOND] = cal.getActualMaximum(Calendar.SECOND)
        //计算出时间差 单位 秒
        val b = (cal.getTimeInMillis() - Date().time) / 1000
        return b
    }

}
