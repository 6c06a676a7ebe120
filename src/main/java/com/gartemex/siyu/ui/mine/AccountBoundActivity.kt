/*
 * Shows and edits the signed-in user's account bindings: phone, WeChat, QQ, password and identity
 * verification. The screen first fetches a status bean from the server, caches it in mSetStatus
 * and draws the row labels from it. Clicks read that cache to decide whether to open another
 * screen, unbind through a confirm dialog, or start a ShareSDK authorization that ends in a bind
 * request. Child screens report back through request codes 0, 1 and 3, and the result either
 * reloads the status or patches the cache in place.
 */
package com.gartemex.siyu.ui.mine

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.core.os.bundleOf
import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.hidePhone
import cn.kt.baselib.utils.visible
import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.tencent.qq.QQ
import cn.sharesdk.wechat.friends.Wechat
import com.gartemex.siyu.R
import com.gartemex.siyu.dialog.ConfirmDialog
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.ui.mine.bean.UserSetStatusBean
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.startActivity
import com.gartemex.siyu.util.startActivityForResult
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import kotlinx.android.synthetic.main.activity_account_bound.*
import splitties.toast.createToast

class AccountBoundActivity : TitleActivity() {


    /**
     * Cached server status, null until the first getData succeeds. The phone, password and
     * identity rows do nothing while it is null. The WeChat and QQ rows fall through to the bind
     * flow, because null is not equal to true.
     */
    private var mSetStatus: UserSetStatusBean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_account_bound)
        setTitle("账号绑定")
        tvPhoneBound.setOnClickListener {
            mSetStatus?.also {
                startActivityForResult<ValidOldPhoneActivity>(0, "phone" to it.phone)
            }
        }

        tvQQBound.setOnClickListener {
            // Bind type 2 means QQ and 1 means WeChat. The same numbering is used by
            // showCancelBindDialog, boundPlatform and unBoundPlatform.
            if (mSetStatus?.isBindQq == true) {
                showCancelBindDialog(2)
            } else {
                ShareSDK.getPlatform(QQ.NAME).let {
                    mobShareLogin(it)
                }
            }
        }

        tvWXBound.setOnClickListener {
            if (mSetStatus?.isBindWaChat == true) {
                showCancelBindDialog(1)
            } else {
                ShareSDK.getPlatform(Wechat.NAME).let {
                    mobShareLogin(it)
                }
            }
        }
        tvdestroyBound.setOnClickListener {
            startActivity<DeatoryUserActivity>()
        }
        tvPWDSetting.setOnClickListener {
            mSetStatus?.also {
                if (it.isSetPwd == true) {
                    startActivity<ModifyPwdActivity>("phone" to it.phone)
                } else {
                    startActivityForResult<SetPwdActivity>(1)
                }
            }
        }
        tvIdentityAuth.setOnClickListener {
            mSetStatus?.also {
                val state = it.identityApplyState
                if (state == null) {
                    createToast("未获取到状态信息").show()
                    return@setOnClickListener
                }
                // States outside 0 to 3 open nothing. All four screens share request code 3, so
                // any RESULT_OK from them triggers a reload.
                when (state) {
                    0 -> {//未申请
                        startActivityForResult<CertificationActivity>(3)
                    }
                    1 -> {//审核中
                        startActivityForResult<IdentityHasAuthingActivity>(3)
                    }
                    2 -> {//已认证
                        startActivityForResult<IdentityHasAuthActivity>(3)
                    }
                    3 -> {//认证失败
                        startActivityForResult<IdentityAuthActivity>(3, "type" to 1, "notice" to true)
                    }
                }
            }
        }
        showDialog()
        getData()
    }

    private fun showCancelBindDialog(type:Int) {
        // Type 1 selects the WeChat wording and every other value the QQ wording, matching the 1 =
        // WeChat, 2 = QQ scheme.
        val msg = if (type == 1) "是否确认解绑该微信账号？" else "是否确认解绑该QQ账号？"
        ConfirmDialog().apply {
            arguments = bundleOf("msg" to msg, "hideTitle" to true)
            setDialogListener{a,b->
                if(a == 1){
                    unBoundPlatform(type)
                }
            }
        }.show(supportFragmentManager, "cd")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                0 -> {
                    getData()
                }
                1 -> {//设置密码
                    // A successful set-password result is applied to the cache instead of
                    // reloading. The label switches to the modify text, and the next click opens
                    // ModifyPwdActivity rather than SetPwdActivity.
                    mSetStatus?.apply {
                        isSetPwd = true
                    }
                    refreshState()
                }
                3 -> {
                    getData()
                }
            }
        }
    }

    //获取设置状态
    private fun getData() {
        // Runs in onCreate and after results 0 and 3. Each run replaces mSetStatus and redraws
        // every label.
        Api.getUserSetStatus()
                .defaultScheduler()
                .subscribe(object : RespSubscriber<UserSetStatusBean>(this, null) {
                    override fun onSuccess(o: UserSetStatusBean?, msg: String?) {
                        // A null body returns early, so the previous cache and labels stay as they
                        // were.
                        val bean = o ?: return
                        mSetStatus = bean
                        // The phone number is masked by hidePhone and shown behind a fixed +86
                        // prefix.
                        tvPhone.text = "+86  ${bean.phone.hidePhone()}"
                        if(bean.isBindWaChat == true){
                            tvWX.text = bean.wxNickName
                        }else{
                            tvWX.text = ""
                        }
                        if(bean.isBindQq == true){
                            tvQQ.text = bean.qqNickName
                        }else{
                            tvQQ.text = ""
                        }

                        refreshState()
                    }

                    override fun showToast(): Boolean = true
                })
    }

    /**
     * Draws the password and identity labels from the cache, with no network call. An identity
     * state that is null or outside 0 to 3 leaves the identity label unchanged.
     */
    fun refreshState(){
        mSetStatus?.also {
            if (it.isSetPwd == true) {
                tvPWDSetting.text = "修改密码"
            } else {
                tvPWDSetting.text = "设置密码"
            }
            it.identityApplyState?.let { state ->
                when (state) {
                    0 -> {//未申请
                        tvIdentityAuth_right.text = "未认证"
                        tvIdentityAuth_right.visible()
                    }
                    1 -> {//审核中
                        tvIdentityAuth_right.text = "审核中"
                        tvIdentityAuth_right.visible()
                    }
                    2 -> {//已认证
                        tvIdentityAuth_right.text = "已认证"
                        tvIdentityAuth_right.visible()
                    }
                    3 -> {//认证失败
                        tvIdentityAuth_right.text = "认证失败"
                        tvIdentityAuth_right.visible()
                    }
                }
            }
        }
    }

    private fun mobShareLogin(plat: Platform?) {
        if (plat == null) {
            return
        }
        // When an authorization is already stored, it is removed first. This makes showUser start
        // a fresh login and return the account the user picks now.
        if (plat.isAuthValid) {
            //已授权，清除授权后可重新发起授权流程
            plat.removeAccount(true)
        }

        //监听回调
        plat.platformActionListener = object : PlatformActionListener {
            // ShareSDK may call this off the main thread, so the view and network work is posted
            // with runOnUiThread.
            override fun onComplete(platform: Platform?, i: Int, map: HashMap<String, Any>?) {
                // cn.sharesdk.wechat.friends.Wechat.NAME 对应微信
                // cn.sharesdk.tencent.qq.QQ.NAME 对应QQ
                runOnUiThread {
                    // A missing unionid or nickname becomes an empty string, and the bind request
                    // is still sent with it.
                    val unionId = platform?.db?.get("unionid") ?: ""
                    val wxNickname = platform?.db?.get("nickname") ?: ""
                    // The platform is found by comparing plat with the instances
                    // ShareSDK.getPlatform returns. QQ maps to bind type 2 and WeChat to 1.
                    if (plat == ShareSDK.getPlatform(QQ.NAME)) {
                        boundPlatform(unionId, 2,wxNickname)
                    } else if (plat == ShareSDK.getPlatform(Wechat.NAME)) {
                        val openId = platform?.db?.get("openid") ?: ""
                        boundPlatform(unionId, 1,wxNickname)
                    }
                }
            }

            override fun onCancel(platform: Platform?, i: Int) {}

            override fun onError(platform: Platform?, i: Int, throwable: Throwable?) {}
        }

        //获取用户资料
        plat.showUser(null)
    }

    /**
     * Sends the bind request with the logged-in user id. On success the label and cached flag are
     * updated locally, so the next click on that row offers unbinding without waiting for a
     * reload.
     */
    fun boundPlatform(unionId:String,bindType:Int,name:String){
        showDialog(null,false)
        Api.get().put("user/user/bindWaChatOrQq", mapOf("userId" to loginUser(),"unionId" to unionId,"nickName" to name,"bindType" to bindType))
            .defaultScheduler()
            .subscribe(object:RespSubscriber<JsonElement>(this,null){
                override fun onSuccess(o: JsonElement?, msg: String?) {
                    createToast("绑定成功").show()
                    if(bindType == 1){
                        tvWX.text = name
                        mSetStatus?.isBindWaChat = true
                    }else{
                        tvQQ.text = name
                        mSetStatus?.isBindQq = true
                    }
                }

                override fun showToast(): Boolean = true
            })
    }

    /**
     * Sends the unbind request for type 1 (WeChat) or any other value (QQ). On success the cached
     * flag is cleared, so the next click on that row starts a new authorization.
     */
    private fun unBoundPlatform(removeType:Int){
        showDialog(null,false)
        Api.get().put("user/user/removeWaChatOrQq", mapOf("userId" to loginUser(),"removeType" to removeType))
            .defaultScheduler()
            .subscribe(object:RespSubscriber<JsonObject>(this,null){
                override fun onSuccess(o: JsonObject?, msg: String?) {
                    createToast("解除绑定成功").show()
                    if(removeType == 1){
                        tvWX.text = "未绑定"
                        mSetStatus?.isBindWaChat = false
                    }else{
                        tvQQ.text = "未绑定"
                        mSetStatus?.isBindQq = false
                    }
                }

                override fun showToast(): Boolean = true
            })
    }
}
