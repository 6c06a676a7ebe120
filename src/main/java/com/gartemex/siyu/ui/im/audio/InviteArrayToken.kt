/*
 * Gson type token for decoding a list of strings.
 */
package com.gartemex.siyu.ui.im.audio

import com.google.gson.reflect.TypeToken

class InviteArrayToken : TypeToken<ArrayList<String>>() {
}
