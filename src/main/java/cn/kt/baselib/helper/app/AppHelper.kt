package cn.kt.baselib.helper.app

import cn.kt.baselib.BaseLib

/**
 * Facts about the installed app.
 */
object AppHelper {
    /** The version name, or "" when it cannot be read. */
    fun curVersionName(): String {
        val ctx = BaseLib.context ?: return ""
        return try {
            ctx.packageManager.getPackageInfo(ctx.packageName, 0).versionName ?: ""
        } catch (e: Exception) {
            ""
        }
    }
}
