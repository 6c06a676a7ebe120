package cn.kt.baselib.mynet

/**
 * Mic state in a voice room: ON/OFF for the microphone itself, VIEWON/VIEWOFF for the mic icon,
 * whose selected state is value.
 */
enum class ClassRoomVoice(val value: Boolean) {
    ON(true),
    OFF(false),
    VIEWON(true),
    VIEWOFF(false)
}
