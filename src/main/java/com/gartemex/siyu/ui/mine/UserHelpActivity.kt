/*
 * Shows the help topics as a list with a header row, loaded in one request through
 * RecyclerActivity. Tapping a topic shows a dialog, fetches that topic by its showId, and opens
 * the returned content in WebViewActivity.
 */
package com.gartemex.siyu.ui.mine

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import cn.kt.baselib.activity.WebViewActivity
import cn.kt.baselib.net.http.httpGet
import cn.kt.baselib.utils.defaultScheduler
import com.gartemex.siyu.R
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.ui.base.RecyclerActivity
import com.gartemex.siyu.ui.mine.adapter.UserHelpItemAdapter
import com.gartemex.siyu.ui.mine.bean.UserHelpBean
import com.gartemex.siyu.util.startActivity
import io.reactivex.Flowable
import okhttp3.ResponseBody

class UserHelpActivity : RecyclerActivity<UserHelpBean>() {

    /**
     * Lazy, so it wraps the same mDatas list that RecyclerActivity fills from request().
     */
    override val adapter by lazy { UserHelpItemAdapter(mDatas) }
    /**
     * Inflated against the list view with attachToRoot false, so it gets the list's layout params
     * without being added to it. The adapter shows it as a header.
     */
    private val headView by lazy { layoutInflater.inflate(R.layout.header_user_help_top, findViewById<RecyclerView>(R.id.mRecyclerView), false) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "用户帮助"
        adapter.addHeaderView(headView)
        adapter.setOnItemClickListener { _, _, position ->
            val item = mDatas[position]
            // A null showId becomes an empty string, so the request path then ends in
            // "user/appHelpCenter/".
            getDetail(item.showId ?: "")
        }
    }

    /**
     * Every topic comes from the single "collection/all" call, so paging is turned off.
     */
    override fun enableLoadMore(): Boolean = false
    override fun request(): Flowable<ResponseBody>? = Api.service.httpGet("user/appHelpCenter/collection/all")

    private fun getDetail(id: String) {
        showDialog()
        Api.service.httpGet("user/appHelpCenter/$id").defaultScheduler()
                .subscribe(object : RespSubscriber<UserHelpBean?>(this, null) {
                    // Opens the help entry's content in the web view
                    override fun onSuccess(data: UserHelpBean?, emsg: String?) {
                        // A null body opens nothing.
                        data?.let {
                            this@UserHelpActivity.startActivity<WebViewActivity>(
                                    "type" to 1,
                                    "url" to it.content,
                                    "title" to it.title
                            )
                        }
                    }

                    // Makes the subscriber show a toast.
                    override fun showToast(): Boolean = true

                    // Only delegates to the base handling.
                    override fun onError(code: Int, emsg: String?) {
                        super.onError(code, emsg)
                    }
                })
    }
}
