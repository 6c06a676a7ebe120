/*
 * Runs the account-cancellation confirmation screen: it takes the phone number passed in the
 * "iphone" extra, requests an SMS code on open, and collects the code the user types. The request
 * button sends the phone and code through UserInfoViewModel, and the screen reacts to its
 * cancelAccountLive result. On success it logs out locally and from the NIM IM service, closes all
 * activities and opens the login screen. A 60-second CountDownTimerViewModel switches the resend
 * button between a seconds countdown and an enabled retry state.
 */
package com.gartemex.siyu.ui.mine

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.utils.defaultScheduler
import com.gartemex.siyu.R
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.CodeType
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.ui.main.LoginActivity
import com.gartemex.siyu.ui.main.viewmodel.UserInfoViewModel
import com.gartemex.siyu.ui.mine.view.VerifyCodeEditText
import com.gartemex.siyu.util.Verifier
import com.gartemex.siyu.util.fillIntentArguments
import com.gartemex.siyu.util.logoutUser
import com.gartemex.siyu.viewmodel.CountDownTimerViewModel
import com.google.gson.JsonObject
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.auth.AuthService
import splitties.toast.createToast

/**
 * 账号注销confir
 */
class DestoryUserConfirActivity : TitleActivity() {
    var iphone: String? = null
    var confirCode: String? = null
    /**
     * Created lazily, so maxSecond is set to 60 only once, when the view model is first fetched
     * for this activity.
     */
    internal val codeCountDown: CountDownTimerViewModel by lazy {
        val timerViewModel = ViewModelProvider(this).get(CountDownTimerViewModel::class.java)
        timerViewModel.maxSecond = 60
        timerViewModel
    }
    private val mUserInfoViewModel: UserInfoViewModel by lazy {
        ViewModelProvider(this).get(UserInfoViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activtiy_destory_user_confir)
        setTitle("账号注销")
        iphone = intent.getStringExtra("iphone")
        // Requests a code as soon as the screen opens, so iphone must already be read from the
        // intent.
        sendSms()
        findViewById<AppCompatTextView>(R.id.head).text = iphone?.let { changPhoneNumber(it) }
        findViewById<VerifyCodeEditText>(R.id.et_sms_code).setOnVerifyCodeChangedListener(object :
            VerifyCodeEditText.OnVerifyCodeChangedListener {
            override fun onVerCodeChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            // Holds the last completed input; edits after completion do not clear it until a new
            // full code is entered.
            override fun onInputCompleted(code: CharSequence) {
                confirCode = code.toString()
            }
        })

        findViewById<TextView>(R.id.request).setOnClickListener {
            // Requires a completed code of at least four characters before any cancellation
            // request is made.
            if (confirCode == null || confirCode!!.length < 4) {
                createToast(this, "请输入验证码", 0).show()
                return@setOnClickListener
            }
            if(null == iphone){
                createToast(this, "为获取到手机号", 0).show()
                return@setOnClickListener
            }
            // The outcome arrives asynchronously through cancelAccountLive, observed below.
            mUserInfoViewModel.destoryUser(iphone!!,confirCode)

        }


        // Logout order on success: clear local user data, log out of the IM service, close open
        // activities, then start the login screen.
        mUserInfoViewModel.cancelAccountLive.observe(this, Observer { b ->
            if (b) {
                createToast(this, "注销成功", 0).show()
                logoutUser(this)
                NIMClient.getService(AuthService::class.java).logout()
                closeAll()
                val logintent = Intent(this, LoginActivity::class.java)
                logintent.fillIntentArguments()
                startActivity(logintent)

            } else {
                createToast(this, "操作失败", 0).show()
            }


        })
        findViewById<TextView>(R.id.tvGetCode).setOnClickListener {
            sendSms()
        }
        // Each tick shows the remaining seconds and keeps the button disabled; reaching 0
        // re-enables it for a resend.
        codeCountDown.mElapsedTime.observe(this, Observer { time ->
            if (time == 0L) {
                findViewById<TextView>(R.id.tvGetCode).isEnabled = true
                findViewById<TextView>(R.id.tvGetCode).text = "重发验证码？"
            } else {
                findViewById<TextView>(R.id.tvGetCode).text = "${time}s"
                findViewById<TextView>(R.id.tvGetCode).isEnabled = false
            }
        })

    }

    // 隐藏手机号中间四位，长度不足 11 位时返回空串
    fun changPhoneNumber(phoneNumber: String): String {
        val number = StringBuffer()
        // Only numbers of 11 or more characters are masked, e.g. "13812345678" becomes
        // "138****5678"; characters after the eleventh are dropped.
        if (phoneNumber.length > 10) {
            number.append(phoneNumber.substring(0, 3))
                .append(phoneNumber.substring(3, 7).replace(phoneNumber.substring(3, 7), "****"))
                .append(phoneNumber.substring(7, 11))
        }
        return number.toString()
    }

    private fun sendSms() {
        val verifier = Verifier(this)
        // The block runs only if the verifier accepts the phone; the button is disabled first so a
        // second request cannot start while one is pending.
        verifier.addPhone(iphone ?: "").check {
            findViewById<TextView>(R.id.tvGetCode).isEnabled = false
            showDialog()
            defaultScheduler(
                Api.get().get(
                    "user/smsCode/getCode",
                    mapOf(
                        "phone" to (iphone ?: ""),
                        "codeType" to CodeType.CANCELACCOUNT.value
                    )

                )
            ).subscribe(object : RespSubscriber<JsonObject>(this, null) {
                // Lets the base subscriber show its own toasts for responses.
                override fun showToast(): Boolean = true

                override fun onSuccess(t: JsonObject?, msg: String) {
                    t as JsonObject?
                    createToast(this@DestoryUserConfirActivity, "发送成功", 0).show()
                    // The countdown starts only after the server confirms the send.
                    codeCountDown.startTimer()
                }

                // On failure no countdown runs, so the button is re-enabled here to allow a retry.
                override fun onError(code: Int, msg: String?) {
                    super.onError(code, msg)
                    findViewById<TextView>(R.id.tvGetCode).isEnabled = true
                    findViewById<TextView>(R.id.tvGetCode).text = "重发验证码？"
                }
            })
        }
    }
}
