/*
 * Holds a shipping address and builds a request body from it. The id key is sent only when showId
 * is non-empty. A null state puts a null value under the state key.
 */
package com.gartemex.siyu.ui.store.bean

import com.gartemex.siyu.net.StateBoolean
import com.gartemex.siyu.util.toRequestBody
import java.io.Serializable
import okhttp3.RequestBody

class AddressBean(val showId: String = "") : Serializable {
    var phone: String = ""
    var takeName: String = ""
    var area: String = ""
    var address: String = ""
    var userId: String = ""
    var state: StateBoolean? = StateBoolean.NO

    fun toRequestBody(): RequestBody {
        val map = mutableMapOf(
            "phone" to phone,
            "takeName" to takeName,
            "area" to area,
            "address" to address,
            "userId" to userId,
            "state" to state?.name,
        )
        // The default empty showId leaves the id key out of the map.
        if (showId.isNotEmpty()) {
            map["id"] = showId
        }
        return toRequestBody(map)
    }
}
