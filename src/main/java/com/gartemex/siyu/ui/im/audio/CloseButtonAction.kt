/*
 * Handles the choice made when leaving the audio room: choice 1 tries to keep the room running in
 * a floating window, and any other choice closes the room. Without overlay permission a confirm
 * dialog is shown instead.
 */
package com.gartemex.siyu.ui.im.audio

import cn.kt.baselib.activity.BaseActivity

import com.gartemex.siyu.util.showConfirmDialog
import com.lzf.easyfloat.permission.PermissionUtils

internal class CloseButtonAction(val mActivity: BaseAudioActivity): (Int, String?) -> Unit {
    override fun invoke(p1: Int, p2: String?) {
        if (p1 == 1) {
            if (PermissionUtils.checkPermission(mActivity.context!!)) {
                mActivity.showFloatWindow()
            } else {
                (mActivity.context as BaseActivity).showConfirmDialog("没有开启悬浮窗权限，是否去授权?", "去授权", "离开") { p1, p2 ->
                    if (p1 == 1) {
                        // Choice 1 in the dialog calls showFloatWindow without checking the
                        // permission again; any other dialog choice closes the room.
                        mActivity.showFloatWindow()
                    } else {
                        mActivity.closeRoom()
                    }
                }
            }
        } else {
            mActivity.closeRoom()
        }
    }

}
