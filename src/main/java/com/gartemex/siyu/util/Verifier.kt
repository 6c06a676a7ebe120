/*
 * Validates form fields in builder style: each add call stores a value and turns on its check, and
 * check() then runs the enabled checks in the fixed order phone, code, password, confirmation. It
 * toasts a message for the first failure and stops there, and calls the block only when every
 * enabled check passes. Fields never added are never checked.
 */
package com.gartemex.siyu.util

import android.content.Context
import cn.kt.baselib.utils.isValidPhone
import splitties.toast.toast

/**
 * 表单验证
 */
class Verifier(val context: Context) {

    /**
     * Each flag stays false until its add call and is never reset, so a reused Verifier keeps
     * checking every field added so far.
     */
    private var checkPhone = false
    private var checkCode = false
    private var checkPwd = false
    private var checkCPwd = false
    private var phone = ""
    private var code = ""
    private var pwd = ""
    private var cPwd = ""

    fun addPhone(phone: String): Verifier {
        this.phone = phone
        this.checkPhone = true
        return this
    }

    fun addCode(code: String): Verifier {
        this.code = code
        this.checkCode = true
        return this
    }

    fun addPwd(pwd: String): Verifier {
        this.pwd = pwd
        this.checkPwd = true
        return this
    }

    fun addConfirmPwd(pwd: String): Verifier {
        this.cPwd = pwd
        this.checkCPwd = true
        return this
    }

    fun check(block: () -> Unit) {
        if (checkPhone) {
            if (phone.isEmpty()) {
                context.toast("手机号不能为空")
                return
            } else if (!phone.isValidPhone()) {
                context.toast("请输入有效的手机号")
                return
            }
        }
        if (checkCode) {
            if (code.isEmpty()) {
                context.toast("验证码不能为空")
                return
            } else if (code.length < 4) {
                context.toast("请输入正确的验证码")
                return
            }
        }
        if (checkPwd) {
            if (pwd.isEmpty()) {
                context.toast("密码不能为空")
                return
            } else if (pwd.length < 6) {
                context.toast("请输入6-20位密码")
                return
            }
        }
        if (checkCPwd) {
            if (cPwd.isEmpty()) {
                context.toast("确认密码不能为空")
                return
            } else if (cPwd != pwd) {
                context.toast("两次密码不一致")
                return
            }
        }
        block()
    }

}
