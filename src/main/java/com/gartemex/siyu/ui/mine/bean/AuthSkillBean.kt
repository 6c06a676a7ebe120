/*
 * Collects a skill submission: skillId is fixed at construction, the grade and image fields are
 * set afterwards, and toRequestBody turns them into a map keyed by the login user.
 */
package com.gartemex.siyu.ui.mine.bean

import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.toRequestBody
import okhttp3.RequestBody
import java.io.Serializable

class AuthSkillBean(
    private val skillId: String,
    val name: String? = ""
) : Serializable {

    var skillGradeId: String = ""
    var gradeValue: String = ""
    var gradeImgUrl: String = ""
    var realAvatar: String = ""
    var gradeVoiceUrl: String = ""

    fun toRequestBody(): RequestBody {
        val map = mutableMapOf<String, Any?>()
        map["userId"] = loginUser()
        map["skillId"] = skillId
        map["realAvatar"] = realAvatar
        map["gradeImgUrl"] = gradeImgUrl
        // Grade value and grade id are added only when non-empty, so blank ones leave their keys
        // out, while realAvatar and gradeImgUrl are always sent, even empty.
        if (gradeValue.isNotEmpty()) {
            map["gradeValue"] = gradeValue
        }
        if (skillGradeId.isNotEmpty()) {
            map["skillGradeId"] = skillGradeId
        }
        return map.toRequestBody()
    }
}
