/*
 * Shows and edits two notification switches, sound and vibration, stored on the server for
 * loginUser(). On open, getData fetches the user's settings and marks each TextView selected when
 * its value is "ON". A tap sends the opposite of the view's current selection through saveSetting.
 * The views are not toggled locally; their state changes only from the server's reply.
 */
package com.gartemex.siyu.ui.mine

import android.os.Bundle
import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.optString
import com.gartemex.siyu.R
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.toRequestBody
import com.google.gson.JsonObject
import kotlinx.android.synthetic.main.activity_msg_notice_setting.*

class MsgNoticeActivity : TitleActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_msg_notice_setting)
        setTitle("消息提醒")
        tvSound.setOnClickListener {
            // A selected view sends "OFF" and an unselected one sends "ON", so the request always
            // asks for the opposite of what is shown.
            if (tvSound.isSelected) saveSetting(mutableMapOf("voiceTips" to "OFF"))
            else saveSetting(mutableMapOf("voiceTips" to "ON"))
        }
        tvShake.setOnClickListener {
            if (tvShake.isSelected) saveSetting(mutableMapOf("shockTips" to "OFF"))
            else saveSetting(mutableMapOf("shockTips" to "ON"))
        }
        // The dialog is shown before the first load so the switches are not used before their
        // saved state arrives.
        showDialog()
        getData()
    }

    private fun getData() {
        defaultScheduler(Api.get().get("user/userSet/${loginUser()}"))
                .subscribe(object : RespSubscriber<JsonObject?>(this) {

                    override fun onSuccess(obj: JsonObject?, msg: String?) {
                        obj?.let {
                            val shockTips = it.optString("shockTips")
                            val voiceTips = it.optString("voiceTips")
                            // Any value other than exactly "ON" leaves the view unselected.
                            tvSound.isSelected = voiceTips == "ON"
                            tvShake.isSelected = shockTips == "ON"
                        }
                    }

                    override fun showToast(): Boolean {
                        return true
                    }

                })
    }

    private fun saveSetting(map: MutableMap<String, Any>) {
        showDialog()
        // Each call builds a fresh map, so adding userId here never leaks into another request.
        map["userId"] = loginUser()
        defaultScheduler(Api.get().put("user/userSet", map.toRequestBody()))
                .subscribe(object : RespSubscriber<JsonObject?>(this) {

                    override fun onSuccess(obj: JsonObject?, msg: String?) {
                        // A null reply leaves both switches as they were.
                        val obj = obj ?: return
                        // Only keys present in the reply are applied, so a reply carrying just one
                        // setting leaves the other switch untouched.
                        if (obj.has("shockTips")) {
                            val shockTips = obj.optString("shockTips")
                            tvShake.isSelected = shockTips == "ON"
                        }
                        if (obj.has("voiceTips")) {
                            val voiceTips = obj.optString("voiceTips")
                            tvSound.isSelected = voiceTips == "ON"
                        }
                    }

                    override fun showToast(): Boolean {
                        return true
                    }

                })
    }

}
