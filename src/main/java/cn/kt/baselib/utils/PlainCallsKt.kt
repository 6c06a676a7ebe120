package cn.kt.baselib.utils

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.net.Uri
import android.widget.Toast
import cn.kt.baselib.activity.BaseActivity
import com.facebook.drawee.view.SimpleDraweeView
import io.reactivex.disposables.Disposable

// The same helpers as the extension functions of this package, called with the receiver as the
// first argument.

fun format(number: Number?, format: String = "##.##"): String = number.format(format)

fun log(any: Any?, msg: Any?) = any.log(msg)

fun toTime(time: Long, format: String = "yyyy-MM-dd HH:mm"): String = time.toTime(format)

fun toDefaultTime(time: Long): String = time.toDefaultTime()

fun interval(time: Long): String = time.interval()

fun screenWidth(context: Context): Int = context.screenWidth()

fun showBlur(view: SimpleDraweeView?, path: String?) = view.showBlur(path)

fun parseColor(color: String?, default: Int): Int = color.parseColor(default)

fun isValidPhone(phone: String?): Boolean = phone.isValidPhone()

fun hidePhone(phone: String?): String = phone.hidePhone()

fun getVersionName(activity: Activity): String = activity.getVersionName()

fun getUrlPath(activity: Activity, uri: Uri?): String? = activity.getUrlPath(uri)

fun alertDialog(activity: Activity, title: String, message: String, outCancel: Boolean = true, positive: String,
                negative: String? = null, pListener: DialogInterface.OnClickListener? = null,
                nListener: DialogInterface.OnClickListener? = null) =
    activity.alertDialog(title, message, outCancel, positive, negative, pListener, nListener)

fun bind(disposable: Disposable, activity: BaseActivity) = disposable.bind(activity)

/** Shows this text as a short toast; null or empty text shows nothing. */
fun CharSequence?.toast(context: Context) {
    if (!isNullOrEmpty()) Toast.makeText(context, this, Toast.LENGTH_SHORT).show()
}

/** The default number of blur passes with the given blur radius. */
fun SimpleDraweeView?.showBlur(path: String?, radius: Int) = showBlur(path, blurRadius = radius)
