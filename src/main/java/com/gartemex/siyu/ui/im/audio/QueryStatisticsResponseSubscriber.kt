/*
 * Applies a room statistics reply to the room screen. The reply's state is copied to the queue
 * adapter and, when it equals 1, shows the host and boss gift-price groups, otherwise hides them.
 * Each statistic entry is matched by userId against the host member first, then the hall member,
 * then the ordinary queue list, and its giftPrice is stored as that member's goldProfit. Host and
 * hall values are also written to their labels. The adapter is refreshed at the end so the queue
 * cells redraw.
 */
package com.gartemex.siyu.ui.im.audio

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import cn.kt.baselib.net.RequestHelper

import com.gartemex.siyu.R
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.ui.im.model.RoomStatisticsBean
import com.gartemex.siyu.util.getGiftNumber

import java.lang.reflect.Type

// 查询房间统计数据
class QueryStatisticsResponseSubscriber(
    private val errorToast: Boolean,
    helper: RequestHelper,
    type: Type,
    private val activity: BaseMFRoomActivity
) :
    RespSubscriber<RoomStatisticsBean>(helper, type) {
    override fun onSuccess(data: RoomStatisticsBean?, message: String?) {
        val roomStatisticsBean: RoomStatisticsBean? = data as RoomStatisticsBean?
        if (roomStatisticsBean != null) {
            activity.queueAdapter.state = roomStatisticsBean.state

            activity.view!!.findViewById<FrameLayout>(R.id.fvHostGiftPriceGroup).visibility =
                if (roomStatisticsBean.state == 1) View.VISIBLE else View.GONE
            activity.view!!.findViewById<FrameLayout>(R.id.fvBossGiftPriceGroup).visibility =
                if (roomStatisticsBean.state == 1) View.VISIBLE else View.GONE
            if (roomStatisticsBean.statistic != null && roomStatisticsBean.statistic!!.isNotEmpty()) {
                for (statistic in roomStatisticsBean.statistic!!) {
                    // The continue statements make each entry update at most one target, so a user
                    // found as host is not also looked up as hall or in the queue list.
                    if (activity.hostQueue != null && activity.hostQueue?.queueMember != null && activity.hostQueue?.queueMember?.userId == statistic.userId) {
                        activity.hostQueue?.queueMember?.goldProfit = statistic.giftPrice
                        activity.view!!.findViewById<TextView>(R.id.tvHostGiftPrice).text = getGiftNumber(activity, activity.hostQueue?.queueMember?.goldProfit).toString()
                        continue
                    }
                    if (activity.hallQueue != null && activity.hallQueue?.queueMember != null && activity.hallQueue?.queueMember?.userId == statistic.userId) {
                        activity.hallQueue?.queueMember?.goldProfit = statistic.giftPrice
                        activity.view!!.findViewById<TextView>(R.id.tvBossGiftPrice).text = getGiftNumber(activity, activity.hallQueue?.queueMember?.goldProfit).toString()
                        continue
                    }

                    // A userId with no match in the list gives -1, and that entry is dropped.
                    val index = activity.mQueueList?.indexOfFirst { it?.queueMember?.userId == statistic.userId }
                    if (index != -1) {
                        activity.mQueueList?.get(index!!)?.queueMember?.goldProfit = statistic.giftPrice
                    }
                }
            }
            // This runs whenever data is non-null, even with an empty statistic list, so the new
            // state still reaches the cells.
            activity.queueAdapter.notifyDataSetChanged()
        }
    }

    override fun showToast(): Boolean {
        return errorToast
    }

    override fun onError(errorCode: Int, errorMsg: String?) {
        super.onError(errorCode, errorMsg)
    }
}
