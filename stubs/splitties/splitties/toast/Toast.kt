// Stand-in for Splitties toast: toast/createToast extensions over android.widget.Toast.
@file:JvmName("ToastKt")

package splitties.toast

import android.content.Context
import android.widget.Toast
import androidx.fragment.app.Fragment
import splitties.init.appCtx

/** Makes a toast on the application context, so a finishing activity does not leak. */
@JvmName("createToastFor")
fun createToast(context: Context, text: CharSequence, duration: Int): Toast =
    Toast.makeText(context.applicationContext ?: context, text, duration)

fun Context.createToast(msg: CharSequence, duration: Int = Toast.LENGTH_SHORT): Toast = createToast(this, msg, duration)
fun Fragment.createToast(msg: CharSequence, duration: Int = Toast.LENGTH_SHORT): Toast = createToast(context ?: appCtx, msg, duration)

fun Context.toast(msg: CharSequence) = createToast(msg).show()
fun Fragment.toast(msg: CharSequence) = createToast(msg).show()

/** Toast on the application context, for callers that hold no Context. */
fun toast(msg: CharSequence) = appCtx.toast(msg)
