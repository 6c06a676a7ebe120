/*
 * Shows a full-screen WebView under the title bar. onCreate sets the view, title and web settings,
 * then calls loadContent, which subclasses override to load other content. The back key steps back
 * through page history before leaving the screen.
 */
package cn.kt.baselib.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import cn.kt.baselib.utils.loadDataAutoFill

/**
 * A web page under the title bar. Extras: "title"; "url" — an address, or with "type" 1 an HTML
 * fragment shown as the page content.
 */
open class WebViewActivity : TitleActivity() {

    /**
     * Created on first use, which is the setContentView call in onCreate, and shared with
     * subclasses through loadContent.
     */
    protected val webView: WebView by lazy { WebView(this) }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(webView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        title = intent.getStringExtra("title") ?: ""
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // A plain WebViewClient keeps followed links inside this view.
        webView.webViewClient = WebViewClient()
        loadContent()
    }

    protected open fun loadContent() {
        // A missing extra loads an empty address or an empty fragment.
        val url = intent.getStringExtra("url") ?: ""
        if (intent.getIntExtra("type", 0) == 1) webView.loadDataAutoFill(url) else webView.loadUrl(url)
    }

    override fun onBackPressed() {
        if (webView.canGoBack()) webView.goBack() else super.onBackPressed()
    }

    override fun onDestroy() {
        webView.destroy()
        super.onDestroy()
    }
}
