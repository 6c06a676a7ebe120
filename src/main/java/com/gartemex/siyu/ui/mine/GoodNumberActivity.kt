/*
 * Shows the good-number web page in a WebView and lets that page open the recharge screen through
 * a JavaScript bridge. initView enables JavaScript and DOM storage, turns off caching, registers
 * AndroidToJS under the name "android", and then loads Api.GOOD_NUMBER_URL.
 */
package com.gartemex.siyu.ui.mine

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import cn.kt.baselib.activity.TitleActivity
import com.gartemex.siyu.R
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.util.fillIntentArguments
import kotlinx.android.synthetic.main.activity_buy_number.*

//靓号专区
class GoodNumberActivity : TitleActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_buy_number)
        setTitle("靓号专区")
        initView()
    }

    fun initView() {
        val webSettings = webView.settings
        webSettings.javaScriptEnabled = true
        /**
         * 允许 JavaScript 通过 window.open() 自动打开新窗口
         */
        webSettings.javaScriptCanOpenWindowsAutomatically = true

        webSettings.defaultTextEncodingName = "utf-8"
        // 支持DOM Storage
        webSettings.domStorageEnabled = true
        webSettings.allowContentAccess = true
        webSettings.allowFileAccess = true
        webSettings.javaScriptEnabled = true
        // The page is fetched from the network on each load instead of from cache.
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        // Registered before loadUrl so the bridge exists when the page's scripts run; they call it
        // as android.openRecharge().
        webView.addJavascriptInterface(AndroidToJS(this), "android")
        webView.loadUrl(Api.GOOD_NUMBER_URL)
    }

    class AndroidToJS(//定义JS需要调用的方法
        var context: Context? = null
    ) {
        /**
         * Only methods carrying this annotation are reachable from the page's JavaScript.
         */
        @JavascriptInterface
        fun openRecharge() {
            // Does nothing when no context was given; initView passes the activity itself.
            context?.let {
                val intent = Intent(it, RechargeJewelActivity::class.java)
                fillIntentArguments(intent, arrayOf())
                it.startActivity(intent)
            }
        }
    }
}
