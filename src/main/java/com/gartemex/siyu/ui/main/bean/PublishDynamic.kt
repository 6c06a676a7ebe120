/*
 * Holds a post being published and turns it into a request body, always sending the user, type and
 * address-visibility names and adding text, skill, location and files only when present.
 */
package com.gartemex.siyu.ui.main.bean

import com.gartemex.siyu.net.DynamicType
import com.gartemex.siyu.net.StateBoolean
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.toRequestBody
import okhttp3.RequestBody
import java.io.Serializable

class PublishDynamic : Serializable {
    var storeLat: Double = 0.0
    var storeLon: Double = 0.0
    var content: String? = "" //发布正文，文本字符串
    var type: DynamicType = DynamicType.ORDINARY //发布动态类型
    var showAddressState: StateBoolean = StateBoolean.NO //是否展示地址 YES NO
    var address: String = "" // 地址
    /**
     * The list reference is fixed, so callers fill it in place.
     */
    val fileBos: ArrayList<DynamicFile> = arrayListOf()
    var skillId: String = ""//选中的技能id，为空则匿名，其他为所选技能的id

    fun toRequestBody(): RequestBody {
        val map = mutableMapOf<String, Any>(
            "userId" to loginUser(),
            "type" to type.name,
            "showAddressState" to showAddressState.name
        )
        // Null or empty content is left out.
        if (!content.isNullOrEmpty()) {
            map.put("content", content!!)
        }
        if (skillId.isNotEmpty()) {
            map.put("skillId", skillId)
        }
        // Coordinates and address go out only when showAddressState is YES; otherwise they are
        // omitted even if they are set.
        if (showAddressState == StateBoolean.YES) {
            map.put("storeLat", storeLat)
            map.put("storeLon", storeLon)
            map.put("address", address)
        }
        if (fileBos.isNotEmpty()) {
            map.put("fileBos", fileBos)
        }
        if (skillId.isNotEmpty()) {
            map.put("skillId", skillId)
        }
        return map.toRequestBody()
    }
}
