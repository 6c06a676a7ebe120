/*
 * Relays RTC engine events to a BaseAudioActivity. Error 101, or a failed token request after an
 * expiry warning, shows a toast and closes the room on the UI thread. An expiry warning otherwise
 * fetches a fresh token and renews it on the activity's RTC manager, and volume maps go to
 * onAudioVolume.
 */
package com.gartemex.siyu.ui.im.audio

import cn.kt.baselib.mynet.RtcManager
import cn.kt.baselib.utils.log
import cn.kt.baselib.utils.optString
import com.gartemex.siyu.util.getLoginUserInfo
import splitties.toast.toast

class AudioRtcListener constructor(private val audioActivity: BaseAudioActivity) : RtcManager.RtcEventListener {
    
    override fun onJoinChannelSuccess(channelId: String?) {
    }
    
    override fun error(err: Int) {
        if (err == 101) {
            log("聊天室进入失败，请重新进入房间 ")
            audioActivity.activity?.runOnUiThread {
                audioActivity.activity?.toast("token错误,聊天室进入失败，请重新进入房间")
                audioActivity.closeRoom()
            }
        }
    }
    
    override fun onTokenPrivilegeWillExpire() {
        // A null roomId is sent as an empty string and a null user code as "0"; the response's
        // data field is used as the renewed token.
        audioActivity.mViewModel.getSwRtcToekn(audioActivity, audioActivity.roomInfo?.roomId
                ?: "", getLoginUserInfo()?.userCode ?: "0", {
            val data = it.optString("data")
            audioActivity.swRtcManager?.renewToken(data)
        }, {
            audioActivity.activity?.runOnUiThread {
                audioActivity.activity?.toast("加入频道失败,token错误")
                audioActivity.closeRoom()
            }
        })
    }
    
    override fun onAudioVolumeIndication(map: MutableMap<String, Int>) {
        audioActivity.onAudioVolume(map)
    }
    
    override fun onUserOnlineStateChanged(uid: Int, isOnline: Boolean) {
    }
    
    override fun onUserMuteAudio(uid: Int, muted: Boolean) {
    }
    
    override fun onAudioMixingStateChanged(isPlaying: Boolean) {
    }
}
