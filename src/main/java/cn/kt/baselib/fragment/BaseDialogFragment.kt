package cn.kt.baselib.fragment

import android.widget.Toast
import androidx.fragment.app.DialogFragment
import cn.kt.baselib.R
import cn.kt.baselib.net.RequestHelper
import cn.kt.baselib.widget.ProgressDialog
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Base dialog: reports the user's choice through dialogListener as (which, data of type T), shows
 * a loading dialog during requests (showPD, closed by onRequestFinish) and disposes its requests
 * with the dialog.
 */
abstract class BaseDialogFragment<T> : DialogFragment(), RequestHelper {

    interface OnDialogListener<T> {
        fun onClick(which: Int, data: T)
    }

    var dialogListener: OnDialogListener<T>? = null

    private val compositeDisposable = CompositeDisposable()
    private var pd: ProgressDialog? = null

    fun setDialogListener(listener: (Int, T) -> Unit) {
        dialogListener = object : OnDialogListener<T> {
            override fun onClick(which: Int, data: T) = listener(which, data)
        }
    }

    fun showPD(msg: String? = null, cancelable: Boolean = true) {
        val ctx = context ?: return
        val d = pd ?: ProgressDialog(ctx, R.style.Theme_ProgressDialog).also { pd = it }
        d.setCancelable(cancelable)
        d.setCanceledOnTouchOutside(false)
        d.setMessage(msg ?: getString(R.string.loading))
        if (!d.isShowing) d.show()
    }

    fun dismissPD() {
        pd?.takeIf { it.isShowing }?.dismiss()
    }

    /** True once the view is gone (or not made yet). */
    fun isDestroyView(): Boolean = view == null

    override fun onBindHelper(disposable: Disposable) {
        compositeDisposable.add(disposable)
    }

    override fun onRequestFinish() {
        dismissPD()
    }

    override fun errorToast(msg: String?) {
        val ctx = context ?: return
        if (!msg.isNullOrEmpty()) Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show()
    }

    override fun onDestroyView() {
        dismissPD()
        pd = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        compositeDisposable.dispose()
        super.onDestroy()
    }
}
