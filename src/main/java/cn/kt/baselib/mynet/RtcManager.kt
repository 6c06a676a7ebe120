package cn.kt.baselib.mynet

/**
 * Voice channel of a room. Stand-in for the RTC voice engine, which can't be had here (no audio):
 * it keeps the channel token and the speaker/listener role; events go to the listener.
 */
class RtcManager(val listener: RtcEventListener? = null) {

    interface RtcEventListener {
        fun onJoinChannelSuccess(channelId: String?)
        fun error(err: Int)
        fun onTokenPrivilegeWillExpire()
        fun onAudioVolumeIndication(map: MutableMap<String, Int>)
        fun onUserOnlineStateChanged(uid: Int, isOnline: Boolean)
        fun onUserMuteAudio(uid: Int, muted: Boolean)
        fun onAudioMixingStateChanged(isPlaying: Boolean)
    }

    var token: String? = null
        private set

    /** True while this user speaks (broadcaster), false while only listening. */
    var isBroadcaster = false
        private set

    fun renewToken(token: String?) {
        this.token = token
    }

    fun setClientRole(broadcaster: Boolean) {
        isBroadcaster = broadcaster
    }
}
