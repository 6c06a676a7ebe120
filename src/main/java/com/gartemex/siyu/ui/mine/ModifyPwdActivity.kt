/*
 * Lets the user reset their password by SMS code for the phone number passed in the intent. Field
 * values are copied into code, pwd and confirmPwd as the user types. The code button checks the
 * phone through Verifier and asks the server for a reset code. Only a successful send starts the
 * 60-second CountDownTimerViewModel, whose elapsed-time LiveData drives the button's text and
 * enabled state. Submit validates the three values through Verifier, then posts phone, hashed
 * password and code, and closes the screen on success.
 */
package com.gartemex.siyu.ui.mine

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.hidePhone
import cn.kt.baselib.utils.md5
import com.gartemex.siyu.R
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.CodeType
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.util.Verifier
import com.gartemex.siyu.viewmodel.CountDownTimerViewModel
import com.google.gson.JsonObject
import kotlinx.android.synthetic.main.activity_modify_pwd.*
import splitties.toast.toast

class ModifyPwdActivity : TitleActivity() {

    /**
     * Read lazily on first use, so the intent extra is available by the time onCreate needs it.
     */
    private val phone by lazy { intent.getStringExtra("phone") }

    /**
     * The ViewModel is scoped to this activity; maxSecond is set when this property is first read,
     * before startTimer can run.
     */
    private val codeCountDown: CountDownTimerViewModel by lazy {
        ViewModelProvider(this).get(CountDownTimerViewModel::class.java).apply {
            maxSecond = 60
        }
    }
    /**
     * Each field starts empty, so submitting untouched fields hands empty strings to Verifier.
     */
    private var code = ""
    private var pwd = ""
    private var confirmPwd = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_modify_pwd)
        setTitle("修改密码")
        etPhone.text = hidePhone(phone)
        etCode.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // Trimmed after every edit, so leading or trailing spaces never reach validation
                // or the request.
                code = s.toString().trim()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        etPwd.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                pwd = s.toString().trim()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        etConfirmPwd.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                confirmPwd = s.toString().trim()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        tvGetCode.setOnClickListener { sendSms() }
        // Shows the remaining seconds; at zero the code button becomes usable again
        codeCountDown.mElapsedTime.observe(this, Observer { aLong ->
            if (aLong == null || aLong != 0L) {
                tvGetCode.isEnabled = false
                tvGetCode.text = "${aLong}s"
            } else {
                tvGetCode.isEnabled = true
                tvGetCode.text = "获取验证码"
            }
        })
        // Only code, pwd and confirmPwd are given to Verifier here; the phone is checked by
        // sendSms instead.
        tvSubmit.setOnClickListener {
            Verifier(this)
                .addCode(code)
                .addPwd(pwd)
                .addConfirmPwd(confirmPwd)
                .check { submit() }
        }
    }

    private fun sendSms(){
        Verifier(this)
            .addPhone(phone)
            .check {
                // Disabled before the request starts so repeated taps cannot send several SMS
                // requests at once.
                tvGetCode.isEnabled = false
                showDialog()
                defaultScheduler(
                    Api.get().get(
                        "user/smsCode/getCode",
                        mapOf("phone" to phone, "codeType" to CodeType.RESET_PWD.value)
                    )
                ).subscribe(object :
                    RespSubscriber<JsonObject>(this) {

                    override fun onSuccess(obj: JsonObject, msg: String?) {
                        toast("发送成功")
                        // The countdown starts only after the server confirms the send, so a
                        // failed request never locks the button.
                        codeCountDown.startTimer()
                    }

                    override fun showToast(): Boolean {
                        return true
                    }

                    override fun onError(code: Int, message: String?) {
                        // Re-enabling after the base handling lets the user try again at once.
                        super.onError(code, message)
                        tvGetCode.isEnabled = true
                    }
                })
            }
    }

    private fun submit() {
        showDialog()
        defaultScheduler(
            Api.get().post(
                "user/user/updatePwdBySms",
                mapOf(
                    "phone" to phone,
                    "password" to pwd.md5(),
                    "smsCode" to code
                )
            )
        ).subscribe(object : RespSubscriber<JsonObject>(this) {
            override fun onSuccess(obj: JsonObject, msg: String?) {
                toast("修改成功")
                // Closing the screen on success returns the user to the previous screen.
                finish()
            }

            override fun showToast(): Boolean {
                return true
            }
        })
    }

}
