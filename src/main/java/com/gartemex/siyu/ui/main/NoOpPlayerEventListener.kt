/*
 * Supplies a player event listener object whose handler ignores every event code and bundle it
 * receives.
 */
package com.gartemex.siyu.ui.main

import android.os.Bundle
import com.kk.taurus.playerbase.event.OnPlayerEventListener

/**
 * 播放事件监听（不做处理）
 */
object NoOpPlayerEventListener : OnPlayerEventListener {

    override fun onPlayerEvent(eventCode: Int, bundle: Bundle?) {

    }
}
