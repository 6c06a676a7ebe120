/*
 * Shows the first step of setting a teen-mode passcode: a code field that gets focus and the soft
 * keyboard once laid out. When the code is fully typed, it opens YangPswConfirActivity with the
 * code under the extra "psw" for re-entry. Nothing is checked or stored here; the confirm screen
 * compares and saves.
 */
package com.gartemex.siyu.ui.mine

import android.content.Intent
import android.os.Bundle
import android.view.ViewTreeObserver
import cn.kt.baselib.activity.TitleActivity
import com.gartemex.siyu.R
import com.gartemex.siyu.ui.mine.view.VerifyCodeEditText
import com.gartemex.siyu.util.fillIntentArguments

class YangPswActivity : TitleActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activtiy_yang_psw)
        // findViewById may return null here, so the listener is attached only when the field
        // exists. It then runs on each global layout until it removes itself.
        val viewTreeObserver = findViewById<VerifyCodeEditText>(R.id.et_sms_code)?.viewTreeObserver
        viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val et = findViewById<VerifyCodeEditText>(R.id.et_sms_code) ?: return
                et.requestFocus()
                // The keyboard opens only once the window has focus; until then a later layout
                // tries again, after that the listener is removed.
                if (!et.hasWindowFocus()) return
                et.viewTreeObserver.removeOnGlobalLayoutListener(this)
                showSoftKeyboard(et, 0)
            }

        })
        setTitle("青少年模式")
        findViewById<VerifyCodeEditText>(R.id.et_sms_code).setOnVerifyCodeChangedListener(object :
            VerifyCodeEditText.OnVerifyCodeChangedListener {
            // Called with the complete code; this activity is not finished, so it stays on the
            // back stack under the confirm screen.
            override fun onInputCompleted(code: CharSequence) {
                val intent = Intent(this@YangPswActivity, YangPswConfirActivity::class.java)
                fillIntentArguments(intent, arrayOf<Pair<String, Any?>>(Pair("psw", code.toString())))
                startActivity(intent)
            }

            override fun onVerCodeChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

        })


    }
}
