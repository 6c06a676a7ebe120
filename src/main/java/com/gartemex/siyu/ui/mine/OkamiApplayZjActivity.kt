/*
 * Shows a web page with a protocol toggle and a button. Once the toggle is selected, the button
 * opens ApplyGodActivity and closes this screen. initView configures the WebView, and then
 * loadData chooses loadDataAutoFill or loadUrl from the intent's type extra. A file input on the
 * page launches a system image picker with request code 18, and the WebView's callback waits in a
 * field until onActivityResult delivers the picked Uri. Non-web links go to another installed app
 * when one can handle them. Subclasses can change title, loading and page-finished behaviour
 * through the open hooks.
 */
package com.gartemex.siyu.ui.mine

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.AssetManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView

import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.utils.loadDataAutoFill

import com.gartemex.siyu.R
import com.gartemex.siyu.util.fillIntentArguments

import splitties.toast.toast

/**
 * 大神申请说明页，勾选协议后进入申请
 */
open class OkamiApplayZjActivity : TitleActivity() {
    /**
     * Pending callback from the single-Uri chooser hook; openFileChooser sets it and
     * onActivityResult clears it.
     */
    private var mValueCallback: ValueCallback<Uri>? = null
    /**
     * Pending callback from onShowFileChooser; onActivityResult answers it and then clears it.
     */
    private var mFilePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Lazy, so it must not be read before setContentView runs in onCreate.
     */
    protected val webView by lazy { findViewById<WebView>(R.id.webView) }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_bt)
        title = intent.getStringExtra("title")
        initView()
    }

    protected open fun onWebViewPageFinished(view: WebView, url: String?) {}
    /**
     * Runs block only when the protocol TextView is selected. Its selected state works as a
     * checkbox that its own click listener toggles. Otherwise a toast asks the user to agree
     * first.
     */
    fun checkProtocol(block: () -> Unit) {
        val tvProtocol = findViewById<TextView>(R.id.tvProtocol)
        if (!tvProtocol.isSelected) {
            toast("请确定阅读并同意思遇大神协议")
            return
        }
        block()
    }

    private fun initView() {
        findViewById<TextView>(R.id.junp_into).setOnClickListener {
            checkProtocol {
                val intent = Intent(this, ApplyGodActivity::class.java)
                intent.fillIntentArguments()
                startActivity(intent)
                // Finishing takes this page off the back stack, so Back from ApplyGodActivity does
                // not return here.
                finish()
            }
        }
        findViewById<TextView>(R.id.tvProtocol).setOnClickListener {
            it.isSelected = !it.isSelected
        }

        webView.settings.let { ws ->
            ws.javaScriptEnabled = true
            ws.javaScriptCanOpenWindowsAutomatically = true
            ws.defaultTextEncodingName = "utf-8"
            ws.domStorageEnabled = true
            ws.allowContentAccess = true
            ws.allowFileAccess = true
            // LOAD_NO_CACHE makes each load fetch from the network instead of the HTTP cache.
            ws.cacheMode = WebSettings.LOAD_NO_CACHE
        }
        webView.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView, title: String?) {
                super.onReceivedTitle(view, title)
                // resetTitle() is false here, so the page title replaces the screen title only in
                // subclasses that override it.
                if (resetTitle()) {
                    this@OkamiApplayZjActivity.title = title
                }
            }

            override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams?): Boolean {
                mFilePathCallback = filePathCallback
                val i = Intent(Intent.ACTION_GET_CONTENT)
                i.addCategory(Intent.CATEGORY_OPENABLE)
                i.type = "image/*"
                startActivityForResult(Intent.createChooser(i, getString(R.string.gallery)), 18)
                // Returning true tells the WebView that the callback will be answered, and
                // onActivityResult does that.
                return true
            }


            override fun openFileChooser(valueCallback: ValueCallback<Uri>?, acceptType: String?, capture: String?) {
                mValueCallback = valueCallback
                val i = Intent(Intent.ACTION_GET_CONTENT)
                i.addCategory(Intent.CATEGORY_OPENABLE)
                i.type = "image/*"
                startActivityForResult(Intent.createChooser(i, getString(R.string.gallery)), 18)
            }

        }
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String?) {
                super.onPageFinished(view, url)
                onWebViewPageFinished(view, url)
            }

            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
            }

            // False lets the WebView load the URL itself; true means openApp has already handled
            // it.
            override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
                return openApp(url)
            }
        }
        // Loading starts only after both clients are set, so the first page already reports its
        // title and finish events.
        loadData()
    }

    protected open fun resetTitle() = false

    /**
     * 加载数据
     */
    protected open fun loadData() {
        val type = intent.getIntExtra("type", 0)
        val url = intent.getStringExtra("url")

        // Type 1 sends the url through loadDataAutoFill; any other value, including the default 0,
        // uses loadUrl.
        if (type == 1) {
            webView.loadDataAutoFill(url)
        } else {
            webView.loadUrl(url)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 18) {
            // Nothing needs answering if no chooser is pending.
            if (mFilePathCallback == null && mValueCallback == null) {
                return
            }
            // A cancelled pick or missing data gives null, which tells the page callback that no
            // file was chosen.
            val results: Array<Uri>? = if (data == null || data.data == null || resultCode != Activity.RESULT_OK) {
                null
            } else arrayOf(data.data!!)
            if (mFilePathCallback != null) {
                mFilePathCallback!!.onReceiveValue(results)
            }
            var lResult: Uri? = null
            if (data != null && resultCode == Activity.RESULT_OK) {
                lResult = data.data
            }
            if (mValueCallback != null) {
                mValueCallback!!.onReceiveValue(lResult)
            }
            // Both callbacks are cleared so the next chooser starts with no leftover callback.
            mValueCallback = null
            mFilePathCallback = null
        }
    }

    private fun openApp(url: String?): Boolean {
        if (url.isNullOrEmpty()) {
            return false
        }
        return try {
            if (url.startsWith("http")
                    || url.startsWith("https")
                    || url.startsWith("ftp")) {
                false
            } else run {
                val uri = Uri.parse(url)
                val host = uri.host
                val scheme = uri.scheme
                if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(scheme)) {
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    if (isInstall(intent)) {
                        startActivity(intent)
                        return true
                    }
                    return false
                }
                false
            }
        } catch (e: Exception) {
            false
        }
    }

    /**
     * True when at least one activity matches the intent under MATCH_DEFAULT_ONLY, so
     * startActivity is only called when something can receive the intent.
     */
    private fun isInstall(intent: Intent): Boolean {
        val packageManager = packageManager
        val activities = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
        return activities.isNotEmpty()
    }

    override fun getAssets(): AssetManager {
        val assets = resources.assets
        return assets
    }

    override fun finishWhenCancelDialog(): Boolean {
        return false
    }
}
