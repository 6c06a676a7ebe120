package com.gartemex.siyu.dialog.helper

import com.gartemex.siyu.dialog.base.MyBaseLDialog

/**
 * Binds a MyBaseLDialog's views once its content view is created.
 */
abstract class MyViewHandlerListener {
    abstract fun convertView(holder: MyViewHolder, dialog: MyBaseLDialog<*>)
}
