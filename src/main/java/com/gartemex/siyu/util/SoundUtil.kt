/*
 * Plays the device's default notification sound once, using a Ringtone fetched from
 * RingtoneManager on every call.
 */
package com.gartemex.siyu.util

import android.content.Context
import android.media.RingtoneManager

object SoundUtil {
    fun sendSound(mContext: Context)  {
        val mp = RingtoneManager.getRingtone(mContext, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
        mp.play()
    }
}
