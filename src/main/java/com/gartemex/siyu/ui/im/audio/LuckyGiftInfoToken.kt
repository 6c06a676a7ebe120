/*
 * Gson type token for decoding RoomGiftInfo from LUCKY_GIFT broadcasts.
 */
package com.gartemex.siyu.ui.im.audio

import com.gartemex.siyu.ui.im.model.RoomGiftInfo
import com.google.gson.reflect.TypeToken

class LuckyGiftInfoToken : TypeToken<RoomGiftInfo>() {
}
