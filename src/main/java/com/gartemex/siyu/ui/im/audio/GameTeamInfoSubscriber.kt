/*
 * Applies a GameStartBean response to the activity. A null result is skipped, and any exception
 * while setting the game state is caught and dropped. Error toasts are shown only when errorToast
 * is true.
 */
package com.gartemex.siyu.ui.im.audio

import cn.kt.baselib.net.RequestHelper
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.ui.im.audio.guess.GameStartBean
import java.lang.reflect.Type

internal class GameTeamInfoSubscriber(
    private val errorToast: Boolean, helper: RequestHelper, type: Type, respHelper: RequestHelper, respType: Type,
    private val activity: BaseAudioActivity
) : RespSubscriber<GameStartBean>(respHelper, respType) {

    override fun onSuccess(result: GameStartBean?, jsonObject: String?) {
        (result as GameStartBean?)?.run {
            try {
                // A drawing value of 2 sets isGameDrawing. A null topic is stored as an empty
                // string before initGameView(0, this) is called.
                activity.isGameDrawing = this.drawing == 2
                activity.mGameTopic = topic ?: ""
                activity.initGameView(0, this)
            } catch (e: Exception) {
            }
        }
    }

    override fun showToast(): Boolean {
        return errorToast
    }

    override fun onError(code: Int, message: String?) {
        super.onError(code, message)
    }

}
