/*
 * Gson type token for decoding a single RoomGiftInfo object.
 */
package com.gartemex.siyu.ui.im.audio

import com.gartemex.siyu.ui.im.model.RoomGiftInfo
import com.google.gson.reflect.TypeToken

class RoomGiftInfoToken1 : TypeToken<RoomGiftInfo>() {
}
