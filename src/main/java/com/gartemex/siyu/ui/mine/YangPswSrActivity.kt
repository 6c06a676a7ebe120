/*
 * Asks for the teen-mode passcode in order to leave teen mode: a full entry equal to getYangPsw()
 * turns the mode off, calls closeAll and starts MainActivity, and any other entry just toasts.
 * Tapping the item2 text opens YangUpdataActivity as another route, and part of that text is
 * recolored to mark it.
 */
package com.gartemex.siyu.ui.mine

import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import androidx.appcompat.widget.AppCompatTextView
import cn.kt.baselib.activity.TitleActivity
import com.gartemex.siyu.R
import com.gartemex.siyu.ui.main.MainActivity
import com.gartemex.siyu.ui.mine.view.VerifyCodeEditText
import com.gartemex.siyu.util.fillIntentArguments
import com.gartemex.siyu.util.getYangPsw
import com.gartemex.siyu.util.saveYangMode
import splitties.toast.toast

class YangPswSrActivity : TitleActivity() {
    var psw:String?=null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activtiy_yang_psw_sr)
        setTitle("青少年模式")
        psw=intent.getStringExtra("psw")
        val text = findViewById<AppCompatTextView>(R.id.item2).text
        val mSpannableString = SpannableString(text)
        // Colors the characters at indices 5 through 8, because end index 9 is exclusive; the
        // item2 text must have at least 9 characters for this span.
        mSpannableString.setSpan(
            ForegroundColorSpan(resources.getColor(R.color.purple_C600FF)), 5, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        findViewById<AppCompatTextView>(R.id.item2).text = mSpannableString
        findViewById<VerifyCodeEditText>(R.id.et_sms_code).setOnVerifyCodeChangedListener(object :
            VerifyCodeEditText.OnVerifyCodeChangedListener {
            override fun onInputCompleted(code: CharSequence) {
                val yangPsw = getYangPsw()
                // The entry is compared as a string against getYangPsw(); each completed entry is
                // checked, and failed tries are not counted.
                if (code.toString()==yangPsw) {
                    saveYangMode(false)
                    closeAll()
                    val intent = Intent(this@YangPswSrActivity, MainActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
                    fillIntentArguments(intent, arrayOf<Pair<String, Any?>>())
                    startActivity(intent)
                } else {
                    toast("密码错误")
                    return
                }
            }

            override fun onVerCodeChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

        })
        // Starts the appeal screen without finishing this one, so backing out returns here.
        findViewById<AppCompatTextView>(R.id.item2).setOnClickListener {
            val intent = Intent(this, YangUpdataActivity::class.java)
            fillIntentArguments(intent, arrayOf<Pair<String, Any?>>())
            startActivity(intent)
        }


    }

}
