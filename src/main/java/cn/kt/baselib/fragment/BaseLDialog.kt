/*
 * Base for dialogs set up by chained setters that record window options in fields. show() attaches
 * the dialog through the stored FragmentManager, onCreateView builds the layout and onViewCreated
 * passes it to the subclass's handler. onStart then applies the recorded options to the dialog
 * window. The self type T lets each setter return the subclass, so a chain keeps the subclass's
 * own methods.
 */
package cn.kt.baselib.fragment

import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import androidx.annotation.StyleRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import cn.kt.baselib.utils.OnDialogDismissListener
import cn.kt.baselib.utils.ViewHandlerListener
import cn.kt.baselib.utils.ViewHolder

/**
 * Builder-style dialog: the subclass gives its layout (layoutRes or layoutView) and a
 * ViewHandlerListener that fills it; the chained setters choose the window look, then show().
 */
@Suppress("UNCHECKED_CAST")
abstract class BaseLDialog<T : BaseLDialog<T>> : DialogFragment() {

    /**
     * Set by setFragmentManager; without it, show() does nothing.
     */
    private var fm: FragmentManager? = null
    @DrawableRes private var backgroundRes = 0
    @StyleRes private var animStyle = 0
    private var cancelableOutside = true
    private var widthScale = 0f
    private var gravity = Gravity.CENTER
    private var dismissListener: OnDialogDismissListener? = null

    @LayoutRes
    abstract fun layoutRes(): Int

    abstract fun layoutView(): View?

    abstract fun viewHandler(): ViewHandlerListener?

    fun setFragmentManager(fragmentManager: FragmentManager): T = apply { fm = fragmentManager } as T

    fun setBackgroundDrawableRes(@DrawableRes res: Int): T = apply { backgroundRes = res } as T

    fun setAnimStyle(@StyleRes style: Int): T = apply { animStyle = style } as T

    fun setCancelableOutside(cancelable: Boolean): T = apply { cancelableOutside = cancelable } as T

    /** Window width as a share of the screen width; 0 keeps the layout's own width. */
    fun setWidthScale(scale: Float): T = apply { widthScale = scale } as T

    fun setGravity(gravity: Int): T = apply { this.gravity = gravity } as T

    fun setDismissListener(listener: OnDialogDismissListener?): T = apply { dismissListener = listener } as T

    /**
     * Uses the class's simple name as the tag, and returns the dialog even when no FragmentManager
     * was set and nothing was shown.
     */
    fun show(): T = apply { fm?.let { show(it, javaClass.simpleName) } } as T

    /**
     * A non-null layoutView takes precedence over layoutRes.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        layoutView() ?: inflater.inflate(layoutRes(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The handler receives the root view wrapped in a ViewHolder, together with this dialog.
        viewHandler()?.convertView(ViewHolder.create(view), this)
    }

    override fun onStart() {
        super.onStart()
        // There is no dialog when the fragment is not shown as one, so the window options are
        // skipped.
        val dialog = dialog ?: return
        dialog.setCanceledOnTouchOutside(cancelableOutside)
        // The same flag governs both outside touches and back-key cancelling.
        dialog.setCancelable(cancelableOutside)
        dialog.window?.let { w ->
            if (backgroundRes != 0) w.setBackgroundDrawableResource(backgroundRes)
            if (animStyle != 0) w.setWindowAnimations(animStyle)
            w.setGravity(gravity)
            // A scale of 0 or below wraps the content. For example, 0.8 on a 1080-pixel-wide
            // screen gives 864 pixels.
            val width = if (widthScale > 0) (resources.displayMetrics.widthPixels * widthScale).toInt()
            else ViewGroup.LayoutParams.WRAP_CONTENT
            // The height always wraps the content.
            w.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // The listener runs after the fragment's own dismiss handling.
        dismissListener?.onDismiss(dialog)
    }
}
