/*
 * Gson type token for decoding a list of CorrectBean.
 */
package com.gartemex.siyu.ui.im.audio

import com.gartemex.siyu.ui.im.audio.guess.CorrectBean
import com.google.gson.reflect.TypeToken

class CorrectBeanListToken : TypeToken<ArrayList<CorrectBean>>() {
}
