/*
 * Room screen for the marry room type. After a match is published, it lets a user who appears in a
 * match choose a date and submit it. whenPublishMatch runs the base handling first, then looks for
 * the logged-in user in matchInfoList. A yes on the confirm dialog opens SelectMarryTimeDialog,
 * and the confirmed date is parsed to epoch milliseconds and posted together with the room and
 * host ids.
 */
package com.gartemex.siyu.ui.im.audio

import android.widget.FrameLayout

import androidx.core.os.bundleOf

import cn.kt.baselib.activity.BaseActivity
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.parserTime
import cn.kt.baselib.utils.visible

import com.gartemex.siyu.R
import com.gartemex.siyu.dialog.SelectMarryTimeDialog
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.ChatRoomType
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.showConfirmDialog
import com.gartemex.siyu.util.toRequestBody

import com.google.gson.JsonElement

import splitties.toast.toast

/**
 * description:结婚频道
 */
class MarryRoomActivity : BaseMFRoomActivity() {
    override val roomType: ChatRoomType = ChatRoomType.MARRY

    override fun getRoomInfo(showLoading: Boolean) {
        if (showLoading) {
            view!!.findViewById<FrameLayout>(R.id.flLoading).visible()
        }
        // Unlike the friend room, this calls loadDetailInfo rather than loadDetailInfoRefresh.
        mViewModel.loadDetailInfo(this, "chat/info/marry")

    }

    override fun whenPublishMatch() {
        super.whenPublishMatch()
        // The user can be on either the female or the male side. Only the first matching entry
        // counts, and if there is no match the user is not prompted.
        val matchInfo = matchInfoList.find {
            it.femaleUserVo?.userId == this.loginUser() || it.maleUserVo?.userId == this.loginUser()
        }
        if (matchInfo != null) {
            (activity as BaseActivity).showConfirmDialog(
                "是否约定订婚时间？",
                "是", "否",
                block = { value, _ ->
                    if (value == 1) {
                        showMarryTimeDialog()
                    }
                }
            )
        }
    }

    private fun showMarryTimeDialog() {
        val dialog = SelectMarryTimeDialog()
        // Passes the current time under the key min.
        dialog.arguments = bundleOf("min" to System.currentTimeMillis())
        dialog.setDialogListener { value, date ->
            if (value == 1) {
                // A null date falls back to 0L, so a zero estimateTime is submitted in that case.
                var time = date?.parserTime("yyyy-MM-dd") ?: 0L
                submitMarryTime(time)
            }
        }
        dialog.show(childFragmentManager, "time")
    }

    private fun submitMarryTime(time: Long) {
        // With no member on the host queue, hostId falls back to an empty value instead of
        // failing.
        val hostId = hostQueue?.queueMember?.userId ?: ""
        showDialog()
        Api.get()
            .post(
                "chat/fmMarry/arrange",
                mapOf(
                    "userId" to loginUser(),
                    "roomId" to roomId,
                    "hostId" to hostId,
                    "estimateTime" to time
                ).toRequestBody()
            )
            .defaultScheduler()
            .subscribe(object : RespSubscriber<JsonElement>(this, null) {
                override fun showToast(): Boolean = true

                override fun onSuccess(d: JsonElement?, msg: String?) {
                    this@MarryRoomActivity.toast("订婚时间提交成功")
                }

                override fun onError(code: Int, msg: String?) {
                    super.onError(code, msg)

                }
            })
    }
}
