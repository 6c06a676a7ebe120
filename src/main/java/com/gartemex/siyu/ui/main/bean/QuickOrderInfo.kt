/*
 * Serializable quick order details that toRequestBody turns into an order request body. That
 * method combines the logged-in user, this orderId as arrangeId, the ROB order type, the skill,
 * number as buyNumber and the money passed in. It then adds the optional fields and serializes the
 * whole map.
 */
package com.gartemex.siyu.ui.main.bean

import com.gartemex.siyu.net.ChargingType
import com.gartemex.siyu.net.Gender
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.toRequestBody

import java.io.Serializable

import okhttp3.RequestBody

class QuickOrderInfo(val orderId: String? = "") : Serializable {
    val skillId: String = ""
    val userId: String = ""
    val gender: Gender = Gender.ALL
    val skillName: String = ""
    val skillGradeIds = ArrayList<String>()
    val skillGradeNames = ArrayList<String>()
    val valueIds = ArrayList<String>()
    val chargingType: ChargingType = ChargingType.COMPLETE
    val createTime: Long? = 0
    val mark: String? = ""
    val endTime: Long? = 0
    val number: Int? = 0
    val serviceTime: Long? = 0

    fun toRequestBody(money: Double, playerUserId: String): RequestBody {
        val map: MutableMap<String, Any?> = mutableMapOf(
            "userId" to loginUser(),
            "arrangeId" to orderId,
            "type" to PlayOrderType.ROB.name,
            "skillId" to skillId,
            "buyNumber" to number,
            "money" to money
        )
        // An empty playerUserId leaves the key out entirely.
        if (playerUserId.isNotEmpty()) {
            map["playerUserId"] = playerUserId
        }
        // Put into the map without a check, so a null serviceTime is stored as a null startTime.
        map["startTime"] = serviceTime
        // A mark that is null or empty adds no key.
        if (!mark.isNullOrEmpty()) {
            map["mark"] = mark
        }
        return map.toRequestBody()
    }
}
