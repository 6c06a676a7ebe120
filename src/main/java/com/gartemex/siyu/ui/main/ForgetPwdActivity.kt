/*
 * A password-reset screen where the user enters a phone number, an SMS code and a new password
 * twice, requests the code, then submits the reset. Text watchers show or hide each field's clear
 * button, and those visibilities are the shared state that decides whether the code and confirm
 * buttons look active. Requesting a code passes the phone through Verifier, then sends a GET
 * request; on success it starts a 60-second countdown view model whose emitted value drives the
 * code button's label and enabled flag. Submitting checks all four fields, then posts the phone,
 * the md5 of the password and the code, closing the screen on success.
 */
package com.gartemex.siyu.ui.main

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import cn.kt.baselib.activity.BaseActivity
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.md5
import com.gartemex.siyu.R
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.CodeType
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.util.Verifier
import com.gartemex.siyu.viewmodel.CountDownTimerViewModel
import com.google.gson.JsonObject
import kotlinx.android.synthetic.main.activity_forget_pwd.*
import splitties.toast.toast

class ForgetPwdActivity : BaseActivity() {

    /**
     * Lazily fetched from a ViewModelProvider scoped to this activity with a 60-second limit, so
     * the countdown outlives configuration changes; its values are read by the observer registered
     * in onCreate.
     */
    val codeCountDown by lazy {
        ViewModelProvider(this).get(CountDownTimerViewModel::class.java).apply {
            maxSecond = 60
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forget_pwd)
        // Runs once before any watcher fires, so the code button starts in the state matching the
        // phone field's current text.
        CodeButonShow()
        // Tapping the background root hides the soft keyboard.
        all_fogote_bg.setOnClickListener {
            all_fogote_bg?.let { it1 -> hideSoftKeyboard(it1) }
        }

        delete_iphone.setOnClickListener {
            etPhone.setText("")
        }
        delete_yz.setOnClickListener {
            etCode.setText("")
        }
        delete_first_psw.setOnClickListener {
            etPwd.setText("")
        }
        delete_secound_psw.setOnClickListener {
            etConfirmPwd.setText("")
        }

        etPhone.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // All four watchers follow the same pattern: the clear button shows only while its
                // field has text, then the button-state helpers read those visibilities; only the
                // phone watcher also refreshes the code button.
                delete_iphone.visibility = if (TextUtils.isEmpty(s)) View.GONE else View.VISIBLE
                loginButonShow()
                CodeButonShow()
            }

            override fun beforeTextChanged(
                s: CharSequence?, start: Int,
                count: Int, after: Int
            ) {

            }

            override fun onTextChanged(
                s: CharSequence?, start: Int,
                before: Int, count: Int
            ) {

            }

        })
        etCode.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                delete_yz.visibility = if (TextUtils.isEmpty(s)) View.GONE else View.VISIBLE
                loginButonShow()
            }

            override fun beforeTextChanged(
                s: CharSequence?, start: Int,
                count: Int, after: Int
            ) {

            }

            override fun onTextChanged(
                s: CharSequence?, start: Int,
                before: Int, count: Int
            ) {

            }

        })
        etPwd.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                delete_first_psw.visibility = if (TextUtils.isEmpty(s)) View.GONE else View.VISIBLE
                loginButonShow()
            }

            override fun beforeTextChanged(
                s: CharSequence?, start: Int,
                count: Int, after: Int
            ) {

            }

            override fun onTextChanged(
                s: CharSequence?, start: Int,
                before: Int, count: Int
            ) {

            }

        })
        etConfirmPwd.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                delete_secound_psw.visibility = if (TextUtils.isEmpty(s)) View.GONE else View.VISIBLE
                loginButonShow()
            }

            override fun beforeTextChanged(
                s: CharSequence?, start: Int,
                count: Int, after: Int
            ) {

            }

            override fun onTextChanged(
                s: CharSequence?, start: Int,
                before: Int, count: Int
            ) {

            }

        })

        tvBack.setOnClickListener {
            onBackPressed()
        }

        // The phone is read and trimmed at tap time; sendSms validates it before any request.
        tvGetCode.setOnClickListener {
            //发送短信
            val phone = etPhone.text.toString().trim()
            sendSms(phone)
        }

        codeCountDown.mElapsedTime.observe(this, Observer {
            // The countdown emits remaining seconds, and 0 means idle or finished, which restores
            // the "get code" label and enables the button; a value such as 42 shows "42s" and
            // keeps it disabled.
            if (it == 0L) {
                tvGetCode.isEnabled = true
                tvGetCode.text = "获取验证码"
            } else {
                tvGetCode.isEnabled = false
                tvGetCode.text = "${it}s"
            }
        })


        // All four values are trimmed here, so spaces typed at either end of the password are not
        // part of what gets hashed.
        tvSure.setOnClickListener {
            val phone = etPhone.text.toString().trim()
            val code = etCode.text.toString().trim()
            val pwd = etPwd.text.toString().trim()
            val cPwd = etConfirmPwd.text.toString().trim()
            submit(phone, code, pwd, cPwd)
        }

    }

    /**
     * The network call runs only if Verifier accepts the phone; the lambda passed to check is what
     * runs next.
     */
    private fun sendSms(phone: String) {
        Verifier(this)
            .addPhone(phone)
            .check {
                // Disabling the button before the request blocks repeat taps while it is in
                // flight; onError re-enables it, and on success the countdown takes over the
                // enabled flag.
                tvGetCode.isEnabled = false
                showDialog()
                // codeType carries the reset-password value from CodeType, telling the endpoint
                // which kind of code to send.
                Api.get().get("user/smsCode/getCode", mapOf("phone" to phone, "codeType" to CodeType.RESET_PWD.value))
                    .defaultScheduler().subscribe(object : RespSubscriber<JsonObject>(this, null) {

                        override fun onSuccess(o: JsonObject?, code: String?) {
                            toast("发送成功")
                            // The timer starts only after a successful send, so a failed request
                            // leaves no countdown running.
                            codeCountDown.startTimer()
                        }

                        override fun showToast(): Boolean {
                            return true
                        }

                        override fun onError(code: Int, msg: String?) {
                            super.onError(code, msg)
                            // The base error handling runs first, then the button is unlocked so
                            // the user can try again.
                            tvGetCode.isEnabled = true
                        }
                    })
            }
    }

    /**
     * The request runs only if Verifier accepts the phone, code, password and confirmation.
     */
    private fun submit(phone: String, code: String, pwd: String, cPwd: String) {
        Verifier(this)
            .addPhone(phone)
            .addCode(code)
            .addPwd(pwd)
            .addConfirmPwd(cPwd)
            .check {
                showDialog()
                // The password is sent as its md5 hash rather than as typed, and the confirmation
                // is used only for checking, never sent.
                Api.get().post(
                    "user/user/updatePwdBySms",
                    mapOf("phone" to phone, "password" to pwd.md5(), "smsCode" to code)
                )
                    .defaultScheduler().subscribe(object : RespSubscriber<JsonObject>(this, null) {

                        override fun onSuccess(o: JsonObject?, code: String?) {
                            toast("找回密码成功")
                            // On success the activity finishes, returning to the screen that
                            // started it.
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
    }

    /**
     * 所有输入框都有内容时才启用确认按钮
     */
    private fun loginButonShow() {
        // Clear-button visibility stands in for "field has text", so the confirm button is active
        // only when all four fields are non-empty; a phone, a code and one password still leave it
        // inactive.
        if (delete_iphone.visibility == View.VISIBLE && delete_yz.visibility == View.VISIBLE && delete_first_psw.visibility == View.VISIBLE && delete_secound_psw.visibility == View.VISIBLE) {
            isLogInBtShow(true)
        } else {
            isLogInBtShow(false)
        }
    }

    /**
     * The clickable flag and the background drawable change together, so the button's look matches
     * whether it accepts taps.
     */
    fun isLogInBtShow(isshow: Boolean) {
        if (isshow) {
            tvSure.isClickable = true
            tvSure.setBackgroundResource(R.drawable.shape_8d4_e71_24r)

        } else {

            tvSure.isClickable = false
            tvSure.setBackgroundResource(R.drawable.shape_8d4_e71_24r_disable)
        }
    }

    /**
     * The code button depends only on the phone field having text; length and format are checked
     * by Verifier when the code is requested.
     */
    private fun CodeButonShow() {
        if (delete_iphone.visibility == View.VISIBLE) {
            isCodeBtShow(true)
        } else {
            isCodeBtShow(false)
        }
    }

    /**
     * Pairs the clickable flag with the drawable in the same way as isLogInBtShow; it sets
     * isClickable, a separate flag from the isEnabled that the countdown observer controls.
     */
    fun isCodeBtShow(isshow: Boolean) {
        if (isshow) {
            tvGetCode.isClickable = true
            tvGetCode.setBackgroundResource(R.drawable.shape_8d4_e71_24r)
        } else {
            tvGetCode.isClickable = false
            tvGetCode.setBackgroundResource(R.drawable.shape_8d4_e71_24r_disable)
        }
    }
}
