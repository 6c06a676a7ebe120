package cn.kt.baselib.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import cn.kt.baselib.R
import cn.kt.baselib.net.RequestHelper
import cn.kt.baselib.utils.StatusBarHelper
import cn.kt.baselib.widget.ProgressDialog
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Base of every screen: a loading dialog ended by onRequestFinish, request subscriptions disposed
 * with the screen, portrait lock, status bar settings and a "close all screens" broadcast.
 */
open class BaseActivity : AppCompatActivity(), RequestHelper {

    private val compositeDisposable = CompositeDisposable()

    private val dialogLazy = lazy {
        ProgressDialog(this, R.style.Theme_ProgressDialog).apply {
            setOnCancelListener { if (finishWhenCancelDialog()) finish() }
        }
    }
    private val dialog: ProgressDialog by dialogLazy

    private var destroyed = false

    private val closeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            finish()
        }
    }

    /** Status bar settings of this screen; chain the settings and end with init(). */
    val immersionBar: StatusBarHelper by lazy { StatusBarHelper(this) }

    @JvmName("immersionBarOf")
    fun getImmersionBar() = immersionBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (portrait()) requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        if (isRegisterCloseBroadReceiver()) {
            LocalBroadcastManager.getInstance(this).registerReceiver(closeReceiver, IntentFilter(ACTION_CLOSE_ALL))
        }
    }

    /** Locks the screen to portrait when true. */
    open fun portrait(): Boolean = true

    /** Whether closeAll() finishes this screen too. */
    open fun isRegisterCloseBroadReceiver(): Boolean = true

    /** Whether cancelling the loading dialog (back key) also leaves the screen. */
    open fun finishWhenCancelDialog(): Boolean = true

    /**
     * Shows the loading dialog; a null message shows the default text. The flag that says whether
     * the user may cancel it is named differently by different callers; pass only one of them.
     */
    fun showDialog(msg: String? = null, canCancel: Boolean = true, cancelable: Boolean = canCancel,
                   isCancelable: Boolean = cancelable, cancel: Boolean = isCancelable,
                   socketTimeOut: Boolean = cancel, isDelay: Boolean = socketTimeOut) {
        if (isDestroy()) return
        with(dialog) {
            setCancelable(isDelay)
            setCanceledOnTouchOutside(false)
            setMessage(msg ?: getString(R.string.loading))
            if (!isShowing) show()
        }
    }

    /** The loading dialog with a message, which the user cannot cancel. */
    fun showDialog2(msg: String?) = showDialog(msg, false)

    fun dismissDialog() {
        if (dialogLazy.isInitialized() && dialog.isShowing) dialog.dismiss()
    }

    /** Finishes every open screen that listens for it (see isRegisterCloseBroadReceiver). */
    fun closeAll() {
        LocalBroadcastManager.getInstance(this).sendBroadcastSync(Intent(ACTION_CLOSE_ALL))
    }

    fun isDestroy(): Boolean = destroyed || isFinishing || isDestroyed

    fun hideSoftKeyboard(view: View) {
        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun showSoftKeyboard(view: View, flags: Int = InputMethodManager.SHOW_IMPLICIT) {
        if (view.requestFocus()) {
            (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(view, flags)
        }
    }

    override fun onBindHelper(disposable: Disposable) {
        compositeDisposable.add(disposable)
    }

    override fun onRequestFinish() {
        dismissDialog()
    }

    override fun errorToast(msg: String?) {
        if (!msg.isNullOrEmpty() && !isDestroy()) Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }

    override fun onDestroy() {
        destroyed = true
        dismissDialog()
        compositeDisposable.dispose()
        if (isRegisterCloseBroadReceiver()) LocalBroadcastManager.getInstance(this).unregisterReceiver(closeReceiver)
        super.onDestroy()
    }

    companion object {
        const val ACTION_CLOSE_ALL = "cn.kt.baselib.action.CLOSE_ALL"
    }
}
