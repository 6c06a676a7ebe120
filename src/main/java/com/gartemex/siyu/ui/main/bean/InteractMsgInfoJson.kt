/*
 * Nested details of an interaction message: the acting user, the target user and the related
 * DynamicBean, each nullable.
 */
package com.gartemex.siyu.ui.main.bean

import com.gartemex.siyu.bean.UserBean

class InteractMsgInfoJson {
    val createTime: Long? = 0
    val id: String = ""
    val userId: String = ""
    val type: String = ""
    val launchUserInfo: UserBean? = null
    val targetUserInfo: UserBean? = null
    val blogInfoVo: DynamicBean? = null
}
