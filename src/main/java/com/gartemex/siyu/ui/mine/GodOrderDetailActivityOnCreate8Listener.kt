/*
 * Click listener that opens a confirmation dialog asking whether to agree to the refund. It passes
 * a callback that calls agreeRefunded on the activity when the answer code is 1.
 */
package com.gartemex.siyu.ui.mine

import android.view.View
import com.gartemex.siyu.util.showConfirmDialog

class GodOrderDetailActivityOnCreate8Listener(private val activity: GodOrderDetailActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.showConfirmDialog(msg = "同意退款吗？",
            right = "同意",
            left = "不同意",
            block = GodOrderDetailActivityOnCreate8Callback(activity))
    }
}
