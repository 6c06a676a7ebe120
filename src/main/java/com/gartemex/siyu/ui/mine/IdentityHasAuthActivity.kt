/*
 * Shows the logged-in user's name and a masked ID card number from getLoginUserInfo, read-only.
 * Leaving by back always reports RESULT_OK.
 */
package com.gartemex.siyu.ui.mine

import android.app.Activity
import android.os.Bundle
import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.utils.hideIdCard
import com.gartemex.siyu.R
import com.gartemex.siyu.util.getLoginUserInfo
import kotlinx.android.synthetic.main.activity_identity_has_auth.*

class IdentityHasAuthActivity : TitleActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_identity_has_auth)
        setTitle("身份认证")
        var userInfo = getLoginUserInfo(this)
        etName.text = userInfo?.familyName
        // A null user or ID number leaves the field empty. Otherwise hideIdCard masks the number
        // before display.
        etIdCard.text = userInfo?.idCardNo?.hideIdCard()
    }

    override fun onBackPressed() {
        // The result must be set before super.onBackPressed finishes the activity, or the caller
        // would not receive it.
        setResult(Activity.RESULT_OK)
        super.onBackPressed()
    }
}
