/*
 * Handles the team lookup started from AudioRoomMoreDialog's game button. It re-enables that
 * button and turns the response into click code 3 with one of the dialog's TYPE_ strings. A null
 * result or an empty team list starts a new game. A running game, or a team list without the
 * current user, only shows a toast and leaves the dialog open. Otherwise the user's own team entry
 * selects the initiator, ready or invite type.
 */
package com.gartemex.siyu.ui.im.dialog

import android.widget.TextView
import android.widget.Toast

import cn.kt.baselib.net.RequestHelper

import com.gartemex.siyu.R
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.ui.im.audio.guess.GuessPeopleBean
import com.gartemex.siyu.ui.im.audio.guess.GuessStateBean
import com.gartemex.siyu.util.loginUser

import java.lang.reflect.Type

/**
 * 获取游戏组队信息
 */
class GameTeamInfoSubscriber(
    private val errorToast: Boolean,
    private val helper: RequestHelper, private val type: Type?,
    helper1: RequestHelper, type1: Type?,
    private val dialog: AudioRoomMoreDialog,

    dialog1: AudioRoomMoreDialog
) :
    RespSubscriber<GuessStateBean>(helper1, type1) {

    override fun onSuccess(result: GuessStateBean?, msg: String?) {
        val tag = dialog.requireView().findViewById<TextView>(R.id.tvGame)
        tag.isEnabled=true
        // A null result is handled in the else branch like an empty team, except that it dismisses
        // before reporting TYPE_INITIATE_GAME.
        if (result != null) {
            result as GuessStateBean
            if (result.isStartGame) {
                dialog.activity?.let { Toast.makeText(it.applicationContext, "游戏正在进行中", Toast.LENGTH_SHORT).show() }
            } else {
                if (result.teamInfo == null || result.teamInfo?.size == 0) {
                    dialog.dialogListener?.onClick(3, dialog.TYPE_INITIATE_GAME)
                    dialog.dismissAllowingStateLoss()
                } else {
                    //遍历队伍信息(几种情况)
                    var tempBean: GuessPeopleBean? = null
                    // Takes the first entry whose userId equals the logged-in user; any later
                    // duplicates are ignored.
                    for (bean in result.teamInfo!!) {
                        if (bean.userId == dialog.loginUser()) {
                            tempBean = bean
                            break
                        }
                    }
                    // If the user is not in the existing team, only a toast is shown and the
                    // dialog stays open.
                    if (tempBean == null) {
                        dialog.activity?.let { Toast.makeText(it.applicationContext, "游戏正在进行中", Toast.LENGTH_SHORT).show() }
                        return
                    }
                    when {
                        // Order matters: an entry flagged as both initiator and ready goes to
                        // TYPE_TEAM_INITIATOR. Only non-initiators are tested for ready, and any
                        // other entry is treated as invited.
                        tempBean.isInitiator -> {
                            //是发起方 弹组队弹窗
                            dialog.dialogListener?.onClick(3, dialog.TYPE_TEAM_INITIATOR)
                            dialog.dismissAllowingStateLoss()
                        }
                        tempBean.isReady -> {
                            //是准备方 （已经加入队伍）
                            dialog.dialogListener?.onClick(3, dialog.TYPE_TEAM_INVITE_READY)
                            dialog.dismissAllowingStateLoss()
                        }
                        else -> {
                            //是被邀请方
                            dialog.dialogListener?.onClick(3, dialog.TYPE_TEAM_INVITE)
                            dialog.dismissAllowingStateLoss()
                        }
                    }

                }
            }

        } else {
            dialog.dismissAllowingStateLoss()
            dialog.dialogListener?.onClick(3, dialog.TYPE_INITIATE_GAME)
        }
    }


    /**
     * Returns the errorToast flag, which the dialog passes as true.
     */
    override fun showToast(): Boolean {
        return errorToast
    }

    override fun onError(errorCode: Int, msg: String?) {
        // After the base handling, the button is re-enabled so the user can tap again, and a retry
        // toast is shown.
        super.onError(errorCode, msg)
        val tag = dialog.requireView().findViewById<TextView>(R.id.tvGame)
        tag.isEnabled=true
        dialog.activity?.let { Toast.makeText(it.applicationContext, "请重试", Toast.LENGTH_SHORT).show() }

    }

}
