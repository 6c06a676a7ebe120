/*
 * Lets the god refuse a refund with a written reason. submit checks the reason, PUTs it with the
 * user and order id to REFUSE_REFUNDED, and on success returns RESULT_OK and closes. If the
 * request fails, the screen stays open with the text still there, so the user can try again.
 */
package com.gartemex.siyu.ui.mine

import android.app.Activity
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.utils.defaultScheduler
import com.gartemex.siyu.R
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.toRequestBody
import com.google.gson.JsonElement
import splitties.toast.createToast

/**
 * The god refuses a user's refund request (extra "id" = order id) with a reason; RESULT_OK once the
 * server has taken it, so the order list / detail reloads.
 */
class RefuseRefundedActivity : TitleActivity() {

    /**
     * If the extra is missing, the order id is the empty string and is sent that way.
     */
    private val id by lazy { intent.getStringExtra("id") ?: "" }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This screen reuses the appeal layout, which provides etContent and tvSubmit.
        setContentView(R.layout.activity_apply_appeal)
        setTitle("拒绝退款")
        findViewById<TextView>(R.id.tvSubmit).setOnClickListener { submit() }
    }

    private fun submit() {
        val content = findViewById<EditText>(R.id.etContent).text.toString().trim()
        // A reason made only of spaces counts as empty after trim, so no request is sent.
        if (content.isEmpty()) {
            createToast(this, "请输入拒绝原因", Toast.LENGTH_SHORT).show()
            return
        }
        // The dialog is shown only after the check passes, so an empty reason never leaves a
        // spinner behind.
        showDialog()
        Api.get()
            .put(REFUSE_REFUNDED, mapOf("mark" to content, "userId" to loginUser(this), "orderId" to id).toRequestBody())
            .defaultScheduler()
            .subscribe(object : RespSubscriber<JsonElement>(this) {
                override fun onSuccess(data: JsonElement?, msg: String?) {
                    // The caller watches for RESULT_OK to reload the order.
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            })
    }

    companion object {
        const val REFUSE_REFUNDED = "play/soDispute/player/refuse"
    }
}
