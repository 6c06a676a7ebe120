package cn.kt.baselib.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import cn.kt.baselib.R
import cn.kt.baselib.net.RequestHelper
import cn.kt.baselib.utils.StatusBarHelper
import cn.kt.baselib.widget.ProgressDialog
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Base fragment: inflates contentViewId(), calls onFirstVisibleToUser() the first time it is shown
 * to the user (resumed, not hidden, visible hint) and onVisibleToUser() each time, and carries the
 * same loading dialog and request plumbing as BaseActivity.
 */
abstract class BaseFragment : Fragment(), RequestHelper {

    private val compositeDisposable = CompositeDisposable()
    private var dialog: ProgressDialog? = null
    private var firstVisible = true

    /** Status bar settings of the host screen; chain the settings and end with init(). */
    val immersionBar: StatusBarHelper by lazy { StatusBarHelper(requireActivity()) }

    @LayoutRes
    abstract fun contentViewId(): Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(contentViewId(), container, false)

    /** Runs once, the first time the fragment is shown to the user. */
    open fun onFirstVisibleToUser() {}

    /** Runs every time the fragment is shown to the user. */
    open fun onVisibleToUser() {}

    private fun checkVisible() {
        if (!isResumed || isHidden || !userVisibleHint || view == null) return
        if (firstVisible) {
            firstVisible = false
            onFirstVisibleToUser()
        }
        onVisibleToUser()
    }

    override fun onResume() {
        super.onResume()
        checkVisible()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) checkVisible()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) checkVisible()
    }

    /** As BaseActivity.showDialog: a null message shows the default text; pass one cancel flag. */
    fun showDialog(msg: String? = null, canCancel: Boolean = true, cancelable: Boolean = canCancel) {
        val ctx = context ?: return
        val d = dialog ?: ProgressDialog(ctx, R.style.Theme_ProgressDialog).also { dialog = it }
        d.setCancelable(cancelable)
        d.setCanceledOnTouchOutside(false)
        d.setMessage(msg ?: getString(R.string.loading))
        if (!d.isShowing) d.show()
    }

    fun dismissDialog() {
        dialog?.takeIf { it.isShowing }?.dismiss()
    }

    override fun onBindHelper(disposable: Disposable) {
        compositeDisposable.add(disposable)
    }

    override fun onRequestFinish() {
        dismissDialog()
    }

    override fun errorToast(msg: String?) {
        val ctx = context ?: return
        if (!msg.isNullOrEmpty()) Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show()
    }

    override fun onDestroyView() {
        dismissDialog()
        dialog = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        compositeDisposable.dispose()
        super.onDestroy()
    }
}
