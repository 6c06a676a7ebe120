/*
 * Lets the user set a login password. Two text watchers copy the trimmed field contents into pwd
 * and confirmPwd. The submit button passes both to Verifier and gives submit() as the callback to
 * its check. submit() sends the MD5 hash of pwd in a PUT for the current user, and on success
 * returns RESULT_OK and closes.
 */
package com.gartemex.siyu.ui.mine

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher

import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.md5

import com.gartemex.siyu.R
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.util.Verifier
import com.gartemex.siyu.util.loginUser

import com.google.gson.JsonObject

import kotlinx.android.synthetic.main.activity_set_pwd.*

import splitties.toast.createToast

/**
 * 设置登录密码
 */
class SetPwdActivity : TitleActivity() {

    /**
     * Kept up to date on every edit, so submit reads the latest text without querying the views.
     */
    private var pwd = ""
    private var confirmPwd = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_set_pwd)
        setTitle("设置登录密码")
        etPwd.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Because of the trim, leading or trailing spaces never become part of the stored
                // or hashed password.
                pwd = s.toString().trim()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        etConfirmPwd.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                confirmPwd = s.toString().trim()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        tvSubmit.setOnClickListener {
            Verifier(this).addPwd(pwd)
                .addConfirmPwd(confirmPwd)
                .check {
                    submit()
                }
        }
    }

    private fun submit() {
        showDialog()
        // Only pwd is sent, hashed with md5; confirmPwd is used only for the Verifier check.
        Api.get()
            .put(
                "user/user/traderPassword/${loginUser()}",
                mapOf("password" to this@SetPwdActivity.pwd.md5())
            )
            .defaultScheduler()
            .subscribe(object : RespSubscriber<JsonObject>(this) {
                override fun showToast(): Boolean {
                    return true
                }

                override fun onSuccess(data: JsonObject?, pageNum: String) {
                    createToast("密码设置成功", 0).show()
                    // RESULT_OK tells a caller that started this screen for a result that the
                    // password is now set.
                    setResult(Activity.RESULT_OK)
                    finish()
                }

                override fun onError(status: Int, errMsg: String?) {
                    super.onError(status, errMsg)
                }
            })
    }

}
