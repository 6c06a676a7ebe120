/*
 * Runs the login screen, which offers phone login by SMS code or password, plus QQ and WeChat
 * login through ShareSDK. Each path posts to the server. A registered user gets their login info
 * saved and is sent to MainActivity; an unregistered user is forwarded to a registration or
 * phone-binding screen. Text watchers keep each field's delete icon visible only while the field
 * has text, and the login and get-code buttons are then switched on or off by reading those icons'
 * visibility. Button-started logins pass the agreement check in checkProtocol first. The cached
 * location and the JPush registration ID are added to third-party login requests.
 */
package com.gartemex.siyu.ui.main

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import cn.jpush.android.api.JPushInterface
import cn.kt.baselib.activity.BaseActivity
import cn.kt.baselib.activity.WebViewActivity
import cn.kt.baselib.constant.Constant
import cn.kt.baselib.utils.PermissionUtils
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.invisible
import cn.kt.baselib.utils.log
import cn.kt.baselib.utils.md5
import cn.kt.baselib.utils.optBoolean
import cn.kt.baselib.utils.visible
import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.tencent.qq.QQ
import cn.sharesdk.wechat.friends.Wechat

import com.gartemex.siyu.LApplication
import com.gartemex.siyu.R
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.CodeType
import com.gartemex.siyu.net.LoginType
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.ui.im.location.model.NimLocation
import com.gartemex.siyu.ui.main.bean.RegisterUserBean
import com.gartemex.siyu.util.Verifier
import com.gartemex.siyu.util.getPhone
import com.gartemex.siyu.util.saveLoginInfo
import com.gartemex.siyu.util.savePhone
import com.gartemex.siyu.util.showConfirmDialog
import com.gartemex.siyu.util.startActivity
import com.gartemex.siyu.util.startActivityForResult
import com.gartemex.siyu.viewmodel.CountDownTimerViewModel
import com.example.liv_common_renyu.listener.CustomClickListener
import com.google.gson.JsonObject
import com.jeremyliao.liveeventbus.LiveEventBus

import kotlinx.android.synthetic.main.activity_login.*

import splitties.toast.toast

class LoginActivity : BaseActivity() {

    /**
     * Flipped by tvLoginType and forced back to 0 by tvLogin_back. It is read by login,
     * changeLoginUI and loginButonShow to pick the active form.
     */
    private var loginType = 0 //0短信登录，1密码登录
    /**
     * The ViewModel is scoped to this activity through ViewModelProvider(this), so its countdown
     * outlives configuration changes. maxSecond is set when the lazy value is first read.
     */
    internal val codeCountDown by lazy {
        ViewModelProvider(this).get(CountDownTimerViewModel::class.java).apply {
            maxSecond = 60
        }
    }
    /**
     * Filled by the LApplication.mLocation observer in onCreate. While it is null, createLoginMap
     * adds no location or registration fields to third-party logins.
     */
    private var mLocation: NimLocation? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        // Location updates start only in the grant callback. On denial only a log line is written,
        // so mLocation gets a value only if LApplication.mLocation emits one from elsewhere.
        PermissionUtils.requestPemission(this, false, {
            log("dev 所有申请的权限都已通过")
            //初始化定位
            LApplication.app.startLocation()
        }, {
            log("dev 您拒绝了如下权限")
        },Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION)
        // The saved phone is filled in before the phone watcher is attached, so setText fires no
        // watcher here. That is why the delete icon and the code button are updated by hand.
        val phone = getPhone()
        if (!TextUtils.isEmpty(phone)) {
            etPhone.setText(phone)
            delete_iphone.visibility = View.VISIBLE
            CodeButonShow()
        }
        all_bg.setOnClickListener {
            // Tapping the background closes the soft keyboard.
            all_bg?.let { hideSoftKeyboard(it) }
        }
        tvLogin.setOnClickListener(object :CustomClickListener(){
            override fun onSingleClick() {
                login(etPhone.text.toString().trim())
            }
        })
        tvLoginType.setOnClickListener {
            // Toggles between 0 and 1 and redraws the form.
            loginType = if (loginType == 0) 1 else 0
            changeLoginUI()
        }
        tvLogin_back.setOnClickListener {
            loginType = 0
            changeLoginUI()
        }
        etPhone.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The icon's visibility must be set before loginButonShow and CodeButonShow run,
                // because both read it as the field-is-non-empty flag.
                delete_iphone.visibility = if (!TextUtils.isEmpty(s)) View.VISIBLE else View.GONE
                loginButonShow()
                CodeButonShow()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        })
        // Clearing the field fires the watcher, which hides the icon and turns both buttons off
        // again.
        delete_iphone.setOnClickListener { etPhone?.setText("") }
        etCode.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                delete_yanzheng.visibility = if (!TextUtils.isEmpty(s)) View.VISIBLE else View.GONE
                loginButonShow()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        })
        delete_yanzheng.setOnClickListener { etCode?.setText("") }
        delete_psw.setOnClickListener { etPwd?.setText("") }
        etPwd.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                delete_psw.visibility = if (!TextUtils.isEmpty(s)) View.VISIBLE else View.GONE
                loginButonShow()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        })
        tvQQ.setOnClickListener {
            checkProtocol {
                ShareSDK.getPlatform(QQ.NAME).also { mobShareLogin(it) }
            }
        }
        tvWeChat.setOnClickListener {
            checkProtocol {
                ShareSDK.getPlatform(Wechat.NAME).also { mobShareLogin(it) }
            }
        }
        tvGetCode.setOnClickListener {
            // The trimmed phone is checked by Verifier inside sendSms, not here.
            sendSms(etPhone.text.toString().trim())
        }
        tvForgetPwd.setOnClickListener {
            startActivityForResult<ForgetPwdActivity>(2)
        }
        tvProtocol.setOnClickListener {
            // The selected state of tvProtocol acts as the agreement checkbox that checkProtocol
            // reads.
            it.isSelected = !it.isSelected
        }
        tvUserProtocol.setOnClickListener(object :
            CustomClickListener() {
            override fun onSingleClick() {
                // The same HTML_URL base serves both pages: suffix "2" is the user agreement and
                // "1" is the privacy policy.
                startActivity<WebViewActivity>("url" to Api.HTML_URL + "2", "title" to "用户协议")
            }
        })
        tvPrivacy.setOnClickListener(object :
            CustomClickListener() {
            override fun onSingleClick() {
                startActivity<WebViewActivity>("url" to Api.HTML_URL + "1", "title" to "隐私政策")
            }
        })
        // A value of 0 re-enables the button and restores its label. Any other value, for example
        // 45, disables it and shows "45s". This sets isEnabled, which is separate from the
        // isClickable flag managed by isCodeBtShow.
        codeCountDown.mElapsedTime.observe(this, Observer {
            if (it == 0L) {
                tvGetCode.isEnabled = true
                tvGetCode.text = "获取验证码"
            } else {
                tvGetCode.isEnabled = false
                tvGetCode.text = "${it}s"
            }
        })

        // Keeps only the latest location; it is read later by createLoginMap.
        LApplication.mLocation.observe(this, Observer {
            this.mLocation = it
        })

        // Runs on every creation. Whatever the type, the kickout event is broadcast first.
        showNoticeDialog(intent)
    }

    /**
     * 根据 type 弹出账号状态提示：0 不提示，2 冻结，3 登录过期，其他为异地登录
     */
    private fun showNoticeDialog(intent: Intent?) {
        // With a null intent, type is null, which is not 0. The when then falls to else and shows
        // the other-device message.
        val type = intent?.getIntExtra("type", 0)
        // Broadcast before the type test, so even type 0 sends the kickout event.
        LiveEventBus.get<String>("global_user_kickout").broadcast("kickout", true, true)
        if (type == 0) {
            return
        } else {
            //被封禁/被踢/token过期
            val content: String = when (type) {
                2 -> {
                    "你的账号已被冻结！如有疑问请联系客服"
                }
                3 -> {
                    "当前账号登录已过期，请重新登录!"
                }
                else -> {
                    "检测到当前账号在其他设备登录，如不是本人操作，请尽快修改密码!"
                }
            }
            // The confirm callback is empty; the dialog only informs and dismisses.
            showConfirmDialog(content, "确定",
                cancelable = true) { _, _ ->
            }
        }


    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Unlike onCreate, a delivered intent triggers the notice, and its kickout broadcast, only
        // when it carries a "type" extra.
        if (intent != null && intent.hasExtra("type")) {
            showNoticeDialog(intent)
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results other than RESULT_OK are ignored. Codes 1 and 2 come from RegisterInfoActivity
        // and ForgetPwdActivity and need no follow-up.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                1, 2 -> {

                }
                3 -> {
                    //绑定QQ
                    if (data != null) {
                        // type 1 means binding succeeded. The returned bean's loginType, not the
                        // request code, decides whether QQ or WeChat login is retried, without
                        // checkProtocol.
                        if (data.getIntExtra("type", 0) == 1) {
                            val userBean =
                                data.getSerializableExtra("data") as RegisterUserBean
                            showDialog("自动登录中...", false)
                            if (userBean.loginType == LoginType.QQ) {
                                qqLogin(
                                    userBean.qqUnionid,
                                    userBean.qqOpenid,
                                    userBean.qqNickName
                                )
                            } else {
                                weChatLogin(
                                    userBean.wxUnionid,
                                    userBean.wxOpenid,
                                    userBean.wxNickName
                                )
                            }
                        }
                    } else {
                        // A RESULT_OK with no data closes the login screen.
                        finish()
                    }

                }
                4 -> {
                    //绑定微信
                    if (data != null) {
                        // Handled the same way as request code 3; only the request code that
                        // reached here differs.
                        if (data.getIntExtra("type", 0) == 1) {
                            val userBean =
                                data.getSerializableExtra("data") as RegisterUserBean
                            showDialog("自动登录中...", false)
                            if (userBean.loginType == LoginType.QQ) {
                                qqLogin(
                                    userBean.qqUnionid,
                                    userBean.qqOpenid,
                                    userBean.qqNickName
                                )
                            } else {
                                weChatLogin(
                                    userBean.wxUnionid,
                                    userBean.wxOpenid,
                                    userBean.wxNickName
                                )
                            }
                        }
                    } else {
                        finish()
                    }
                }
            }

        }
    }


    private fun sendSms(phone: String) {
        // The check block runs only after Verifier accepts the phone.
        Verifier(this)
            .addPhone(phone)
            .check {
                // Disabled before the request so repeated taps can't send twice. The countdown
                // re-enables it on success, and onError does so on failure.
                tvGetCode.isEnabled = false
                showDialog()
                Api.get().get("user/smsCode/getCode", mapOf("phone" to phone, "codeType" to CodeType.LOGIN.value))
                    .defaultScheduler().subscribe(object : RespSubscriber<JsonObject>(this@LoginActivity, null) {

                        override fun onSuccess(data: JsonObject?, message: String?) {
                            this@LoginActivity.toast("发送成功")
                            codeCountDown.startTimer()
                        }

                        override fun showToast() = true

                        override fun onError(code: Int, message: String?) {
                            super.onError(code, message)
                            tvGetCode.isEnabled = true
                        }
                    })
            }

    }

    private fun login(phone: String) {
        // SMS mode checks phone and code; password mode checks phone and password. Both then go
        // through checkProtocol before any request.
        if (loginType == 0) {
            val code = etCode.text.toString().trim()
            Verifier(this)
                .addPhone(phone)
                .addCode(code)
                .check {
                    checkProtocol {
                        loginSms(phone, code)
                    }
                }
        } else {
            val pwd = etPwd.text.toString().trim()
            val code = etCode.text.toString().trim()
            Verifier(this)
                .addPhone(phone)
                .addPwd(pwd)
                .check {
                    checkProtocol {
                        loginPwd(phone, pwd)
                    }
                }
        }
    }

    /**
     * Shows a toast and drops block unless the agreement is selected. block runs synchronously on
     * the caller's thread.
     */
    internal fun checkProtocol(block: () -> Unit) {
        if (!tvProtocol.isSelected) {
            toast("请确定阅读并同意用户协议和隐私政策")
            return
        }
        block()
    }

    /**
     * 短信登录
     */
    internal fun loginSms(phone: String, code: String) {
        showDialog()
        // A null registration ID is sent as an empty string, so the key is always present.
        Api.get().post(
            "user/user/loginBySms",
            mapOf("phone" to phone, "smsCode" to code, "registrationId" to (registrationID ?: ""))
        ).defaultScheduler().subscribe(object : RespSubscriber<JsonObject>(this@LoginActivity, null) {

            override fun onSuccess(data: JsonObject?, message: String?) {
                data?.apply {
                    // isRegister decides the path. A new phone opens RegisterInfoActivity with
                    // request code 1, whose result onActivityResult ignores. A null data object
                    // does nothing.
                    if (optBoolean("isRegister")) {
                        loginSuccess(this)
                    } else {
                        val userBean = RegisterUserBean(phone)
                        startActivityForResult<RegisterInfoActivity>(1, "data" to userBean)
                    }
                }
            }

            override fun showToast() = true

            override fun onError(code: Int, message: String?) {
                super.onError(code, message)
            }
        })
    }


    /**
     * 密码登录
     */
    internal fun loginPwd(phone: String, pwd: String) {
        showDialog()
        Api.get().post(
            "user/user/loginByPwd",
            mapOf("phone" to phone, "password" to pwd.md5(), "registrationId" to (registrationID ?: ""))
        ).defaultScheduler().subscribe(object : RespSubscriber<JsonObject>(this@LoginActivity, null) {

            override fun onSuccess(data: JsonObject?, message: String?) {
                data?.apply {
                    if (optBoolean("isRegister")) {
                        loginSuccess(this)
                    } else {
                        // Password login has no registration path; an unknown phone only shows a
                        // toast.
                        this@LoginActivity.toast("手机号未注册")
                    }
                }
            }

            override fun showToast() = true

            override fun onError(code: Int, message: String?) {
                super.onError(code, message)
            }
        })
    }

    internal fun loginSuccess(data: JsonObject) {
        // Login info and the phone field's current text are saved before MainActivity starts.
        // getPhone pre-fills that phone on the next visit.
        saveLoginInfo(data)
        savePhone(etPhone.text.toString().trim())

        // Called with an empty callback; its result is not awaited before moving on.
        Api.getUserIMInfoFromServer { }
        startActivity<MainActivity>()
        // finish takes the login screen off the back stack, so Back from MainActivity doesn't
        // return here.
        finish()
    }


    /**
     * These hold the hidden field's delete-icon visibility while the other mode is shown. Hiding
     * the icon with gone() would otherwise lose its state, and loginButonShow depends on it.
     */
    var delete_psw_statue = View.GONE
    var delete_yanzheng_statue = View.GONE
    /**
     * Going to password mode saves the code icon's visibility before hiding it; going back to SMS
     * saves the password icon's. For example, a filled code, then a switch to password and back,
     * shows the code icon again. loginButonShow runs last to reflect the fields now on screen.
     */
    private fun changeLoginUI() {
        if (loginType == 1) {
            tv1.text = "账号密码登录"
            etPwd.visible()
            delete_psw.visibility = delete_psw_statue
            tv2.invisible()
            etCode.gone()
            delete_yanzheng_statue = delete_yanzheng.visibility
            delete_yanzheng.gone()
            tvGetCode.gone()
            tvForgetPwd.visible()
            tvLoginType.invisible()
            tvLogin_back.visible()
        } else {
            tv1.text = "短信验证登录"
            tv2.visible()
            etPwd.gone()
            delete_psw_statue = delete_psw.visibility
            delete_psw.gone()
            etCode.visible()
            delete_yanzheng.visibility = delete_yanzheng_statue
            tvGetCode.visible()
            tvLoginType.visible()
            tvLoginType.text = "密码登录"
            tvLogin_back.invisible()
            tvForgetPwd.gone()

        }
        loginButonShow()
    }

    internal fun mobShareLogin(plat: Platform?) {
        if (plat == null) {
            return
        }
        //移除授权状态
        if (plat.isAuthValid) {
            plat.removeAccount(true)
        }
        val authInfoListener = object : PlatformActionListener {
            override fun onComplete(data: Platform?, action: Int, map: HashMap<String, Any>?) {
                // Each value falls back to "" when the platform db has no entry for that key.
                val unionId = data?.db?.get("unionid") ?: ""
                val nickName = data?.db?.get("nickname") ?: ""
                // The platform is matched by comparing with the instances ShareSDK.getPlatform
                // returns. QQ's open ID is read from "userID", WeChat's from "openid".
                if (plat == ShareSDK.getPlatform(QQ.NAME)) {
                    val qqOpenid = data?.db?.get("userID") ?: ""
                    qqLogin(unionId, qqOpenid, nickName)
                } else if (plat == ShareSDK.getPlatform(Wechat.NAME)) {
                    val weChatOpenid = data?.db?.get("openid") ?: ""
                    weChatLogin(unionId, weChatOpenid, nickName)
                }
            }

            // Cancel and error are left empty, so no message or dialog change follows.
            override fun onCancel(p0: Platform?, p1: Int) {
            }

            override fun onError(p0: Platform?, p1: Int, p2: Throwable?) {
            }

        }
        plat.setPlatformActionListener(authInfoListener)
        // Passing null asks for the authorized user's own profile. The result reaches onComplete
        // above.
        plat.showUser(null)

    }

    private fun qqLogin(unionId: String?, openId: String?, nickName: String?) {
        // Location fields come first, then the union ID. The null filter lets the cast to
        // Map<String, Any> match the values. For example, with no location and a null union ID, an
        // empty map is posted.
        val map = createLoginMap()
        map.put("qqUnionId", unionId)
        Api.get().post("user/user/loginByQq", map.filterValues { it != null } as Map<String, Any>).defaultScheduler().subscribe(object : RespSubscriber<JsonObject>(this@LoginActivity, null) {

            override fun onSuccess(data: JsonObject?, message: String?) {
                data?.apply {
                    if (optBoolean("isRegister")) {
                        loginSuccess(this)
                    } else {
                        // The open ID and nickname are not posted. They go only into the bean sent
                        // to the binding screen, whose result returns to onActivityResult under
                        // code 3.
                        val userBean = RegisterUserBean().apply {
                            qqUnionid = unionId ?: ""
                            qqOpenid = openId ?: ""
                            qqNickName = nickName ?: ""
                            loginType = LoginType.QQ
                        }
                        startActivityForResult<ThirdLoginBindPhoneActivity>(3, "data" to userBean)
                    }
                }
            }

            override fun showToast() = true

            override fun onError(code: Int, message: String?) {
                super.onError(code, message)
            }
        })
    }

    private fun weChatLogin(unionId: String?, openId: String?, nickName: String?) {
        // Same flow as qqLogin, with the union ID under "wxUnionId" and the binding request code
        // 4.
        val map = createLoginMap()
        map.put("wxUnionId", unionId)
        Api.get().post("user/user/loginByWeiChat", map.filterValues { it != null } as Map<String, Any>).defaultScheduler().subscribe(object : RespSubscriber<JsonObject>(this@LoginActivity, null) {

            override fun onSuccess(data: JsonObject?, message: String?) {
                data?.apply {
                    if (optBoolean("isRegister")) {
                        loginSuccess(this)
                    } else {
                        val userBean = RegisterUserBean().apply {
                            wxUnionid = unionId ?: ""
                            wxOpenid = openId ?: ""
                            wxNickName = nickName ?: ""
                            loginType = LoginType.WX
                        }
                        startActivityForResult<ThirdLoginBindPhoneActivity>(4, "data" to userBean)
                    }
                }
            }

            override fun showToast() = true

            override fun onError(code: Int, message: String?) {
                super.onError(code, message)
            }
        })
    }

    private fun createLoginMap(): MutableMap<String, Any?> {
        // With no location, the map starts empty, so registrationId is not sent either.
        if (mLocation == null) {
            return mutableMapOf()
        }
        // A missing city becomes "" and missing coordinates 0.0. A null registrationId is kept
        // here and removed later by the callers' filterValues.
        val loginAddress = mLocation?.cityName ?: ""
        val longitude = mLocation?.longitude ?: 0.0
        val latitude = mLocation?.latitude ?: 0.0
        val registrationID = registrationID
        return mutableMapOf<String, Any?>(
            "loginAddress" to loginAddress,
            "longitude" to longitude,
            "latitude" to latitude,
            "registrationId" to registrationID
        )
    }

    private val registrationID: String?
        get() {
            // The ID is fetched from JPush only while the shared Constant value is null or empty.
            // An empty result means the next read asks JPush again.
            if (Constant.registrationID.isNullOrEmpty()) {
                Constant.registrationID = JPushInterface.getRegistrationID(applicationContext)
            }
            return Constant.registrationID
        }

    private fun loginButonShow() {
        if (loginType == 1){
            // Password mode needs phone and password icons visible. For example, a filled phone
            // with an empty password gives false, which leaves the button unclickable with the
            // disabled background.
            isLogInBtShow(delete_iphone.visibility == View.VISIBLE && delete_psw.visibility == View.VISIBLE)
        }else{
            isLogInBtShow(delete_iphone.visibility == View.VISIBLE && delete_yanzheng.visibility == View.VISIBLE)
        }
    }
    /**
     * Toggles isClickable and the background, not isEnabled.
     */
    fun isLogInBtShow(isshow: Boolean){
        if (isshow){
            tvLogin.isClickable = true
            tvLogin.setBackgroundResource(R.drawable.shape_8d4_e71_24r)
        }else{
            tvLogin.isClickable = false
            tvLogin.setBackgroundResource(R.drawable.shape_8d4_e71_24r_disable)
        }
    }
    private fun CodeButonShow() {
        // The code button follows only the phone field, whichever login mode is active.
        isCodeBtShow(delete_iphone.visibility == View.VISIBLE)
    }
    fun isCodeBtShow(isshow: Boolean){
        // Sets isClickable only; the countdown observer separately sets isEnabled and the label.
        if (isshow){
            tvGetCode.isClickable = true
            tvGetCode.setBackgroundResource(R.drawable.shape_8d4_e71_24r)
        }else{
            tvGetCode.isClickable = false
            tvGetCode.setBackgroundResource(R.drawable.shape_8d4_e71_24r_disable)
        }
    }

}
