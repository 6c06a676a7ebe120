/*
 * Pages through the user's SYSTEM notices, ten per request, into the list the adapter shows, and
 * shows an empty message when that list holds nothing. The page number comes from
 * RecyclerActivity.
 */
package com.gartemex.siyu.ui.msg

import android.os.Bundle
import androidx.core.view.ViewCompat
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.ui.base.RecyclerActivity
import com.gartemex.siyu.ui.main.bean.SystemNoticeBean
import com.gartemex.siyu.ui.msg.adapter.SystemNoticeAdapter
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.toRequestBody
import io.reactivex.Flowable
import okhttp3.ResponseBody

/**
 * 系统消息: the SYSTEM entries of the user's notices, ten a page (the twin of OfficialNoticeActivity).
 */
class SystemNoticeActivity : RecyclerActivity<SystemNoticeBean>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle("系统消息")
        // The title bar gets 1 dp of elevation truncated to whole pixels; for example, density
        // 2.75 gives 2 px.
        ViewCompat.setElevation(titleLayout, (1 * resources.displayMetrics.density).toInt().toFloat())
    }

    override fun request(): Flowable<ResponseBody> {
        return Api.get().post(
            "user/userNotice/collection", mapOf(
                "userId" to loginUser(),
                "type" to "SYSTEM",
                "pageNo" to page,
                "pageSize" to 10
            ).toRequestBody()
        )
    }

    override fun afterRequest() {
        super.afterRequest()
        // mDatas is the list the adapter shows, so the empty text appears only when it holds no
        // notice at all.
        if (mDatas.isEmpty()) {
            setEmptyView("暂无系统消息")
        }
    }

    public override val adapter: SystemNoticeAdapter by lazy {
        // The adapter is lazy, so it is built once around the same mDatas list that the requests
        // fill.
        SystemNoticeAdapter(mDatas)
    }
}
