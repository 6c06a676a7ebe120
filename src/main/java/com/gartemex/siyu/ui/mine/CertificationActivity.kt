/*
 * Runs real-name verification. Once the typed ID number passes local checks, the name and number
 * are posted to get a BizToken. GetBizTokenSubscriber stores that token in bizToken and calls
 * rpVerifyStart, which opens the real-identity SDK's native flow. When the SDK reports a pass,
 * submitResult saves the name and number into the stored login user and posts bizToken's bizId to
 * ask for the result. GetBizResultSubscriber then sets RESULT_OK and finishes the screen.
 */
package com.gartemex.siyu.ui.mine

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.Toast
import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.utils.defaultScheduler
import com.alibaba.security.realidentity.RPConfig
import com.alibaba.security.realidentity.RPEventListener
import com.alibaba.security.realidentity.RPResult
import com.alibaba.security.realidentity.RPVerify
import com.gartemex.siyu.R
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.ui.mine.bean.BizToken
import com.gartemex.siyu.util.getLoginUserInfo
import com.gartemex.siyu.util.IDCardUtil
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.saveUserInfo
import com.gartemex.siyu.util.toRequestBody
import kotlinx.android.synthetic.main.activity_certification.*

/**
 * 实名认证
 */
class CertificationActivity : TitleActivity(), TextWatcher {

    // Set by GetBizTokenSubscriber; getBizResult posts its bizId, so that call depends on this
    // being set first.
    var bizToken: BizToken? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_certification)
        evName.addTextChangedListener(this)
        evIdCard.addTextChangedListener(this)
        setTitle("实名认证")
        btnNext.setOnClickListener {
            // Length is checked on the raw text, allowing only 15 or 18 characters. validateIDNum
            // gets a trimmed, upper-cased copy, so a lowercase x is checked as X, and any
            // non-empty message it returns is shown and stops here.
            if (evIdCard.text.length != 15 && evIdCard.text.length != 18) {
                Toast.makeText(applicationContext, "请输入正确的身份证号", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            val error = IDCardUtil.validateIDNum(evIdCard.text.toString().trim().uppercase())
            if (!error.isNullOrEmpty()) {
                Toast.makeText(applicationContext, error, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            requestBizToken()
        }
        tvContact.setOnClickListener(ContactClickListener(this))
    }


    private fun requestBizToken() {
        showDialog("", false)
        // Posts the untrimmed field text plus the logged-in user's id.
        Api.get().post(
            "/user/userIdApply/getBizToken", mapOf(
                "familyName" to evName.text.toString(),
                "idCardNo" to evIdCard.text.toString(),
                "userId" to loginUser()
            ).toRequestBody()
        )
            .defaultScheduler()
            .subscribe(GetBizTokenSubscriber(true, this, null, this, null, this))
    }

    private fun getBizResult() {
        showDialog("", false)
        Api.get().post(
            "/user/userIdApply/getBizResult", mapOf(
                "bizId" to bizToken?.bizId,
                "userId" to loginUser()
            ).toRequestBody()
        )
            .defaultScheduler()
            .subscribe(GetBizResultSubscriber(true, this, null, this, null, this))
    }

    fun rpVerifyStart(verifyToken: String) {
        // The SDK skin is read from the verify folder in assets.
        val config = RPConfig.Builder().setSkinInAssets(true).setSkinPath("verify").build()

        RPVerify.startByNative(
            this@CertificationActivity,
            verifyToken,
            config,
            object : RPEventListener {
                override fun onFinish(
                    auditResult: RPResult,
                    code: String,
                    msg: String
                ) {
                    if (auditResult == RPResult.AUDIT_PASS) {
                        submitResult()
                    } else if (auditResult == RPResult.AUDIT_FAIL) {
                        Toast.makeText(applicationContext, "认证失败", Toast.LENGTH_SHORT).show()
                    } else if (auditResult == RPResult.AUDIT_NOT) {
                        // AUDIT_NOT with code 3104 counts as a pass; other AUDIT_NOT codes show a
                        // failure toast, and results outside these branches do nothing.
                        if ("3104" == code) {
                            submitResult()
                        } else {
                            Toast.makeText(applicationContext, "认证失败", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            })
    }

    private fun submitResult() {
        // User info is updated only if one is stored, but the server query always follows.
        getLoginUserInfo()?.let {
            it.familyName = evName.text.toString()
            it.idCardNo = evIdCard.text.toString()
            saveUserInfo(it)
        }
        getBizResult()
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }


    override fun beforeTextChanged(data: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun afterTextChanged(data: Editable?) {
        // Called after either field changes; Next is enabled, with the active background, only
        // while both fields are non-empty.
        if (!evName.text.isNullOrEmpty() && !evIdCard.text.isNullOrEmpty()) {
            btnNext.setBackgroundResource(R.drawable.shape_game_draw_guess_button_bg)
            btnNext.isEnabled = true
        } else {
            btnNext.setBackgroundResource(R.drawable.shape_game_draw_guess_button_nor_bg)
            btnNext.isEnabled = false
        }
    }
}
