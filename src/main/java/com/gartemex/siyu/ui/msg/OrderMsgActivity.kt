/*
 * Lists the logged-in user's order messages page by page and routes a tap to an order detail
 * screen. Tapping an unread message also sends a silent mark-as-read PUT, and
 * OrderMsgReadMsgSubscriber updates the row when it succeeds. The detail screens are started for a
 * result, and any return reloads the list.
 */
package com.gartemex.siyu.ui.msg

import android.content.Intent
import android.os.Bundle
import androidx.core.view.ViewCompat
import cn.kt.baselib.utils.defaultScheduler
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.ui.base.RecyclerActivity
import com.gartemex.siyu.ui.main.bean.OrderMsgBean
import com.gartemex.siyu.ui.mine.GodCenterActivity
import com.gartemex.siyu.ui.mine.GodOrderDetailActivity
import com.gartemex.siyu.ui.mine.UserOrderDetailActivity
import com.gartemex.siyu.ui.msg.adapter.OrderMsgAdapter
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.startActivity
import com.gartemex.siyu.util.startActivityForResult
import com.gartemex.siyu.util.toRequestBody
import io.reactivex.Flowable
import okhttp3.ResponseBody

class OrderMsgActivity : RecyclerActivity<OrderMsgBean>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle("订单消息")
        ViewCompat.setElevation(titleLayout, (1 * resources.displayMetrics.density).toInt().toFloat())
        adapter.setOnItemClickListener { _, _, position ->
            val info = mDatas[position]
            // The read call is fired without waiting for it, so the detail screen opens even if
            // marking the message as read fails.
            if (!info.isRead) {
                readMsg(info)
            }
            val data = info.infoJson
            // GodOrderDetailActivity opens with request code 2 when the order's playerUserId is
            // the logged-in user, and UserOrderDetailActivity opens with code 3 otherwise. A null
            // infoJson compares null with loginUser(), so it takes the else branch unless
            // loginUser() is also null.
            if (data?.playerUserId == loginUser()) {
                startActivityForResult<GodOrderDetailActivity>(2,
                        "id" to info.targetId
                )
            } else {
                startActivityForResult<UserOrderDetailActivity>(3,
                        "id" to info.targetId
                )
            }
        }
    }

    /**
     * Passes false as errorToast, so showToast() returns false. No dialog is shown here, unlike
     * readNotice in the notice screen.
     */
    private fun readMsg(info: OrderMsgBean) {
        Api
                .get()
                .put("user/userNotice/look/msg/${info.showId}")
                .defaultScheduler()
                .subscribe(OrderMsgReadMsgSubscriber(false, this, this, null, info))
    }

    /**
     * Uses a different endpoint from the notice list and asks for ORDER messages, 10 per page.
     */
    override fun request(): Flowable<ResponseBody> {
        return Api
                .get()
                .post("user/userNotice/appMsg/collection", mapOf(
                        "userId" to this.loginUser(),
                        "type" to "ORDER",
                        "pageNo" to page,
                        "pageSize" to 10
                ).toRequestBody())
    }

    override fun afterRequest() {
        super.afterRequest()
        if (mDatas.isEmpty()) {
            setEmptyView("暂无订单消息")
        }
    }

    /**
     * Public so OrderMsgReadMsgSubscriber can redraw it after changing an item in mDatas.
     */
    public override val adapter: BaseQuickAdapter<OrderMsgBean, BaseViewHolder> by lazy {
        OrderMsgAdapter(mDatas)
    }

    /**
     * Request codes are not checked, so a return from either detail screen reloads the list
     * whatever the result. Result code 10 also opens GodCenterActivity.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        onRefresh()
        if (resultCode == 10) {
            startActivity<GodCenterActivity>()
        }
    }
}
