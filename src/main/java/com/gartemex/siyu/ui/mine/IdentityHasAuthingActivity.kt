/*
 * Shows a fixed screen saying identity verification is in progress, and reports RESULT_OK to the
 * caller whenever the user backs out.
 */
package com.gartemex.siyu.ui.mine

import android.app.Activity
import android.os.Bundle
import cn.kt.baselib.activity.TitleActivity
import com.gartemex.siyu.R

class IdentityHasAuthingActivity : TitleActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_identity_has_authing)
        title = "身份认证中"
    }

    override fun onBackPressed() {
        setResult(Activity.RESULT_OK)
        super.onBackPressed()
    }
}
