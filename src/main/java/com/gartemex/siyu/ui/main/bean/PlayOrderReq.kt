/*
 * Builds the request body for placing an order: required fields always go into a map, optional
 * ones only when they are set, and the map is then converted with toRequestBody.
 */
package com.gartemex.siyu.ui.main.bean

import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.toRequestBody
import okhttp3.RequestBody

//出单 - 抢单
class PlayOrderReq {
    var playerUserId: String? = ""//出单-排单推送的大神的ID
    var skillId: String = ""//本次所出技能的ID
    var startTime: Long = -1L//开始服务时间
    var type: PlayOrderType = PlayOrderType.ROB//发单类型
    var mark: String = "" //备注
    var money: Double? = 0.0//订单的价格
    var buyNumber: Int = 1

    fun toRequestBody(): RequestBody {
        val map = mutableMapOf<String, Any?>(
            "userId" to loginUser(),
            "type" to type.name,
            "skillId" to skillId,
            "buyNumber" to buyNumber,
            "money" to money
        )
        // The player id is sent only when it is non-null and non-empty.
        if (!playerUserId.isNullOrEmpty()) {
            map.put("playerUserId", playerUserId!!)
        }
        // A startTime of 0 is sent as the current time in milliseconds.
        map.put(
            "startTime",
            if (startTime != 0L) startTime else System.currentTimeMillis()
        )
        if (mark.isNotEmpty()) {
            map.put("mark", mark)
        }
        return map.toRequestBody()
    }
}
