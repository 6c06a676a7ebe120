/*
 * Formats epoch-millisecond timestamps and date strings for display, using `SimpleDateFormat` and
 * `Calendar` with the default locale and time zone. The two-argument interval functions subtract
 * the start from `nowTime` and pass the difference to the single-receiver duration formatters at
 * the end. `showTime`, `timeDay` and `timeDay2` decide "same day" by comparing
 * `toTime("yyyy-MM-dd")` strings. The parsers catch every exception and return a fallback instead
 * of failing.
 */
package cn.kt.baselib.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Gives a relative label in whole seconds, minutes or hours. For example, a 90 000 ms gap gives
 * times 90, which is above 60 but below 3600, so the result is "1分前". A gap of exactly 60 s still
 * gives "60秒前". A receiver later than `nowTime` gives a negative value, so it falls into "刚刚".
 * Gaps of three days or more fall back to the full date from `toDefaultTime`.
 */
fun Long.interval(nowTime: Long = System.currentTimeMillis()):String{
    val before = Date(this)
    val now = Date(nowTime)
    val time = (now.time - before.time)
    val minutes = 60L
    val hours = 60L * minutes
    val days = 24 * hours
    val twoDays = 2 * days
    val threeDays = 3 * days

    val times = time / 1000
    return when {
        times < 10 -> "刚刚"
        times <= minutes -> "${times}秒前"
        times < hours -> "${(times / minutes)}分前"
        times < days -> "${(times / minutes / minutes)}小时前"
        times < twoDays -> "一天前"
        times < threeDays -> "两天前"
        else -> toDefaultTime()
    }
}
fun Long.intervalHHMMSS(nowTime: Long):String{
    val before = Date(this)
    val now = Date(nowTime)
    val time = (now.time - before.time)
    return time.intervalHHMMSS()
}
fun Long.intervalMMSS(nowTime: Long):String{
    val before = Date(this)
    val now = Date(nowTime)
    val time = (now.time - before.time)
    return time.intervalMMSS()
}
/**
 * Counts calendar days, not 24-hour spans, by moving both instants to local midnight before
 * subtracting. For example, 23:59 yesterday against 00:01 today gives 1. A receiver after
 * `nowTime` returns 0 rather than a negative count.
 */
fun Long.intervalTime(nowTime:Long = System.currentTimeMillis()):Int{
    val calendar = Calendar.getInstance()
    calendar.timeInMillis = this
    calendar[Calendar.HOUR_OF_DAY] = 0
    calendar[Calendar.MINUTE] = 0
    calendar[Calendar.SECOND] = 0
    calendar[Calendar.MILLISECOND] = 0
    val createTimeMill = calendar.timeInMillis

    val calendarNow = Calendar.getInstance()
    calendarNow.timeInMillis = nowTime
    calendarNow[Calendar.HOUR_OF_DAY] = 0
    calendarNow[Calendar.MINUTE] = 0
    calendarNow[Calendar.SECOND] = 0
    calendarNow[Calendar.MILLISECOND] = 0
    val nowMill = calendarNow.timeInMillis
    val day = (nowMill-createTimeMill) / 1000 / 60 / 60 / 24
    return if(day>0) day.toInt() else 0
}
const val TIME_FORMAT_ALL = "yyyy-MM-dd HH:mm:ss"
const val TIME_FORMAT_SHORT = "yyyy-MM-dd HH:mm"


fun Long.toDefaultTime():String{
    val simpleDateFormat = SimpleDateFormat(TIME_FORMAT_ALL, Locale.getDefault())
    return simpleDateFormat.format(Date(this))
}

/**
 * A null receiver, or text that fails to parse, yields the current time instead of an exception.
 * An empty format falls back to `TIME_FORMAT_ALL`.
 */
fun String?.parserDate(format: String = TIME_FORMAT_ALL):Date{//yyyy-MM-dd HH:mm:ss
    if(this == null){
        return Date()
    }
    val f = if(format.isEmpty()) TIME_FORMAT_ALL else format
    val simpleDateFormat = SimpleDateFormat(f, Locale.getDefault())
    var date = Date()
    try {
        date = simpleDateFormat.parse(this)
    } catch (e: Exception) {
        e.printStackTrace()
    }

    return date
}
/**
 * Returns 0 for null, empty or unparseable text, so 0 doubles as the failure value.
 */
fun String?.parserTime(format: String = TIME_FORMAT_ALL):Long{//yyyy-MM-dd HH:mm:ss
    if(this == null || isEmpty()){
        return 0L
    }
    val f = if(format.isEmpty()) TIME_FORMAT_ALL else format
    val simpleDateFormat = SimpleDateFormat(f, Locale.getDefault())
    var date = 0L
    try {
        date = simpleDateFormat.parse(this).time
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return date
}

/**
 * Checks whether the string starts with today's date prefix. If it does, it re-parses the string
 * with `format` and shows only the clock time "HH:mm". Any other string is returned unchanged, and
 * null gives an empty string.
 */
fun String?.showTime(nowTime:Long = System.currentTimeMillis(), format: String = TIME_FORMAT_ALL):String{//yyyy-MM-dd HH:mm:ss
    if(this == null){
        return ""
    }
    return if(startsWith(nowTime.toTime("yyyy-MM-dd"))){
        parserTime(format).toTime("HH:mm")
    }else{
        this
    }
}
/**
 * Tomorrow and the day after are built by adding to `Calendar.DATE`. The lenient calendar rolls
 * these past the month end, so day 31 plus 1 becomes the 1st of the next month.
 */
fun Long.timeDay(nowTime:Long = System.currentTimeMillis()):String{
    val calendar = Calendar.getInstance()
    calendar.timeInMillis = nowTime
    val curDate = calendar[Calendar.DATE]
    calendar[Calendar.DATE] = curDate + 1
    val tomorrowTime = calendar.timeInMillis
    calendar[Calendar.DATE] = curDate + 2
    val afterTomorrowTime = calendar.timeInMillis

    return when {
        toTime("yyyy-MM-dd") == nowTime.toTime("yyyy-MM-dd") -> {
            // The Chinese labels are used only when the default locale equals `Locale.CHINA`
            // exactly (zh_CN). Other Chinese locales get the English text.
            if(Locale.getDefault() == Locale.CHINA){
                "今天"
            }else{
                "Today"
            }
        }
        toTime("yyyy-MM-dd") == tomorrowTime.toTime("yyyy-MM-dd") -> {
            if(Locale.getDefault() == Locale.CHINA){
                "明天"
            }else{
                "Tomorrow"
            }
        }
        toTime("yyyy-MM-dd") == afterTomorrowTime.toTime("yyyy-MM-dd") -> {
            if(Locale.getDefault() == Locale.CHINA){
                "后天"
            }else{
                "After Tomorrow"
            }
        }
        else -> ""
    }
}
/**
 * Shows only "HH:mm" when the receiver falls on the same local date as `nowTime`, and the date
 * plus minutes otherwise.
 */
fun Long.timeDay2(nowTime:Long = System.currentTimeMillis()):String{
    val address = if(toTime("yyyy-MM-dd") == nowTime.toTime("yyyy-MM-dd")) toTime("HH:mm") else toTime("yyyy-MM-dd HH:mm")
    val calendar = Calendar.getInstance()
    calendar.timeInMillis = nowTime

    return address
}

fun Long.toTime(format: String = "yyyy-MM-dd HH:mm"):String{
    val simpleDateFormat = SimpleDateFormat(format, Locale.getDefault())
    return simpleDateFormat.format(Date(this))
}
/**
 * `pre` is prepended to the Chinese weekday numeral. For example, a Monday with the default "周"
 * gives "周一".
 */
fun Long.toWeek(pre:String = "周"):String{
    val calendar = Calendar.getInstance()
    calendar.time = Date(this)
    val  week = calendar[Calendar.DAY_OF_WEEK]
    return when (week) {
        Calendar.SUNDAY -> String.format("%s日", pre)
        Calendar.MONDAY -> String.format("%s一", pre)
        Calendar.TUESDAY -> String.format("%s二", pre)
        Calendar.WEDNESDAY -> String.format("%s三", pre)
        Calendar.THURSDAY -> String.format("%s四", pre)
        Calendar.FRIDAY -> String.format("%s五", pre)
        Calendar.SATURDAY -> String.format("%s六", pre)
        else -> ""
    }
}
fun Long.toWeekEn( ):String{
    val calendar = Calendar.getInstance()
    calendar.time = Date(this)
    val  week = calendar[Calendar.DAY_OF_WEEK]
    return when (week) {
        Calendar.SUNDAY -> "Sun"
        Calendar.MONDAY -> "Mon"
        Calendar.TUESDAY -> "Tue"
        Calendar.WEDNESDAY -> "Wed"
        Calendar.THURSDAY -> "Thu"
        Calendar.FRIDAY -> "Fri"
        Calendar.SATURDAY -> "Sat"
        else -> ""
    }
}


/**
 * Splits whole seconds into hours, minutes and seconds. For example, 3 725 000 ms gives 3725 s,
 * shown as "01:02:05". Past a day the hours keep counting beyond 24, so 90 000 s shows "25:00:00".
 */
fun Long.intervalHHMMSS():String{
    val minutes = 60L
    val hours = 60L * minutes
    val days = 24 * hours
    val time = this / 1000
    return when {
        time < minutes -> {
            String.format(Locale.getDefault(), "00:00:%02d",time)
        }
        time < hours -> {
            String.format(Locale.getDefault(), "00:%02d:%02d",time / minutes , time % minutes )
        }
        time < days -> {
            String.format(Locale.getDefault(), "%02d:%02d:%02d",(time / minutes)/minutes,(time / minutes) % minutes,time % minutes)
        }
        else -> {
            String.format(Locale.getDefault(), "%02d:%02d:%02d",(time / minutes)/minutes,(time / minutes) % minutes,time % minutes)
        }
    }
}
/**
 * Under an hour the result is "mm:ss". From one hour up to a day it is whole hours with "小时".
 * After that it steps to fixed day labels, and three days or more gives "超过两天".
 */
fun Long.intervalMMSS():String{
    val minutes = 60L
    val hours = 60L * minutes
    val days = 24 * hours
    val twoDays = 2 * days
    val threeDays = 3 * days
    val times = this / 1000
    return when {
        times < minutes -> {
            String.format(Locale.getDefault(), "00:%02d",times)
        }
        times < hours -> {
            String.format(Locale.getDefault(), "%02d:%02d",times / minutes , times % minutes )
        }
        times < days -> {
            "${(times / minutes / minutes)}小时"
        }
        times < twoDays -> {
            "一天"
        }
        times < threeDays -> {
            "两天"
        }
        else -> {
            "超过两天"
        }
    }
}
