/*
 * Lets the user replace the account's phone number, showing the current number (read from the
 * "phone" extra and masked by hidePhone) in the tip text. Two text watchers keep newPhone and code
 * in sync with their fields and enable the submit button only when both are non-empty. Tapping
 * "get code" checks the phone, requests an SMS with a GET and, on success, starts a countdown held
 * in a ViewModel whose elapsed value drives the button's label and enabled state. Submitting PUTs
 * the user id, new phone and code, then returns RESULT_OK and finishes on success.
 */
package com.gartemex.siyu.ui.mine

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.hidePhone
import com.gartemex.siyu.R
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.CodeType
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.util.Verifier
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.viewmodel.CountDownTimerViewModel
import com.google.gson.JsonObject
import kotlinx.android.synthetic.main.activity_change_phone.*
import splitties.toast.createToast

class ChangePhoneActivity : TitleActivity() {

    /**
     * Read from the intent only on first use; getStringExtra gives null when the "phone" extra is
     * absent.
     */
    private val oldPhone by lazy { intent.getStringExtra("phone") }

    /**
     * Both values start empty so submit stays disabled until each field has text; they are only
     * written by the text watchers below.
     */
    private var newPhone: String = ""
    private var code: String = ""

    /**
     * Taken from ViewModelProvider so the countdown is scoped to this activity and outlives
     * configuration changes; maxSecond is set when this instance first touches the property.
     */
    private val codeCountDown: CountDownTimerViewModel by lazy {
        ViewModelProvider(this).get(CountDownTimerViewModel::class.java).apply {
            maxSecond = 60
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_phone)
        setTitle("更换手机号")
        tvTip.text = "更换手机号码后，下次登录可使用新手机号登录。\n当前手机+86 " + hidePhone(oldPhone)
        etPhone.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Trimmed, so a field holding only spaces still counts as empty.
                newPhone = s.toString().trim()
                // For example, a typed phone with an empty code field gives false, and the button
                // drops to half opacity.
                tvSubmit.isEnabled = code.isNotEmpty() && newPhone.isNotEmpty()
                changeButtonAlpha()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })

        etCode.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                code = s.toString().trim()
                tvSubmit.isEnabled = code.isNotEmpty() && newPhone.isNotEmpty()
                changeButtonAlpha()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        // sendSms runs only if the Verifier check on the new phone passes.
        tvGetCode.setOnClickListener {
            Verifier(this)
                .addPhone(newPhone)
                .check {
                    sendSms()
                }
        }
        tvSubmit.setOnClickListener {
            Verifier(this)
                .addPhone(newPhone)
                .addCode(code)
                .check {
                    submit()
                }
        }
        // Zero means no countdown is running and restores the idle label; any other value, for
        // example 42, shows "42s" and keeps the button disabled.
        codeCountDown.mElapsedTime.observe(this, Observer {
            if (it == 0L) {
                tvGetCode.isEnabled = true
                tvGetCode.text = "获取验证码"
            } else {
                tvGetCode.isEnabled = false
                tvGetCode.text = it.toString() + "s"
            }
        })
        // Watchers fire only on edits, so the initial disabled state and alpha are set here.
        tvSubmit.isEnabled = false
        changeButtonAlpha()
    }

    private fun sendSms() {
        Verifier(this)
            .addPhone(newPhone)
            .check {
                // Disabled before the request so repeated taps cannot send several SMS; it is
                // enabled again only in onError, while on success the countdown observer controls
                // it.
                tvGetCode.isEnabled = false
                showDialog()
                Api.get()
                    .get(
                        url = "user/smsCode/getCode",
                        map = mapOf(
                            "phone" to newPhone,
                            "codeType" to CodeType.CHANGE_PHONE.value
                        )
                    )
                    .defaultScheduler()
                    .subscribe(object : RespSubscriber<JsonObject>(this@ChangePhoneActivity, null) {
                        override fun onSuccess(result: JsonObject, msg: String) {
                            createToast(this@ChangePhoneActivity, "发送成功", 0).show()
                            // Once started, the timer's values reach the observer set up in
                            // onCreate.
                            codeCountDown.startTimer()

                        }

                        override fun showToast(): Boolean {
                            return true
                        }

                        override fun onError(code: Int, msg: String?) {
                            super.onError(code, msg)
                            tvGetCode.isEnabled = true
                        }
                    })
            }
    }

    /**
     * Called only after the Verifier check on both phone and code has passed.
     */
    private fun submit() {
        showDialog()
        Api.get()
            .put(
                url = "user/user/updatePhone",
                map = mapOf(
                    "userId" to loginUser(this),
                    "phone" to newPhone,
                    "smsCode" to code
                )
            )
            .defaultScheduler()
            .subscribe(object : RespSubscriber<JsonObject>(this, null) {
                override fun onSuccess(result: JsonObject, msg: String) {
                    createToast(this@ChangePhoneActivity, "修改成功", 0).show()
                    // Tells the launching screen that the number changed before this activity
                    // closes.
                    setResult(Activity.RESULT_OK)
                    finish()
                }

                override fun showToast(): Boolean {
                    return true
                }

                override fun onError(code: Int, msg: String?) {
                    super.onError(code, msg)
                }
            })
    }

    /**
     * Keeps the button's look in line with its enabled flag: full opacity when enabled, half when
     * not.
     */
    private fun changeButtonAlpha() {
        if (tvSubmit.isEnabled) {
            tvSubmit.alpha = 1f
        } else {
            tvSubmit.alpha = 0.5f
        }
    }
}
