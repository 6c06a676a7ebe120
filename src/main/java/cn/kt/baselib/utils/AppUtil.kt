package cn.kt.baselib.utils

import android.app.ActivityManager
import android.content.Context
import android.os.Process

object AppUtil {
    /**
     * True when this process is the one named after the package (not a ":remote" or other secondary process).
     */
    fun isMainProcess(context: Context): Boolean {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return true
        val name = am.runningAppProcesses?.firstOrNull { it.pid == Process.myPid() }?.processName ?: return true
        return name == context.packageName
    }
}
