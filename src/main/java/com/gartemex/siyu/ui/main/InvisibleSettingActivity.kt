/*
 * Shows and edits the signed-in user's privacy settings: a chat-room visibility toggle, a
 * three-way location visibility choice, and two toggles that need VIP permission. onCreate wires
 * the controls, then getData fetches the current settings and paints them. While getData checks
 * the radio buttons it holds applyingServerState true, so their listeners send no saves. Each user
 * change goes through saveSetting, which PUTs one key plus userId and repaints only the controls
 * whose keys come back in the reply.
 */
package com.gartemex.siyu.ui.main

import android.os.Bundle

import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.utils.appendSpan
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.optString

import com.gartemex.siyu.R
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.toRequestBody

import com.google.gson.JsonObject

import kotlinx.android.synthetic.main.activity_invisible_setting.*

class InvisibleSettingActivity : TitleActivity() {
    // True only while getData writes the fetched invisibleType into the radio buttons; the checked
    // listeners test it to tell a load from a user pick.
    private var applyingServerState = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invisible_setting)
        setTitle("隐私设置")
        // isSelected mirrors the last value the server reported, so a click sends the opposite:
        // selected sends OFF, unselected sends ON. The view is not flipped here; it changes only
        // when saveSetting's reply carries chatRoomShow.
        tvChatRoomState.setOnClickListener {
            if (it.isSelected) {
                saveSetting(mutableMapOf("chatRoomShow" to "OFF"))
            } else {
                saveSetting(mutableMapOf("chatRoomShow" to "ON"))
            }

        }

        // These three buttons form one choice. A listener only saves when its button becomes
        // checked outside the initial load, so unchecking the previous button sends nothing.
        rbDefault.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked && !applyingServerState) {
                saveSetting(mutableMapOf("invisibleType" to "SHOW"))
            }
        }
        rbNoNearby.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked && !applyingServerState) {
                saveSetting(mutableMapOf("invisibleType" to "NOT_NEARBY"))
            }
        }
        rbClose.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked && !applyingServerState) {
                saveSetting(mutableMapOf("invisibleType" to "ON"))
            }
        }
        // Same opposite-value pattern for footprintState and, below, imState; both views are
        // clickable only when getData found vipJurisdiction ON.
        tvInvisibleSetting.setOnClickListener {
            if (it.isSelected) {
                saveSetting(mutableMapOf("footprintState" to "OFF"))
            } else {
                saveSetting(mutableMapOf("footprintState" to "ON"))
            }
        }
        tvOnlineInvisibleSetting.setOnClickListener {
            if (it.isSelected) {
                saveSetting(mutableMapOf("imState" to "OFF"))
            } else {
                saveSetting(mutableMapOf("imState" to "ON"))
            }
        }
        // Each option label is a title line followed by a smaller grey description appended as a
        // styled span.
        rbDefault.text = "默认\n".appendSpan("对他人显示位置信息") { span ->
            span.color(this, R.color.color_99)
                .size(10)
        }
        rbNoNearby.text = "不出现在附近\n".appendSpan("不出现在附近动态，对他人显示距离") { span ->
            span.color(this, R.color.color_99)
                .size(10)
        }
        rbClose.text = "关闭位置信息\n".appendSpan("对所有人隐身") { span ->
            span.color(this, R.color.color_99)
                .size(10)
        }
        tvInvisibleSetting.text = "隐身设置"
        showDialog()
        getData()
    }

    // Fetches settings for the logged-in user, whose id is part of the path, and applies every
    // field without checking whether its key is present.
    private fun getData() {
        Api.get().get("user/userSet/${loginUser(this)}")
            .defaultScheduler()
            .subscribe(object : RespSubscriber<JsonObject>(this, null) {
                override fun showToast(): Boolean = true

                override fun onSuccess(response: JsonObject?, msg: String?) {
                    val jsonObject = response as JsonObject?
                    jsonObject?.let { it ->
                        val chatRoomShow = it.optString("chatRoomShow")
                        tvChatRoomState.isSelected = (chatRoomShow == "ON")
                        val invisibleType = it.optString("invisibleType")
                        // Example: invisibleType NOT_NEARBY unchecks rbClose and rbDefault and
                        // checks rbNoNearby, and with the flag set that check triggers no save. A
                        // value matching none of the three unchecks all of them.
                        applyingServerState = true
                        rbClose.isChecked = invisibleType == "ON"
                        rbNoNearby.isChecked = invisibleType == "NOT_NEARBY"
                        rbDefault.isChecked = invisibleType == "SHOW"
                        applyingServerState = false
                        val vipGrade = it.optString("vipGrade")
                        val titleGrade = it.optString("titleGrade")
                        val vipJurisdiction = it.optString("vipJurisdiction")
                        val footprintState = it.optString("footprintState")
                        val imState = it.optString("imState")
                        // Without VIP permission both VIP toggles are disabled and their selected
                        // state is left as it was.
                        if (vipJurisdiction == "ON") {
                            tvInvisibleSetting.isEnabled = true
                            tvOnlineInvisibleSetting.isEnabled = true
                            tvInvisibleSetting.isSelected = footprintState.equals("ON")
                            tvOnlineInvisibleSetting.isSelected = imState.equals("ON")
                        } else {
                            tvInvisibleSetting.isEnabled = false
                            tvOnlineInvisibleSetting.isEnabled = false
                        }
                        // Fills the notification string resource with vipGrade and titleGrade, in
                        // that order.
                        online_text.text = String.format(getString(R.string.unline_notification), vipGrade, titleGrade)
                    }
                }
            })
    }

    // Takes a one-entry map of setting key to value; it must be mutable because userId is added
    // before the map is sent as the PUT body.
    private fun saveSetting(map: MutableMap<String, Any>) {
        showDialog()
        map["userId"] = loginUser(this)
        Api.get().put("user/userSet", map.toRequestBody())
            .defaultScheduler()
            .subscribe(object : RespSubscriber<JsonObject>(this, null) {
                override fun showToast(): Boolean = true

                override fun onSuccess(response: JsonObject?, msg: String?) {
                    val jsonObject = response as JsonObject?
                    jsonObject?.let { it ->
                        if (it.has("chatRoomShow")) {
                            val chatRoomShow = it.optString("chatRoomShow")
                            tvChatRoomState.isSelected = (chatRoomShow == "ON")
                        }
                        if (it.has("invisibleType")) {
                            val invisibleType = it.optString("invisibleType")
                            // Runs without applyingServerState; the button the user just picked is
                            // already checked, so setting it true again changes nothing and its
                            // listener does not fire.
                            rbClose.isChecked = invisibleType == "ON"
                            rbNoNearby.isChecked = invisibleType == "NOT_NEARBY"
                            rbDefault.isChecked = invisibleType == "SHOW"
                        }
                        if (it.has("footprintState")) {
                            val footprintState = it.optString("footprintState")
                            tvInvisibleSetting.isSelected = footprintState.equals("ON")
                        }
                        if (it.has("imState")) {
                            val imState = it.optString("imState")
                            tvOnlineInvisibleSetting.isSelected = imState.equals("ON")
                        }
                    }
                }
            })
    }
}
