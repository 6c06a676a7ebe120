package com.gartemex.siyu.ui.im.model

import com.gartemex.siyu.ui.im.session.extension.GameBean
import com.gartemex.siyu.ui.im.session.extension.StickerBean

/**
 * One line of a voice room's message list; [type] picks the provider that draws it
 * (0 text, 1 tip, 3 lucky gift, 6 system ...).
 */
class CRMessage(
    var userId: String? = "",
    var nick: String? = "",
    var content: String? = "",
    var color: String? = "",
    var titleIcon: String? = "",
    var type: Int = 0,
    var gift: RoomGiftInfo? = null,
    var game: GameBean? = null,
    var sticker: StickerBean? = null,
    var remindType: Int = 0,
    var textList: String? = null
) {
    /** True once the game animation has been played. */
    var isPlay: Boolean = false
}
