// Stand-in for Splitties appctx: the application Context, taken from the running Application.
@file:JvmName("AppCtxKt")

package splitties.init

import android.annotation.SuppressLint
import android.content.Context

/** The application context: the running Application (looked up each time, so a new run gets its own). */
val appCtx: Context
    get() = currentApplication() ?: throw IllegalStateException("appCtx: no Application is running")

@SuppressLint("PrivateApi")
private fun currentApplication(): Context? = try {
    Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Context?
} catch (e: Exception) {
    null
}
