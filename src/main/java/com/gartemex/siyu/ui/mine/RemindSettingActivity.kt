/*
 * Builds two reminder switches in code as text rows and keeps them in step with the user's
 * settings on the server. Each row shows as on until GET user/userSet returns, and then bind sets
 * it from the reply. A tap PUTs the opposite of the row's current state. The reply is bound again,
 * or, when the body is empty, only the tapped row is set to the requested value. If a save fails,
 * the row stays as it was.
 */
package com.gartemex.siyu.ui.mine

import android.os.Bundle
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.optString
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.toRequestBody
import com.google.gson.JsonObject

/**
 * Reminder settings (Settings → 提醒设置): order reminders and reminders when followed users go
 * live, kept in the user's settings on the server (GET user/userSet/{uid}, PUT user/userSet) the way
 * MsgNoticeActivity keeps its sound/vibration switches. A row shows "开" when the switch is ON.
 */
class RemindSettingActivity : TitleActivity() {

    /**
     * The keys are setting names sent to the server, and a linked map keeps the rows in this
     * order.
     */
    private val rows = linkedMapOf("orderTips" to "订单提醒", "liveTips" to "关注的人开播提醒")
    /**
     * This maps each setting key to its row; show and bind reach the rows through it.
     */
    private val views = HashMap<String, TextView>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val content = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        val pad = (16 * resources.displayMetrics.density).toInt()
        rows.forEach { (key, label) ->
            val tv = TextView(this).apply {
                gravity = Gravity.CENTER_VERTICAL
                setPadding(pad, pad, pad, pad)
                // The tag holds the label, and show rebuilds the text from it.
                tag = label
                // isSelected is the row's current state, so a row that shows on sends "OFF".
                setOnClickListener { saveSetting(key, if (isSelected) "OFF" else "ON") }
            }
            views[key] = tv
            // Every row starts as on until the server's values arrive.
            show(key, true)
            content.addView(tv)
        }
        setContentView(content)
        setTitle("提醒设置")
        showDialog()
        getData()
    }

    private fun show(key: String, on: Boolean) {
        views[key]?.run {
            isSelected = on
            // The result looks like "订单提醒    开".
            text = "$tag    ${if (on) "开" else "关"}"
        }
    }

    private fun bind(obj: JsonObject) {
        // a switch never set counts as ON
        views.keys.forEach { show(it, obj.optString(it).let { v -> v != "OFF" }) }
    }

    private fun getData() {
        defaultScheduler(Api.get().get("user/userSet/${loginUser()}"))
            .subscribe(object : RespSubscriber<JsonObject?>(this) {
                override fun onSuccess(obj: JsonObject?, msg: String?) {
                    // With a null body, the rows keep their default of on.
                    obj?.let { bind(it) }
                }
            })
    }

    private fun saveSetting(key: String, value: String) {
        showDialog()
        defaultScheduler(Api.get().put("user/userSet", mapOf("userId" to loginUser(), key to value).toRequestBody()))
            .subscribe(object : RespSubscriber<JsonObject?>(this) {
                override fun onSuccess(obj: JsonObject?, msg: String?) {
                    // A returned object also refreshes the other row, because bind reads every
                    // key.
                    if (obj != null) bind(obj) else show(key, value == "ON")
                }
            })
    }
}
