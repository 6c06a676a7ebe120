package cn.kt.baselib.utils

import android.content.DialogInterface
import cn.kt.baselib.fragment.BaseLDialog

/**
 * Fills the views of a BaseLDialog once its layout exists.
 */
abstract class ViewHandlerListener {
    abstract fun convertView(holder: ViewHolder, dialog: BaseLDialog<*>)
}

/**
 * Told when a BaseLDialog is dismissed.
 */
abstract class OnDialogDismissListener : DialogInterface.OnDismissListener
