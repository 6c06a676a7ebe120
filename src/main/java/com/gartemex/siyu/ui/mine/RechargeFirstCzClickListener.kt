/*
 * Handles the first-recharge dialog's button by dismissing the dialog it is given, nothing more.
 */
package com.gartemex.siyu.ui.mine

import com.gartemex.siyu.dialog.FirstCzDialog
import com.gartemex.siyu.dialog.base.MyBaseLDialog

class RechargeFirstCzClickListener : FirstCzDialog.FirstCzDialogClickInterface {
    override fun onClickBt(dialog: MyBaseLDialog<*>) {
        dialog.dismiss()
    }
}
