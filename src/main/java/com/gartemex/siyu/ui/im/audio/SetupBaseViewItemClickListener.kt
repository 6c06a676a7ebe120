/*
 * Routes a tap on a queue seat. Locked seats ignore it. On an occupied seat, a confirm dialog
 * offers to pick the occupant via confirmChoose when all of these hold: the tapper is seated, a
 * choose round is in CONDUCT state and not past its choiceTime, and the occupant is of the other
 * gender and not yet selected. Any other occupied seat opens that user's page dialog. An idle seat
 * opens the apply dialog, but only for a user who is not already seated and whose gender fits the
 * seat.
 */
package com.gartemex.siyu.ui.im.audio

import android.view.View

import cn.kt.baselib.activity.BaseActivity
import cn.kt.baselib.utils.log

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.gartemex.siyu.bean.UserBean
import com.gartemex.siyu.net.Gender
import com.gartemex.siyu.net.QueueType
import com.gartemex.siyu.net.RoomFriendState
import com.gartemex.siyu.ui.im.model.QueueInfo
import com.gartemex.siyu.util.getLoginUserInfo
import com.gartemex.siyu.util.showConfirmDialog

import splitties.toast.toast

// 设置队列位置点击事件
internal class SetupBaseViewItemClickListener(private val activity: BaseMFRoomActivity) :
    OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val queueInfo: QueueInfo? = activity.mQueueList[position]
        if (queueInfo!!.status == QueueInfo.Status.LOCKING.name) {
            return
        }
        log(activity,"------>${queueInfo.queueMember?.isSelected}")
        if (queueInfo.status != QueueInfo.Status.IDLE.name) {
            val roomUser: UserBean? = getLoginUserInfo(activity)
            val selfGender: Gender? = roomUser?.gender
            // A null choiceTime counts as 0, which is always in the past, so the choose dialog is
            // skipped.
            if (activity.selfQueue != null && activity.mChooseInfo?.state == RoomFriendState.CONDUCT && selfGender != queueInfo.queueMember?.gender && queueInfo.queueMember?.isSelected == false && (activity.mChooseInfo?.choiceTime
                    ?: 0L) >= System.currentTimeMillis()
            ) {
                val toNick: String? =
                    queueInfo.queueMember?.nick
                val toGender: Gender? =
                    queueInfo.queueMember?.gender
                (activity.activity as BaseActivity).showConfirmDialog(
                    "是否选择${toNick}成为你的心动${toGender?.value}生",
                    "确定", "取消"
                ) { which, _ ->
                    if (which == 1) {
                        activity.confirmChoose(
                            queueInfo.queueMember?.userId ?: ""
                        )
                    }
                }
            } else {
                activity.showUserPageDialog(
                    queueInfo.queueMember?.userId ?: "",
                    micType = queueInfo.index.toString()
                )
            }
        } else {
            if (activity.selfQueue != null) {
                return
            }
            // Seats 2, 3, 6 and 7 are female seats and all other indices are male; for example,
            // index 4 gives MALE_PLAYER, so only a male user may apply there.
            val type: QueueType = if (queueInfo.index == 2 || queueInfo.index == 3 || queueInfo.index == 6 || queueInfo.index == 7) {
                QueueType.FEMALE_PLAYER
            } else {
                QueueType.MALE_PLAYER
            }
            val loginUserInfo = getLoginUserInfo(activity)
            // A user whose login info or gender is null fails both checks and is refused.
            if (type == QueueType.FEMALE_PLAYER && loginUserInfo?.gender != Gender.FEMALE
                || type == QueueType.MALE_PLAYER && loginUserInfo?.gender != Gender.MALE
            ) {
                activity.toast("当前性别与麦位不符")
                return
            }
            activity.showApplyDialog(type)
        }
    }
}
