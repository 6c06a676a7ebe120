/*
 * Handles the reply to a notice mark-as-read request. It opens WebViewGGActivity with the returned
 * title and content, then marks the tapped notice ALREADY_READING and redraws the list. Errors get
 * only the base handling.
 */
package com.gartemex.siyu.ui.msg

import cn.kt.baselib.activity.WebViewGGActivity
import cn.kt.baselib.net.RequestHelper
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.ui.main.bean.OfficeNoticBean
import com.gartemex.siyu.ui.main.bean.SystemNoticeBean
import com.gartemex.siyu.util.startActivity
import java.lang.reflect.Type

class ReadNoticeSubscriber(private val errorToast: Boolean, private val activity: OfficialNoticeActivity, helper: RequestHelper, t: Type?, private val notice: SystemNoticeBean) : RespSubscriber<OfficeNoticBean>(helper, t) {
    override fun showToast(): Boolean {
        return errorToast
    }

    /**
     * If the body is null, both extras are null, yet the web screen still opens and the notice is
     * still marked as read.
     */
    override fun onSuccess(t: OfficeNoticBean?, message: String?) {
        val result = t as OfficeNoticBean?
        activity.startActivity<WebViewGGActivity>(
                "title" to result?.newsTitle,
                "info" to result?.info
        )
        // The notice is the same object held in the activity's mDatas, so the redraw shows the
        // change without reloading.
        notice.lookState = "ALREADY_READING"
        activity.adapter.notifyDataSetChanged()
    }

    override fun onError(code: Int, message: String?) {
        super.onError(code, message)
    }
}
