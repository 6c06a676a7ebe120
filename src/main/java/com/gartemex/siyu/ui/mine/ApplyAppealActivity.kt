/*
 * Collects a typed appeal reason for one order and sends it to the dispute-appeal endpoint with a
 * PUT. The body carries the logged-in user and the order id from the launching intent. A blank
 * reason stops before any request is made. On success the screen hands RESULT_OK back to its
 * caller and closes; on error it stays open, so the user can edit the text and resend.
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

class ApplyAppealActivity : TitleActivity() {

    /**
     * Read lazily on the first submit; it is null when the launching intent has no "id" extra.
     */
    private val id by lazy { intent.getStringExtra("id") }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_apply_appeal)
        setTitle("申诉")

        findViewById<TextView>(R.id.tvSubmit).setOnClickListener { submit() }
    }


    private fun submit() {
        // Trimming makes a whitespace-only entry count as empty, so it is rejected below.
        val content = findViewById<EditText>(R.id.etContent).text.toString().trim()
        if (content.isEmpty()) {
            createToast(this, "请输入申诉原因", Toast.LENGTH_SHORT).show()
            return
        }
        // The progress dialog is shown only after validation passes, so a rejected blank entry
        // never shows it.
        showDialog()

        Api.get()
                .put("play/soDispute/appeal", mapOf(
                        "mark" to content,
                        "userId" to loginUser(this),
                        "orderId" to id
                ).toRequestBody())
                .defaultScheduler()
                .subscribe(object : RespSubscriber<JsonElement>(this, null) {
                    override fun showToast(): Boolean {
                        return true
                    }

                    override fun onError(error: Int, msg: String?) {
                        super.onError(error, msg)
                    }

                    override fun onSuccess(t: JsonElement?, msg: String) {
                        // RESULT_OK is set only on this success path, so a caller started for a
                        // result can tell a sent appeal from a cancelled one.
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                })
    }
}
