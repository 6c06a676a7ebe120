/*
 * Fills the floating room view by showing the room's list image spinning without end, then
 * attaches a click listener that is given this invoker.
 */
package com.gartemex.siyu.ui.im.audio

import android.view.View
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import com.gartemex.siyu.R
import com.facebook.drawee.view.SimpleDraweeView
import com.lzf.easyfloat.interfaces.OnInvokeView

internal class FloatRoomViewInvoker(val activity: BaseAudioActivity) : OnInvokeView {
    override fun invoke(view: View) {
        val ivRoom = view.findViewById<SimpleDraweeView>(R.id.ivRoom)
        val roomInfo = activity.roomInfo
        if (roomInfo != null && ivRoom != null) {
            ivRoom.setImageURI(roomInfo.listImgUrl)
            val rotateAnimation =
                RotateAnimation(0f, 360f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f)
            rotateAnimation.duration = 5000
            // -1 equals Animation.INFINITE, so the spin repeats for as long as the view runs it.
            rotateAnimation.repeatCount = -1
            rotateAnimation.setInterpolator(LinearInterpolator())
            rotateAnimation.fillAfter = true
            ivRoom.startAnimation(rotateAnimation)
        }
        ivRoom.setOnClickListener(FloatRoomClickListener(this))
    }
}
