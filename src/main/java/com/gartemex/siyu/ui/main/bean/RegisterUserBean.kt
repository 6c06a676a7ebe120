/*
 * Collects a new user's registration details step by step and turns them into a request body whose
 * third-party fields depend on the chosen login type.
 */
package com.gartemex.siyu.ui.main.bean

import com.gartemex.siyu.net.Gender
import com.gartemex.siyu.net.LoginType
import com.gartemex.siyu.util.toRequestBody
import okhttp3.RequestBody
import java.io.Serializable

class RegisterUserBean(
    var phone: String = ""
) : Serializable {

    var loginType: LoginType = LoginType.SMS // 注册方式
    var nickName: String = ""
    var avatar: String = ""
    var birthday: Long = 0L
    var gender: Gender? = null

    val registerChannel = "APP_ANDROID" // 注册渠道APP_ANDROID

    var wxUnionid = ""
    var wxOpenid = ""
    var wxNickName = ""

    var qqUnionid = ""
    var qqOpenid = ""
    var qqNickName = ""

    /**
     * Always sends the seven common keys, with gender as its name or null when unset; WX adds the
     * three wx keys (ten in total), QQ adds the three qq keys, and any other type adds neither
     * set.
     */
    fun toRequestBody() :RequestBody {
        val dataMap = mutableMapOf<String,Any?>(
            "phone" to phone,
            "nickName" to nickName,
            "avatar" to avatar,
            "birthday" to birthday,
            "gender" to gender?.name,
            "loginType" to loginType.value,
            "registerChannel" to registerChannel
        )
        if (loginType == LoginType.QQ) {
            dataMap["qqUnionid"] = qqUnionid
            dataMap["qqOpenid"] = qqOpenid
            dataMap["qqNickName"] = qqNickName
        }

        if (loginType == LoginType.WX) {
            dataMap["wxUnionid"] = wxUnionid
            dataMap["wxOpenid"] = wxOpenid
            dataMap["wxNickName"] = wxNickName
        }

        return dataMap.toRequestBody()

    }
}
