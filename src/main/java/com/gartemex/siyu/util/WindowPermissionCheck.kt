package com.gartemex.siyu.util

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings

/**
 * The floating-window (draw over other apps) permission.
 */
object WindowPermissionCheck {

    /** Whether the app may show floating windows; asks nothing. */
    fun checkPermissionNotGuide(context: Context): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context)

    /** Whether the app may show floating windows; if not, offers to open the system setting. */
    fun checkPermission(activity: Activity): Boolean {
        if (checkPermissionNotGuide(activity)) return true
        AlertDialog.Builder(activity)
            .setMessage("开启悬浮窗权限，才能及时收到订单提醒")
            .setNegativeButton("取消", null)
            .setPositiveButton("去开启") { _, _ ->
                activity.startActivity(
                    Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.packageName))
                )
            }
            .show()
        return false
    }
}
