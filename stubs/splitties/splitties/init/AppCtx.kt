// Stand-in for Splitties appctx: the application Context, taken from the running Application.
@file:JvmName("AppCtxKt")

package splitties.init

import android.annotation.SuppressLint
import android.content.Context

@SuppressLint("StaticFieldLeak")
private var injected: Context? = null

/** The application context: the one injected with [injectAsAppCtx], else the current Application. */
val appCtx: Context
    get() = injected ?: currentApplication()?.also { injected = it }
        ?: throw IllegalStateException("appCtx: no Application is running")

/** Makes this context's application context the [appCtx]. */
fun Context.injectAsAppCtx() {
    injected = applicationContext ?: this
}

@SuppressLint("PrivateApi")
private fun currentApplication(): Context? = try {
    Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Context?
} catch (e: Exception) {
    null
}
