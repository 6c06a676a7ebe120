/*
 * Second step of setting the teen-mode passcode: reads the first entry from the "psw" extra,
 * focuses the code field with the keyboard, and compares a second full entry against it. On a
 * match it stores the passcode, turns teen mode on, calls closeAll and starts MainActivity.
 * Otherwise it shows a toast and leaves the screen open for another try.
 */
package com.gartemex.siyu.ui.mine

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.ViewTreeObserver
import cn.kt.baselib.activity.TitleActivity
import com.gartemex.siyu.R
import com.gartemex.siyu.ui.main.MainActivity
import com.gartemex.siyu.ui.mine.view.VerifyCodeEditText
import com.gartemex.siyu.util.fillIntentArguments
import com.gartemex.siyu.util.saveYangMode
import com.gartemex.siyu.util.saveYangPsw
import splitties.toast.toast

class YangPswConfirActivity : TitleActivity() {
    /**
     * First entry from the previous screen, set in onCreate; null when the extra is absent.
     */
    var psw: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activtiy_yang_psw_confir)
        setTitle("青少年模式")
        psw = intent.getStringExtra("psw")
        val viewTreeObserver = findViewById<VerifyCodeEditText>(R.id.et_sms_code)?.viewTreeObserver
        viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val et = findViewById<VerifyCodeEditText>(R.id.et_sms_code) ?: return
                et.requestFocus()
                // The keyboard opens only once the window has focus; until then a later layout
                // tries again, after that the listener is removed.
                if (!et.hasWindowFocus()) return
                et.viewTreeObserver.removeOnGlobalLayoutListener(this)
                showSoftKeyboard(et)
            }

        })
        findViewById<VerifyCodeEditText>(R.id.et_sms_code).setOnVerifyCodeChangedListener(object :
            VerifyCodeEditText.OnVerifyCodeChangedListener {
            override fun onInputCompleted(code: CharSequence) {
                // A missing first entry gets the same mismatch toast as a wrong re-entry, and an
                // empty one gets its own toast, so nothing is saved in either case.
                if (psw == null) {
                    toast("两次输入的密码不同")
                    return
                }
                if (TextUtils.isEmpty(psw)) {
                    toast("密码不可设置为空")
                    return
                } else {
                    // Example: a first entry of "1234" and a second of "1234" saves; a second of
                    // "1243" takes the else branch and only toasts.
                    if (code.toString() == psw) {
                        if (psw != null) {
                            saveYangPsw(psw!!)
                        }
                        saveYangMode(true)
                        closeAll()
                        val intent = Intent(this@YangPswConfirActivity, MainActivity::class.java)
                        // The assignment replaces any flags the intent had with this single one.
                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
                        fillIntentArguments(intent, arrayOf<Pair<String, Any?>>())
                        startActivity(intent)
                    } else {
                        toast("两次输入的密码不同")
                        return
                    }
                }
            }

            override fun onVerCodeChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

        })
    }
}
