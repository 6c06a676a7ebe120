/*
 * Carries follow and follower counts plus a list of related users, and is Java-serializable.
 */
package com.gartemex.siyu.ui.msg.bean

import com.gartemex.siyu.bean.UserBean
import java.io.Serializable

class FollowsFansResponse : Serializable {
    val followNumber: Int? = 0      //关注数
    val followersNumber: Int? = followNumber   //粉丝数
    val relationData: ArrayList<UserBean> = arrayListOf()
}
