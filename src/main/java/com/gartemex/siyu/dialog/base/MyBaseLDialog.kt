package com.gartemex.siyu.dialog.base

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import androidx.annotation.StyleRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import cn.kt.baselib.net.RequestHelper
import cn.kt.baselib.widget.ProgressDialog
import com.gartemex.siyu.dialog.helper.MyViewHandlerListener
import com.gartemex.siyu.dialog.helper.MyViewHolder
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Builder-style dialog: a subclass gives its content (layoutRes() or layoutView()) and binds it in
 * viewHandler()/initView(); callers chain the setters, each returning the dialog, then show().
 */
@Suppress("UNCHECKED_CAST")
abstract class MyBaseLDialog<T : MyBaseLDialog<T>> : DialogFragment(), RequestHelper {

    /** Where show() puts the dialog. */
    @get:JvmName("getDialogFragmentManager")
    @set:JvmName("setDialogFragmentManager")
    var fragmentManager: FragmentManager? = null

    @DrawableRes
    @set:JvmName("setBackgroundRes")
    var backgroundDrawableRes = 0
    private var gravity = Gravity.CENTER
    private var cancelableOutside = true
    private var widthScale = 0f
    private var heightScale = 0f
    @StyleRes
    private var animStyle = 0

    private val compositeDisposable = CompositeDisposable()
    private var progress: ProgressDialog? = null

    @LayoutRes
    protected abstract fun layoutRes(): Int

    /** A ready-made content view; null means layoutRes() is inflated. */
    protected abstract fun layoutView(): View?

    protected abstract fun viewHandler(): MyViewHandlerListener?

    protected open fun initView(view: View) {}

    fun setFragmentManager(fm: FragmentManager): T = apply { fragmentManager = fm } as T
    fun setBackgroundDrawableRes(@DrawableRes res: Int): T = apply { backgroundDrawableRes = res } as T
    fun setGravity(gravity: Int): T = apply { this.gravity = gravity } as T
    fun setCancelableOutside(cancelable: Boolean): T = apply { cancelableOutside = cancelable } as T
    /** Share of the screen width; 0 = wrap content. */
    fun setWidthScale(scale: Float): T = apply { widthScale = scale } as T
    /** Share of the screen height; 0 = wrap content. */
    fun setHeightScale(scale: Float): T = apply { heightScale = scale } as T
    fun setAnimStyle(@StyleRes style: Int): T = apply { animStyle = style } as T

    fun show(): T {
        fragmentManager?.let { show(it, javaClass.simpleName) }
        return this as T
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, 0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        layoutView() ?: inflater.inflate(layoutRes(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewHandler()?.convertView(MyViewHolder.create(view), this)
        initView(view)
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog ?: return
        dialog.setCanceledOnTouchOutside(cancelableOutside)
        dialog.window?.run {
            if (backgroundDrawableRes != 0) setBackgroundDrawableResource(backgroundDrawableRes)
            val dm = resources.displayMetrics
            setLayout(
                if (widthScale > 0) (dm.widthPixels * widthScale).toInt() else ViewGroup.LayoutParams.WRAP_CONTENT,
                if (heightScale > 0) (dm.heightPixels * heightScale).toInt() else ViewGroup.LayoutParams.WRAP_CONTENT
            )
            setGravity(gravity)
            if (animStyle != 0) setWindowAnimations(animStyle)
        }
    }

    /** Shows the loading spinner until onRequestFinish(). */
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
