package com.gartemex.siyu.ui.im.audio

import android.view.View

/**
 * Tap on the floating room image: back to the room, as FloatWindowClickListener does.
 */
internal class FloatRoomClickListener(invoker: FloatRoomViewInvoker) :
    View.OnClickListener by FloatWindowClickListener(invoker.activity)
