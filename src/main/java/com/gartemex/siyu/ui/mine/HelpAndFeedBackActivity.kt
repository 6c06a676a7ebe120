/*
 * Shows the help-and-feedback screen, where one entry opens FeedbackActivity and the other opens
 * HelpCenterActivity, with no data passed to either.
 */
package com.gartemex.siyu.ui.mine

import android.os.Bundle
import cn.kt.baselib.activity.TitleActivity
import com.gartemex.siyu.R
import com.gartemex.siyu.util.startActivity
import kotlinx.android.synthetic.main.activity_help_feedback.*

class HelpAndFeedBackActivity : TitleActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help_feedback)
        setTitle("帮助与反馈")
        tvFeedback.setOnClickListener {
            startActivity<FeedbackActivity>()
        }
        tvHelp.setOnClickListener {
            startActivity<HelpCenterActivity>()
        }

    }
}
