/*
 * Reacts to broadcast messages. Each message, even a null one, is first passed to the activity's
 * receiveBroadcast; then its content is parsed as JSON and routed by its code field.
 * GIVE_GIFT_ROOM queues the gift info and shows the super-gift banner, LUCKY_GIFT turns the info
 * into a chat message, and ROOM_MARRY fills the room gift banner and schedules RoomGiftHideTask to
 * hide it. Any other code does nothing beyond receiveBroadcast.
 */
package com.gartemex.siyu.ui.im.audio

import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import cn.kt.baselib.utils.visible
import com.gartemex.siyu.R
import com.gartemex.siyu.ui.im.model.CRMessage
import com.gartemex.siyu.ui.im.model.RoomGiftInfo
import com.gartemex.siyu.ui.im.model.RoomMarryInfo
import com.facebook.drawee.view.SimpleDraweeView
import com.google.gson.Gson
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.msg.model.BroadcastMessage
import org.json.JSONObject

internal class CustomNotificationObserver(val activity: BaseAudioActivity) :
    Observer<BroadcastMessage> {

    /**
     * The most recently posted hide task, kept so the next ROOM_MARRY broadcast can cancel it
     * before posting its own.
     */
    private var roomGiftHideTask: Runnable? = null

    override fun onEvent(message: BroadcastMessage?) {
        activity.receiveBroadcast(message)
        message?.content?.run {
            // The content must be a JSON object string, or the JSONObject constructor throws. A
            // missing code reads as an empty string and matches no branch.
            val json = JSONObject(this)
            when (json.optString("code")) { // 超级礼物+文字飘屏
                "GIVE_GIFT_ROOM" -> {
                    val jsonBody = json.optString("jsonBody")
                    val giftInfo = Gson().fromJson<RoomGiftInfo>(jsonBody, GiveGiftRoomInfoToken().type)
                    activity.addToGiftNotificationData(giftInfo)
                    activity.showSuperGiftNotification()
                }
                "LUCKY_GIFT" -> { // luck中奖信息
                    val jsonBody = json.optString("jsonBody")
                    val giftInfo = Gson().fromJson<RoomGiftInfo>(jsonBody, LuckyGiftInfoToken().type)
                    activity.refreshMessage(CRMessage("", "", "", "", "", 3, giftInfo), false)
                }
                "ROOM_MARRY" -> {
                    val jsonBody = json.optString("jsonBody")
                    val roomMarryInfo = Gson().fromJson<RoomMarryInfo>(jsonBody, RoomMarryInfoToken().type)
                    activity.view.findViewById<ConstraintLayout>(R.id.rlRoomGiftLayout).visible()
                    // Names are shortened for the banner: a 6-character fromName becomes its first
                    // 4 characters plus "...", a 10-character roomName becomes its first 9 plus
                    // "...", and a null name gives an empty string because its length counts as 0.
                    val fromName = if (roomMarryInfo.fromName?.length ?: 0 > 4) "${roomMarryInfo.fromName?.substring(0, 4)}..." else roomMarryInfo.fromName
                        ?: ""
                    val roomName = if (roomMarryInfo.roomName?.length ?: 0 > 9) "${roomMarryInfo.roomName?.substring(0, 9)}..." else roomMarryInfo.roomName
                        ?: ""
                    activity.view.findViewById<TextView>(R.id.tvRoomGiftContent).text = "$fromName 订婚成功 在 $roomName 赠送"
                    // Each broadcast posts its own hide task 10000 ms later, and the earlier task is
                    // removed first.
                    val roomGiftLayout = activity.view.findViewById<ConstraintLayout>(R.id.rlRoomGiftLayout)
                    roomGiftHideTask?.let { roomGiftLayout.removeCallbacks(it) }
                    roomGiftHideTask = RoomGiftHideTask(this@CustomNotificationObserver).also { roomGiftLayout.postDelayed(it, 10000) }
                    activity.view.findViewById<SimpleDraweeView>(R.id.ivRoomGift).setImageURI(roomMarryInfo.showImg)
                    activity.view.findViewById<TextView>(R.id.tvRoomGiftName).text = "${roomMarryInfo.giftName} x${roomMarryInfo.giftNumber}"
                }
            }
        }
    }
}
