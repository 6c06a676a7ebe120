/*
 * Lets the user prove they own the phone number passed in as the "phone" extra, by requesting an
 * SMS code and submitting it for a server check. sendSms asks the server for a code and starts the
 * 60-second countdown. The countdown's LiveData then controls whether the get-code button is
 * enabled and what it says. Once the code passes the server check, checkPhone opens
 * ChangePhoneActivity for a result. A RESULT_OK from that screen is passed back up and this screen
 * finishes.
 */
package com.gartemex.siyu.ui.mine

import android.app.Activity
import android.content.Intent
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
import com.gartemex.siyu.util.fillIntentArguments
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.viewmodel.CountDownTimerViewModel
import com.google.gson.JsonObject
import kotlinx.android.synthetic.main.activity_valid_old_phone.*
import splitties.toast.toast

class ValidOldPhoneActivity : TitleActivity() {
    /**
     * Read lazily from the launching intent and can be null if the extra is missing; the same
     * value is sent to both requests and forwarded to the next screen.
     */
    val phone by lazy { intent.getStringExtra("phone") }

    /**
     * The countdown lives in this activity's ViewModel store, so it is kept across configuration
     * changes. maxSecond is set on first access, which is the observe call in onCreate, so it is
     * in place before any startTimer call.
     */
    val codeCountDown by lazy {
        ViewModelProvider(this).get(CountDownTimerViewModel::class.java).apply{
            maxSecond = 60L
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_valid_old_phone)
        setTitle("验证原手机号")


        etCode.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Whitespace alone enables submit; the click handler trims it, and Verifier then
                // checks the trimmed value.
                tvSubmit.isEnabled = !(s==null || s.isEmpty())
                changeButtonAlpha()
            }
        })

        tvGetCode.setOnClickListener {
            sendSms()
        }

        tvSubmit.setOnClickListener {
            val phoneCode = etCode.text.toString().trim()
            // checkPhone runs only if Verifier accepts the trimmed code and invokes the check
            // block.
            Verifier(this)
                .addCode(phoneCode)
                .check {
                    checkPhone(phoneCode)
                }
        }

        codeCountDown.mElapsedTime.observe(this, Observer {
            // A value of 0 means no countdown is running. Any other value, such as 42, disables
            // the button and shows "42s".
            if (it == 0L) {
                tvGetCode.isEnabled = true
                tvGetCode.text = "获取验证码"
            } else {
                tvGetCode.isEnabled = false
                tvGetCode.text = "${it}s"
            }
        })

        tvPhone.text = phone.hidePhone()

        // Submit starts disabled and dimmed, because afterTextChanged fires only once the text
        // changes.
        tvSubmit.isEnabled = false
        changeButtonAlpha()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // requestCode is not checked; the only request started here uses 1. A cancelled result
        // leaves this screen open.
        if (resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    private fun sendSms() {
        Verifier(this)
            .addPhone(phone)
            .check {
                // The button is disabled before the request so repeated taps cannot send again.
                // onError re-enables it; after success the running countdown keeps it disabled
                // until it reaches 0.
                tvGetCode.isEnabled = false
                showDialog()
                val paramsMap = mapOf(
                    "phone" to phone,
                    "codeType" to CodeType.VALID_OLD_PHONE.value
                )
                Api.get().get("user/smsCode/getCode", paramsMap)
                    .defaultScheduler()
                    .subscribe(object : RespSubscriber<JsonObject>(this, null) {
                        override fun showToast(): Boolean {
                            return true
                        }

                        override fun onSuccess(json: JsonObject, message: String?) {
                            toast("发送成功")
                            codeCountDown.startTimer()
                        }

                        override fun onError(code: Int, msg: String?) {
                            super.onError(code, msg)
                            tvGetCode.isEnabled = true
                        }
                    })
            }
    }

    /**
     * Sends the logged-in user id, the phone and the entered code; the next screen opens only when
     * the server reports success.
     */
    fun checkPhone(code: String) {
        showDialog()
        val param = mapOf(
            "userId" to loginUser(),
            "phone" to phone,
            "smsCode" to code
        )
        Api.get().get("user/user/checkOldPhone", param)
            .defaultScheduler()
            .subscribe(object : RespSubscriber<JsonObject>(this, null) {
                override fun showToast(): Boolean {
                    return true
                }

                override fun onSuccess(json: JsonObject, message: String?) {
                    val intent = Intent(this@ValidOldPhoneActivity, ChangePhoneActivity::class.java)
                    fillIntentArguments(intent, arrayOf("phone" to phone))
                    startActivityForResult(intent, 1)
                }

                override fun onError(code: Int, msg: String?) {
                    super.onError(code, msg)
                }
            })
    }

    /**
     * Dims submit to half opacity whenever it is disabled; call it after every change to
     * isEnabled.
     */
    private fun changeButtonAlpha() {
        if (tvSubmit.isEnabled)
            tvSubmit.alpha = 1.0f
        else
            tvSubmit.alpha = 0.5f
    }

}
