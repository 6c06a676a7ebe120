/*
 * Room screen for the friend room type. It marks itself as FRIEND and loads its room details
 * through the refresh variant of the view model loader.
 */
package com.gartemex.siyu.ui.im.audio

import android.widget.FrameLayout

import cn.kt.baselib.utils.visible

import com.gartemex.siyu.R
import com.gartemex.siyu.net.ChatRoomType

class MakeFriendsRoomActivity : BaseMFRoomActivity() {
    override val roomType: ChatRoomType = ChatRoomType.FRIEND

    override fun getRoomInfo(showLoading: Boolean) {
        if (showLoading) {
            view!!.findViewById<FrameLayout>(R.id.flLoading).visible()
        }
        mViewModel.loadDetailInfoRefresh(this, "chat/info/friend")

    }
}
