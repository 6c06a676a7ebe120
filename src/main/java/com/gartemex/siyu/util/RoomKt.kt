package com.gartemex.siyu.util

import cn.kt.baselib.activity.BaseActivity
import cn.kt.baselib.utils.defaultScheduler
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.ChatRoomType
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.ui.im.audio.AudioRoomActivity
import com.gartemex.siyu.ui.main.bean.ChatRoomBean
import com.google.gson.JsonObject

/**
 * Enters voice room [id]: asks the server to let the user in (chat/fmRoom/getIntoRoom), then opens
 * the room screen for the room's kind with the extras "type", "id" and "enterType" (1 opens the
 * player application at once).
 */
fun enterRoom(activity: BaseActivity, id: String, enterType: Int = 0) {
    if (id.isEmpty()) return
    Api.enterRoom(id).defaultScheduler().subscribe(object : RespSubscriber<JsonObject>(activity) {
        override fun onSuccess(resp: JsonObject?, msg: String?) {
            val typeName = resp?.get("type")?.takeIf { it.isJsonPrimitive }?.asString
            val type = ChatRoomType.values().firstOrNull { it.name == typeName } ?: ChatRoomType.CHAT
            activity.startActivity<AudioRoomActivity>("type" to type, "id" to id, "enterType" to enterType)
        }
    })
}

fun BaseActivity.enterRoom(id: String) = enterRoom(this, id)

fun BaseActivity.enterRoom(room: ChatRoomBean) = enterRoom(this, room.showId ?: "")
