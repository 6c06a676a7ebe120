/*
 * Describes a quick order and serializes it into a request body: user, skill and number are always
 * sent, while gender, service date and the id lists follow the rules below.
 */
package com.gartemex.siyu.ui.main.bean

import com.gartemex.siyu.net.Gender
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.toRequestBody
import okhttp3.RequestBody
import java.io.Serializable

//出单 - 快速下单
class QuickOrderReq : Serializable {
    var hasGrade: Boolean = false/*是否是继续加单*/
    var gender: Gender? = Gender.ALL//服务者性别
    var skillId: String = ""//本次所出技能的ID
    var serviceDate: Long = -1L//服务时间
    var valueIds: List<String> = arrayListOf()//快速下单选择的属性值ids
    var skillGradeIds: List<String> = arrayListOf()//本次选择的技能等级ids（选填）
    var number: Int = 1

    fun toRequestBody(): RequestBody {
        val map = mutableMapOf<String, Any>(
            "userId" to loginUser(),
            "skillId" to skillId,
            "number" to number,
        )
        // A null gender leaves the key out; otherwise its enum name is sent.
        if (gender != null) {
            map.put("gender", gender!!.name)
        }
        // A serviceDate of 0 is replaced with the current time in milliseconds.
        map.put(
            "serviceDate",
            if (serviceDate != 0L) serviceDate else System.currentTimeMillis()
        )
        // Empty lists are not sent.
        if (valueIds.isNotEmpty()) {
            map.put("valueIds", valueIds)
        }
        if (skillGradeIds.isNotEmpty()) {
            map.put("skillGradeIds", skillGradeIds)
        }
        return map.toRequestBody()
    }

}
