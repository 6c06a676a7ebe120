package com.gartemex.siyu.util

import cn.kt.baselib.activity.BaseActivity
import cn.kt.baselib.utils.defaultScheduler
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.ChatRoomType
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.ui.im.audio.AudioRoomActivity
import com.gartemex.siyu.ui.main.bean.ChatRoomBean
import com.gartemex.siyu.ui.main.dialog.InputRoomPwdDialog
import com.google.gson.JsonObject

/**
 * Enters voice room [id]: asks the server to let the user in (chat/fmRoom/getIntoRoom), then opens
 * the room screen for the room's kind with the extras "type", "id", "enterType" (1 opens the
 * player application at once) and "password". A room that asks for its password gets it from
 * InputRoomPwdDialog and is asked again with it.
 */
fun enterRoom(activity: BaseActivity, id: String, enterType: Int = 0, password: String? = null) {
    if (id.isEmpty()) return
    Api.enterRoom(id, password).defaultScheduler().subscribe(object : RespSubscriber<JsonObject>(activity) {
        override fun onSuccess(resp: JsonObject?, msg: String?) {
            val typeName = resp?.get("type")?.takeIf { it.isJsonPrimitive }?.asString
            val type = ChatRoomType.values().firstOrNull { it.name == typeName } ?: ChatRoomType.CHAT
            activity.startActivity<AudioRoomActivity>("type" to type, "id" to id, "enterType" to enterType, "password" to password)
        }

        override fun onError(code: Int, msg: String?) {
            if (msg != "请输入房间密码") return super.onError(code, msg)
            InputRoomPwdDialog().apply { setDialogListener { _, pwd -> enterRoom(activity, id, enterType, pwd) } }
                .show(activity.supportFragmentManager, "roomPwd")
        }
    })
}

fun BaseActivity.enterRoom(id: String) = enterRoom(this, id)

fun BaseActivity.enterRoom(room: ChatRoomBean) = enterRoom(this, room.showId ?: "")
