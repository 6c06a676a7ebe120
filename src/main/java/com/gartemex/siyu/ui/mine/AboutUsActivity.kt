/*
 * Builds the about page: each text row opens a web page in WebViewActivity, with a fixed title and
 * an address made from Api.h5Url plus a page number. The version row shows the installed version
 * name and only shows a fixed toast when tapped.
 */
package com.gartemex.siyu.ui.mine

import android.os.Bundle
import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.activity.WebViewActivity
import cn.kt.baselib.helper.app.AppHelper
import cn.kt.baselib.utils.toast
import com.gartemex.siyu.R
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.util.startActivity
import kotlinx.android.synthetic.main.activity_about_us.*

class AboutUsActivity : TitleActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about_us)
        title = "关于我们"
        tvHire.setOnClickListener{
            // The page number is appended to Api.h5Url with no separator, so this row loads
            // Api.h5Url followed by 11.
            startActivity<WebViewActivity>("url" to "${Api.h5Url}11", "title" to "各厢招募")
        }
        tvRule.setOnClickListener {
            startActivity<WebViewActivity>("url" to "${Api.h5Url}12", "title" to "思遇规则")
        }
        tvUserProtocol.setOnClickListener {
            startActivity<WebViewActivity>("url" to "${Api.h5Url}2", "title" to "用户协议")
        }
        tvGodProtocol.setOnClickListener {
            startActivity<WebViewActivity>("url" to "${Api.h5Url}7", "title" to "大神协议")
        }
        tvPrivacy.setOnClickListener {
            startActivity<WebViewActivity>("url" to "${Api.h5Url}1", "title" to "隐私政策")
        }
        // No version check runs here; any tap shows the same message.
        tvVersion.setOnClickListener {
            "当前已是最新版本".toast(this)
        }
        // Filled from AppHelper.curVersionName().
        version.text = AppHelper.curVersionName()
    }
}
