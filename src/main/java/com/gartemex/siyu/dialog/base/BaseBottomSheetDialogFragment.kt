package com.gartemex.siyu.dialog.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.annotation.LayoutRes
import cn.kt.baselib.net.RequestHelper
import cn.kt.baselib.widget.ProgressDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Bottom sheet whose content is inflated from layoutId(); it can run requests (RequestHelper) and
 * shows a loading spinner with showPD() until the request finishes.
 */
abstract class BaseBottomSheetDialogFragment : BottomSheetDialogFragment(), RequestHelper {

    private val compositeDisposable = CompositeDisposable()
    private var progress: ProgressDialog? = null

    @LayoutRes
    abstract fun layoutId(): Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(layoutId(), container, false)

    fun showPD() {
        val c = context ?: return
        (progress ?: ProgressDialog(c, cn.kt.baselib.R.style.Theme_ProgressDialog).also { progress = it }).show()
    }

    override fun onBindHelper(disposable: Disposable) {
        compositeDisposable.add(disposable)
    }

    override fun onRequestFinish() {
        progress?.takeIf { it.isShowing }?.dismiss()
    }

    override fun errorToast(msg: String?) {
        context?.let { Toast.makeText(it, msg.toString(), Toast.LENGTH_SHORT).show() }
    }

    override fun onDestroy() {
        super.onDestroy()
        compositeDisposable.dispose()
    }
}
