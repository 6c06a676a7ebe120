/*
 * Turns a day number into the string form of weekMap[day].
 */
package com.gartemex.siyu.util

internal object WeekDayLabel : (Int) -> String {
    override fun invoke(day: Int): String = weekMap[day].toString()
}
