/*
 * Lets the user change their nickname and returns the accepted value to the calling screen. The
 * text watcher keeps newNick equal to the trimmed input. Saving runs two requests in a row: a
 * nickname check, then a change request that is sent only if the check succeeds. A successful
 * result finishes the screen with the new name. Going back with unsaved edits asks for
 * confirmation first.
 */
package com.gartemex.siyu.ui.mine

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import androidx.core.content.ContextCompat
import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.ioScheduler
import com.gartemex.siyu.R
import com.gartemex.siyu.bean.Resp
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.ApiException
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.showConfirmDialog
import com.gartemex.siyu.util.toRequestBody
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import io.reactivex.Flowable
import kotlinx.android.synthetic.main.activity_edit_user_nick.*
import okhttp3.ResponseBody
import splitties.toast.toast

class EditUserNickActivity : TitleActivity() {
	/**
	 * Read lazily from the launching Intent's "content" extra; it is also the baseline
	 * onBackPressed compares against to detect unsaved edits.
	 */
	private val originNick by lazy {
		intent.getStringExtra("content")
	}
	/**
	 * Trimmed current input, kept in sync by the watcher; this is the value validated, sent to
	 * both endpoints and returned as "name".
	 */
	var newNick = ""

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_edit_user_nick)
		setTitle("设置昵称")
		tv_right.text = "保存"
		tv_right.setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
		tv_right.setOnClickListener { updateNick() }

		et_content.addTextChangedListener(object : TextWatcher {
			override fun afterTextChanged(p0: Editable?) {
				// Because of the trim, input made only of spaces becomes empty and is rejected by
				// updateNick.
				newNick = p0.toString().trim()
			}

			override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
			}

			override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
			}

		})

		// setText fires the watcher registered above, so newNick already holds the trimmed
		// original by the time the check below runs.
		et_content.setText(originNick)
		et_content.setSelection(et_content.text?.length ?: 0)

		if (originNick.isNotEmpty()) {
			newNick = originNick
		}
	}

	private fun updateNick() {
		if (newNick.isEmpty()) {
			toast("昵称不能为空")
			return
		}

		// The dialog cannot be cancelled and stays up across both chained requests.
		showDialog(canCancel = false)
		// Check the nickname first, then submit the change request
		Api.get().get(
			"user/user/checkNickName",
			mapOf("nickName" to newNick)
		).ioScheduler()
			.flatMap {
				// use closes the response body after Gson has read its stream, whether parsing
				// succeeds or throws.
				val resp = it.use { body ->
					Gson().fromJson<Resp<JsonObject>>(
						body.charStream(),
						object : TypeToken<Resp<JsonObject>>() {}.type
					)
				}
				// If the check fails, the chain ends in an ApiException that carries the server's
				// code and msg, and the change request is never sent.
				if (resp.isSuccess) {
					Api.get().post(
						"user/userInfoApply",
						mapOf("userId" to loginUser(), "nickName" to newNick, "type" to "NICKNAME").toRequestBody()
					).ioScheduler()
				} else {
					Flowable.error<ResponseBody>(ApiException(resp.code, resp.msg))
				}
			}
			.defaultScheduler()
			.subscribe(object : RespSubscriber<JsonObject>(this, null) {
				override fun onSuccess(t: JsonObject?, msg: String) {
					// The result is delivered and the screen closed only when the response carries
					// a data object; null data leaves the user on this screen.
					if (t != null) {
						val intent = Intent()
						intent.putExtra("name", newNick)
						setResult(Activity.RESULT_OK, intent)
						finish()
					}
				}

				override fun showToast() = true

				override fun onError(code: Int, msg: String?) {
					super.onError(code, msg)
				}
			})

	}

	override fun onBackPressed() {
		// Since newNick is trimmed and originNick is not, an original with surrounding spaces
		// counts as changed; the screen is left only when the dialog reports 1.
		if (newNick != originNick) {
			showConfirmDialog { t, _ ->
				if (t == 1) {
					super.onBackPressed()
				}
			}
		} else {
			super.onBackPressed()
		}
	}
}
