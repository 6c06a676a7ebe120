/*
 * Shows the logged-in user's official notices as a paged list and opens one when it is tapped.
 * RecyclerActivity drives loading through request() and afterRequest(). A tap sends a mark-as-read
 * PUT under a dialog the user cannot dismiss, and ReadNoticeSubscriber then opens the notice text
 * and updates the row.
 */
package com.gartemex.siyu.ui.msg

import androidx.core.view.ViewCompat
import cn.kt.baselib.utils.defaultScheduler
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.ui.base.RecyclerActivity
import com.gartemex.siyu.ui.main.bean.SystemNoticeBean
import com.gartemex.siyu.ui.msg.adapter.OfficialNoticeAdapter
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.toRequestBody
import io.reactivex.Flowable
import okhttp3.ResponseBody
import android.os.Bundle

class OfficialNoticeActivity : RecyclerActivity<SystemNoticeBean>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle("官方公告")
        // Sets a 1 dp shadow converted to whole pixels: at density 2.75 the product 2.75 truncates
        // to 2, so the elevation is 2f.
        ViewCompat.setElevation(titleLayout, (1 * resources.displayMetrics.density).toInt().toFloat())
        adapter.setOnItemClickListener { _, _, position ->
            val info = mDatas[position]
            readNotice(info)
        }
    }

    override fun request(): Flowable<ResponseBody> {
        // Posts the current page number with a fixed page size of 10, limited to NOTICE entries
        // for the logged-in user.
        return Api
                .get()
                .post("user/userNotice/collection", mapOf(
                        "userId" to this.loginUser(),
                        "type" to "NOTICE",
                        "pageNo" to page,
                        "pageSize" to 10
                ).toRequestBody())
    }

    override fun afterRequest() {
        super.afterRequest()
        // The empty text is set only when mDatas holds no notices after a load finishes.
        if (mDatas.isEmpty()) {
            setEmptyView("暂无公告消息")
        }
    }

    private fun readNotice(notice: SystemNoticeBean) {
        // A null showId becomes an empty string, so the template never puts the text "null" into
        // the path.
        val id = notice.showId.orEmpty()
        // The dialog cannot be dismissed while the request runs. Passing true as errorToast makes
        // ReadNoticeSubscriber return true from showToast().
        showDialog(cancelable = false)
        Api
                .get()
                .put("user/userNotice/look/$id")
                .defaultScheduler()
                .subscribe(ReadNoticeSubscriber(true, this, this, null, notice))
    }

    /**
     * Public and lazy so the subscribers can call notifyDataSetChanged on it. It wraps the same
     * mDatas list whose items they change.
     */
    public override val adapter: OfficialNoticeAdapter by lazy {
        OfficialNoticeAdapter(mDatas)
    }
}
