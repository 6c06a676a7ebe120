/*
 * Shows a bottom dialog of actions for a waiting quick order. "取消订单" starts
 * CancelQuickOrderActivity with the order passed on under "data", using request code 1. The dialog
 * then waits for that activity's result and calls answer(1, null) only when the cancel went
 * through. "取消" just closes the dialog.
 */
package com.gartemex.siyu.ui.main.dialog

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import com.gartemex.siyu.dialog.CodeDialogFragment
import com.gartemex.siyu.dialog.dialogButton
import com.gartemex.siyu.dialog.dialogColumn
import com.gartemex.siyu.ui.main.CancelQuickOrderActivity
import com.gartemex.siyu.util.fillIntentArguments

/**
 * More actions on a waiting quick order (argument "data" = QuickOrderInfo): cancelling it opens
 * CancelQuickOrderActivity, and 1 is reported once the order is cancelled there.
 */
class QuickOrderMoreDialog : CodeDialogFragment<Any?>(bottom = true) {

    override fun content(ctx: Context): View = ctx.dialogColumn(
        ctx.dialogButton("取消订单") {
            val intent = Intent(ctx, CancelQuickOrderActivity::class.java)
            // Whatever is under "data", including null, goes into the intent unchanged.
            fillIntentArguments(intent, arrayOf<Pair<String, Any?>>("data" to arguments?.getSerializable("data")))
            // The result comes back to this fragment's onActivityResult because the fragment, not
            // its activity, starts the request.
            startActivityForResult(intent, 1)
        },
        ctx.dialogButton("取消") { dismissAllowingStateLoss() }
    )

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // If the user backs out of the cancel screen, the result is not RESULT_OK, so nothing is
        // answered and the dialog stays open.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) answer(1, null)
    }
}
