package com.gartemex.siyu.ui.mine

import android.view.View
import com.gartemex.siyu.util.showConfirmDialog

class GodOrderDetailActivityOnCreate8Listener(private val activity: GodOrderDetailActivity) : View.OnClickListener {
    /**
     * The refund is not approved here; only the dialog callback can call agreeRefunded.
     */
    override fun onClick(v: View?) {
        activity.showConfirmDialog(titleStr = "同意退款吗？",
            confirmStr = "同意",
            cancelStr = "不同意",
            callback = GodOrderDetailActivityOnCreate8Callback(activity))
    }
}
