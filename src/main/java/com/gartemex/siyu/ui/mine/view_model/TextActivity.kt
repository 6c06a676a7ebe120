/*
 * Shows a one-button screen whose button calls the inherited showDialog2 with a fixed message; the
 * activity keeps no state of its own.
 */
package com.gartemex.siyu.ui.mine.view_model

import android.os.Bundle
import cn.kt.baselib.activity.BaseActivity
import com.gartemex.siyu.R
import kotlinx.android.synthetic.main.activity_text_activity.*

class TextActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_text_activity)
        bt.setOnClickListener {
           showDialog2("正在通讯,请稍后")
        }
    }
}
