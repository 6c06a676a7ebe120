/*
 * Gson type token for decoding RoomMarryInfo from ROOM_MARRY broadcasts.
 */
package com.gartemex.siyu.ui.im.audio

import com.gartemex.siyu.ui.im.model.RoomMarryInfo
import com.google.gson.reflect.TypeToken

class RoomMarryInfoToken : TypeToken<RoomMarryInfo>() {
}
