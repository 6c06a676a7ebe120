package com.gartemex.siyu.ui.im.audio

/** Gift value received in a room (chat/fmBox/statistics): host, hall owner and each seat. */
class RoomStatistic {
    var boosGoldProfit: Float? = 0f
    var hallGoldProfit: Float? = 0f
    var boxVos: List<BoxVo>? = null

    /** One seat's value; [paramId] is the user's id. */
    class BoxVo {
        var paramId: String? = null
        var goldProfit: Float = 0f
    }
}
