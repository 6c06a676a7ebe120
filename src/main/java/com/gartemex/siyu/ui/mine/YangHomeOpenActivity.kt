/*
 * Shows the 青少年模式 screen. Each time it is created it passes false to saveYangTc and hides tv_left.
 * Because onBackPressed is left empty, the system back key does nothing here.
 */
package com.gartemex.siyu.ui.mine

import android.os.Bundle
import androidx.appcompat.widget.AppCompatTextView
import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.utils.invisible
import com.gartemex.siyu.R
import com.gartemex.siyu.util.saveYangTc
import com.gartemex.siyu.util.startActivity

class YangHomeOpenActivity : TitleActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activtiy_yang_home_open)
        setTitle("青少年模式")
        saveYangTc(this,false)
        tv_left.invisible()
        // The bt button is the only way forward this screen offers, and it opens
        // YangPswSrActivity.
        findViewById<AppCompatTextView>(R.id.bt).setOnClickListener {
            startActivity<YangPswSrActivity>()
        }
    }

    // Back navigation is disabled on this screen
    override fun onBackPressed() {

    }
}
