/*
 * Shows the help center: a list of help topics loaded from the server, plus fixed links that open
 * WebViewActivity on pages under Api.HTML_URL. onCreate wires the list and links and then calls
 * getUserHelpAll, which refills mDatas in place. Tapping a topic calls getDetail with that topic's
 * showId. getDetail fetches the topic and opens WebViewActivity with the topic's title. The page
 * shown is either the topic's content used as a URL or a bundled asset page.
 */
package com.gartemex.siyu.ui.mine

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.activity.WebViewActivity
import cn.kt.baselib.utils.defaultScheduler
import com.gartemex.siyu.R
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.ui.mine.adapter.UserHelpItemAdapter
import com.gartemex.siyu.ui.mine.bean.UserHelpBean
import com.gartemex.siyu.util.startActivity
import kotlinx.android.synthetic.main.activity_help_center.*

class HelpCenterActivity : TitleActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help_center)
        setTitle("帮助中心")

        // The adapter is created here on first access and wraps the very list held in mDatas.
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mRecyclerView.adapter = adapter
        // A null showId becomes an empty id through orEmpty, so a request is still sent.
        adapter.setOnItemClickListener { _, _, position ->
            val bean = mDatas[position]
            getDetail(bean.showId.orEmpty())
        }

        // Each link appends a fixed suffix to Api.HTML_URL and passes its own title string.
        tvHire.setOnClickListener {
            startActivity<WebViewActivity>("url" to Api.HTML_URL + "11", "title" to "各厅招募")
        }
        tvRule.setOnClickListener {
            startActivity<WebViewActivity>("url" to Api.HTML_URL + "12", "title" to "思遇规则")
        }
        tvUserProtocol.setOnClickListener {
            startActivity<WebViewActivity>("url" to Api.HTML_URL + "2", "title" to "用户协议")
        }
        tvGodProtocol.setOnClickListener {
            startActivity<WebViewActivity>("url" to Api.HTML_URL + "7", "title" to "大神协议")
        }
        tvPrivacy.setOnClickListener {
            startActivity<WebViewActivity>("url" to Api.HTML_URL + "1", "title" to "隐私政策")
        }
        getUserHelpAll()
    }

    // The adapter holds this list instance, so it must be changed in place. Assigning a new list
    // would leave the adapter showing the old one.
    var mDatas = arrayListOf<UserHelpBean>()
    val adapter by lazy { UserHelpItemAdapter(mDatas) }

    private fun getUserHelpAll() {
        // Fetches the whole topic collection in one request, with no paging.
        val observable = Api.get().get("user/appHelpCenter/collection/all")
        observable.defaultScheduler().subscribe(object : RespSubscriber<ArrayList<UserHelpBean>>(this, null) {
            override fun onSuccess(t: ArrayList<UserHelpBean>?, msg: String?) {
                (t as ArrayList<UserHelpBean>?)?.let {
                    // On success the list is replaced rather than appended to. A null result
                    // leaves the current list and adapter untouched.
                    mDatas.clear()
                    mDatas.addAll(it)
                    adapter.notifyDataSetChanged()
                }
            }

            override fun showToast(): Boolean {
                return true
            }

            override fun onError(code: Int, error: String?) {
                super.onError(code, error)
            }
        })
    }

    private fun getDetail(id: String) {
        // The dialog is shown before the request is sent.
        showDialog()
        val observable = Api.get().get("user/appHelpCenter/$id")
        observable.defaultScheduler().subscribe(object : RespSubscriber<UserHelpBean>(this, null) {
            override fun onSuccess(t: UserHelpBean?, msg: String?) {
                (t as UserHelpBean?)?.let {
                    // Only id "19" opens the bundled asset page with type 2, and the server
                    // content is ignored in that case. The return stops the type 1 launch below.
                    if (id == "19") {
                        startActivity<WebViewActivity>(
                            "type" to 2,
                            "url" to "file:///android_asset/web/index.html",
                            "title" to it.title
                        )
                        return
                    }
                    // For every other topic, the content field is passed as the URL with type 1.
                    val url = it.content
                    startActivity<WebViewActivity>("type" to 1, "url" to url, "title" to it.title)
                }
            }

            override fun showToast(): Boolean {
                return true
            }

            override fun onError(code: Int, error: String?) {
                super.onError(code, error)
            }
        })
    }
}
