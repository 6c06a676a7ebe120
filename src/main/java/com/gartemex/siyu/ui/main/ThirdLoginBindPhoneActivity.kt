/*
 * Links a phone number to a QQ or WeChat third-party login. The user first requests an SMS code,
 * which starts a 60-second countdown that keeps the code button disabled. Submitting the code
 * validates it and then checks the phone's status on the server, as one chained request. Depending
 * on that status, the screen refuses a phone already bound to the same platform, offers to bind
 * the social account to the existing user, or forwards the filled RegisterUserBean to
 * RegisterInfoActivity with request code 1. A successful bind, or a RESULT_OK from that screen,
 * finishes this activity with RESULT_OK.
 */
package com.gartemex.siyu.ui.main

import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import cn.kt.baselib.activity.BaseActivity
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.ioScheduler

import com.gartemex.siyu.R
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.ApiException
import com.gartemex.siyu.net.CodeType
import com.gartemex.siyu.net.LoginType
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.bean.Resp
import com.gartemex.siyu.ui.main.bean.RegisterUserBean
import com.gartemex.siyu.ui.mine.bean.UserSetStatusBean
import com.gartemex.siyu.util.Verifier
import com.gartemex.siyu.util.fillIntentArguments
import com.gartemex.siyu.util.showConfirmDialog
import com.gartemex.siyu.viewmodel.CountDownTimerViewModel

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

import io.reactivex.Flowable

import kotlinx.android.synthetic.main.activity_third_login_bind_phone.*

import okhttp3.ResponseBody

import splitties.toast.toast

class ThirdLoginBindPhoneActivity : BaseActivity() {
    /**
     * The bean is read from the "data" extra on first access; the cast throws if that extra is
     * missing or has another type.
     */
    private val registerBean: RegisterUserBean by lazy {
        intent.getSerializableExtra("data") as RegisterUserBean
    }

    /**
     * Every login type other than QQ, including WX, maps to the WeChat bind-phone code type. The
     * same value is sent both when requesting and when validating the code, so the two calls
     * always agree.
     */
    private val type: String by lazy {
        if (registerBean.loginType == LoginType.QQ) CodeType.QQ_BIND_PHONE.value else CodeType.WX_BIND_PHONE.value
    }
    /**
     * Obtained through ViewModelProvider so the running countdown survives configuration changes.
     * maxSecond is reassigned the first time each new activity instance reads this property.
     */
    private val codeCountDown: CountDownTimerViewModel by lazy {
        ViewModelProvider(this).get(CountDownTimerViewModel::class.java).apply {
            maxSecond = 60L
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_third_login_bind_phone)
        findViewById<TextView>(R.id.tvPwdLogin).setOnClickListener {
            // 密码认证
            finish()
        }
        findViewById<TextView>(R.id.tvGetCode).setOnClickListener {
            val phone = etPhone.text.toString().trim()
            sendSms(phone)
        }

        findViewById<TextView>(R.id.tvLogin).setOnClickListener {
            login()
        }

        // A value of 0 restores the button label and enables it. Any other value, for example 42,
        // shows "42s" and keeps the button disabled, so no second code can be requested
        // mid-countdown.
        codeCountDown.mElapsedTime.observe(this, Observer {
            if (it == 0L) {
                tvGetCode.isEnabled = true
                tvGetCode.text = ("获取验证码")
            } else {
                tvGetCode.isEnabled = false
                tvGetCode.text = ("${it}s")
            }
        })


    }

    /**
     * Request code 1 is the RegisterInfoActivity launch in checkSms. Passing its success upward
     * lets the caller close the login flow as well.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && requestCode == 1) {
            setResult(RESULT_OK)
            finish()
        }
    }

    private fun sendSms(phone: String) {
        Verifier(this)
            .addPhone(phone)
            .check {
                // The button is disabled before the request to block repeated taps. onError
                // enables it again, while on success the countdown observer takes over control of
                // it.
                tvGetCode.isEnabled = false
                showDialog()
                Api.get()
                    .get(
                        "user/smsCode/getCode", mapOf(
                            "phone" to phone,
                            "codeType" to type
                        )
                    )
                    .defaultScheduler()
                    .subscribe(object : RespSubscriber<JsonObject>(this, null) {
                        override fun onSuccess(data: JsonObject?, msg: String?) {
                            toast("发送成功")
                            codeCountDown.startTimer()
                        }

                        override fun showToast(): Boolean = true

                        override fun onError(code: Int, msg: String?) {
                            super.onError(code, msg)
                            tvGetCode.isEnabled = true
                        }
                    })
            }
    }

    private fun login() {
        val phone = etPhone.text.toString().trim()
        val code = etCode.text.toString().trim()

        // The check lambda runs only when both the phone and the code pass Verifier's checks.
        Verifier(this)
            .addPhone(phone)
            .addCode(code)
            .check {
                checkSms(phone, code)
            }
    }

    private fun checkSms(phone: String, code: String) {
        showDialog()
        Api.get().get(
            "user/smsCode/validateSmsCode",
            mapOf(
                "phone" to phone,
                "verifyCode" to code,
                "codeType" to type
            )
        ).ioScheduler()
            .flatMap<ResponseBody> {
                // The validation response is parsed by hand because it must be inspected inside
                // flatMap before the next request is chained; use closes the body stream
                // afterwards.
                val resp = it.use { body ->
                    Gson().fromJson<Resp<JsonElement>>(
                        body.charStream(),
                        object : TypeToken<Resp<JsonElement>>() {}.type
                    )
                }
                // Only a successful validation issues checkPhone. A failed one becomes an
                // ApiException carrying the server's code and message, so RespSubscriber's onError
                // reports it like any other failure.
                if (resp.isSuccess) {
                    Api.get().get("user/user/checkPhone", mapOf("phone" to phone))
                        .ioScheduler()
                } else {
                    Flowable.error<ResponseBody>(ApiException(resp.code, resp.msg))
                }
            }
                .defaultScheduler()
                .subscribe(object : RespSubscriber<UserSetStatusBean>(this, null) {
                    override fun onSuccess(data: UserSetStatusBean?, msg: String?) {
                        // Branch order matters. The already-bound checks for the current platform
                        // come first, so a phone that is registered and already linked to this
                        // platform is refused rather than offered a bind. When data is null, every
                        // condition is false and the flow falls through to registration.
                        when {
                            data?.isBindQq == true && registerBean.loginType == LoginType.QQ ->{
                                toast("该手机号已绑定QQ，请更换后重试。")
                            }
                            data?.isBindWaChat == true && registerBean.loginType == LoginType.WX ->{
                                toast("该手机号已绑定微信，请更换后重试。")
                            }

                            data?.bindPhone == true -> {
                                // 提示绑定到原账号
                                this@ThirdLoginBindPhoneActivity.showConfirmDialog("该手机号已注册，是否绑定到对应账号？", "绑定") { _, _ ->
                                    // 调用绑定接口
                                    bindPhone(data.userId)
                                }
                            }
                            else -> {
                                // 填写用户资料
                                registerBean.phone = phone
                                // The bean now carries the verified phone and goes to the info
                                // screen; its RESULT_OK comes back through onActivityResult.
                                val intent = Intent(this@ThirdLoginBindPhoneActivity, RegisterInfoActivity::class.java)
                                fillIntentArguments(intent, arrayOf<Pair<String, Any?>>("data" to registerBean))
                                startActivityForResult(intent, 1)
                            }
                        }
                    }

                    override fun showToast(): Boolean = true

                    override fun onError(code: Int, msg: String?) {
                        super.onError(code, msg)
                    }
                })
    }

    /**
     * QQ maps to bindType 2 and every other login type to 1, taking the matching unionid and
     * nickname from the bean. A null userId is sent as an empty string.
     */
    private fun bindPhone(userId: String?) {
        val unionid: String
        val nickName: String
        val bindType: Int
        if (registerBean.loginType == LoginType.QQ) {
            unionid = registerBean.qqUnionid
            nickName = registerBean.qqNickName
            bindType = 2
        } else {
            unionid = registerBean.wxUnionid
            nickName = registerBean.wxNickName
            bindType = 1
        }
        showDialog("绑定中...", false)
        Api.get()
            .put(
                "user/user/bindWaChatOrQq",
                mapOf(
                    "userId" to (userId ?: ""),
                    "unionId" to unionid,
                    "nickName" to nickName,
                    "bindType" to bindType
                )
            )
            .defaultScheduler()
            .subscribe(object : RespSubscriber<JsonElement>(this, null) {
                override fun onSuccess(data: JsonElement?, msg: String?) {
                    toast("绑定成功")
                    // Besides RESULT_OK, the caller receives type 1 and the bean, which tells a
                    // bind apart from a completed registration, whose result carries no extras.
                    setResult(
                        RESULT_OK, Intent().apply {
                            putExtra("type", 1)
                            putExtra("data", registerBean)
                        }
                    )
                    finish()
                }

                override fun showToast(): Boolean = true

                override fun onError(code: Int, msg: String?) {
                    super.onError(code, msg)

                }

            })
    }

    /**
     * super is not called, so the back key does nothing. The screen can only be left through
     * tvPwdLogin, a successful bind or a completed registration.
     */
    override fun onBackPressed() {
        // do nothing.
    }
}
