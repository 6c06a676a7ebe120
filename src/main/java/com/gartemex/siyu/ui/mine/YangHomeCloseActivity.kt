/*
 * On creation it passes false to saveYangTc with this activity, and its single button opens
 * YangPswActivity with an empty argument array.
 */
package com.gartemex.siyu.ui.mine

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import cn.kt.baselib.activity.TitleActivity
import com.gartemex.siyu.R
import com.gartemex.siyu.util.fillIntentArguments
import com.gartemex.siyu.util.saveYangTc

class YangHomeCloseActivity : TitleActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activtiy_yang_home_close)
        setTitle("青少年模式")

        // This runs on every creation, including recreation, and not only on first entry.
        saveYangTc(this,false)

        findViewById<AppCompatTextView>(R.id.bt).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                val intent=Intent(this@YangHomeCloseActivity,YangPswActivity::class.java)
                fillIntentArguments(intent, arrayOf())
                startActivity(intent)
            }
        })
    }
}
