package com.gartemex.siyu.util

import android.app.ActivityManager
import android.content.Context

/**
 * Brings to the front the first task of this app whose top activity's class name passes [filter].
 */
fun Context.taskFront(filter: (String?) -> Boolean) {
    val manager = getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return
    manager.appTasks.firstOrNull { filter(it.taskInfo.topActivity?.className) }?.moveToFront()
}

@JvmName("taskFrontOf")
fun taskFront(context: Context, filter: (String?) -> Boolean) = context.taskFront(filter)
