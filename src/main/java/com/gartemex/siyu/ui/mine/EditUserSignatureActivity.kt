/*
 * Edits the user's signature, updating a length counter while typing, and saves it with a single
 * PUT to user/userInfo. The typed text is copied into mSignature after a debounce. Both saving and
 * the back button read the field directly instead. On success the new text goes back to the caller
 * as "content". Leaving with changes offers to save first.
 */
package com.gartemex.siyu.ui.mine

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.core.content.ContextCompat
import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.utils.bind
import cn.kt.baselib.utils.defaultScheduler
import com.gartemex.siyu.R
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.util.getCharLength
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.showConfirmDialog
import com.gartemex.siyu.util.toRequestBody
import com.google.gson.JsonObject
import com.jakewharton.rxbinding3.widget.afterTextChangeEvents
import kotlinx.android.synthetic.main.activity_edit_user_signature.*
import java.util.concurrent.TimeUnit

class EditUserSignatureActivity : TitleActivity() {
	/**
	 * Defaults to "" so the comparison in onBackPressed works when no extra was passed.
	 */
	private val origin by lazy {
		intent.getStringExtra("content") ?: ""
	}
	var mSignature = ""
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_edit_user_signature)
		setTitle("设置签名")
		tv_right.text = "保存"
		tv_right.setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
		tv_right.setOnClickListener { update() }
		// The counter and mSignature update only after typing pauses for 300 ms. skipInitialValue
		// drops the event sent on subscription, so the setText below gives the first count.
		et_content.afterTextChangeEvents()
			.skipInitialValue()
			.debounce(300, TimeUnit.MILLISECONDS)
			.defaultScheduler()
			.subscribe {
				val count = it.editable?.getCharLength() ?: 0
				tv_count.text = "$count/20"
				mSignature = it.editable.toString()
			}
			.bind(this)
		et_content.setText(origin)
		et_content.setSelection(et_content.text?.length ?: 0)

		if (origin.isNotEmpty()) {
			mSignature = origin
		}
	}

	private fun update() {
		// Read directly because the debounced mSignature can lag up to 300 ms behind the last
		// keystroke.
		mSignature = et_content.text.toString()
		showDialog(canCancel = false)
		Api.get().put(
			"user/userInfo",
			mapOf("userId" to loginUser(), "autograph" to mSignature).toRequestBody()
		)
			.defaultScheduler()
			.subscribe(object : RespSubscriber<JsonObject>(this, null) {
				// Unlike the nickname screen, this finishes even when the data object is null.
				override fun onSuccess(t: JsonObject?, msg: String) {
					val i = Intent()
					i.putExtra("content", mSignature)
					setResult(Activity.RESULT_OK, i)
					finish()
				}

				override fun showToast() = true

				override fun onError(code: Int, msg: String?) {
					super.onError(code, msg)
				}
			})
	}

	override fun onBackPressed() {
		mSignature = et_content.text.toString()
		if (origin == mSignature) super.onBackPressed()
		else {
			// A result of 1 saves via update(), which finishes the screen only on success; any
			// other result leaves without saving.
			showConfirmDialog("是否保存", "确定") { t, _ ->
				if (t == 1) {
					update()
				} else {
					super.onBackPressed()
				}
			}
		}
	}
}
