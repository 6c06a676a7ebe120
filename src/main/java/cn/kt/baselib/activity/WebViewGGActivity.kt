package cn.kt.baselib.activity

import cn.kt.baselib.utils.loadDataAutoFill

/**
 * A notice page: extras "title" and "info", the notice body in HTML.
 */
class WebViewGGActivity : WebViewActivity() {
    override fun loadContent() {
        webView.loadDataAutoFill(intent.getStringExtra("info") ?: "")
    }
}
