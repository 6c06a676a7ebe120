package com.gartemex.siyu.ui.msg.bean

import com.gartemex.siyu.net.Gender
import com.gartemex.siyu.net.StateBoolean

class FollowsFansBean(
    val userId: String = ""// 用户id
) {
    var nickName = ""// 昵称
    var avatar = ""// 头像
    var gender: Gender = Gender.MALE// 性别
    var userCode = ""// 用户号
    var state = ""// 状态

    var loginTime = ""// 登录时间
    var autograph = ""// 个性签名
    var thawTime = ""// 解冻时间
    var offlineTime = ""// 离线时间

    var loginAddress = ""// 登录地址
    var decorateAvatarId = ""// 装饰头像id
    var decorateAvatarUrl = ""// 装饰头像
    var title = ""// 称号
    val vipExp = ""
    val vipGradeId = ""// 贵族等级
    val vipName = ""// 贵族等级名
    val vipIconUrl = ""// 贵族icon
    val vipColour: String = ""// 贵族等级颜色
    val titleExp = ""// 称号经验
    val titleName = ""// 称号
    val titleGradeId = ""// 称号等级
    val titleIconUrl = ""// 称号icon地址
    val gameApplyState = StateBoolean.NO// 是否申请游戏
    val identityApplyState = StateBoolean.NO// 是否申请身份认证
    val followState = StateBoolean.NO// 是否关注对方
    val followersState = StateBoolean.NO// 是否被对方关注
    val imState: Int? = 0// IM 状态，0=离线
    val birthday: Long? = 0L
    val userState: String
        get() {
            // Only an imState of exactly 0 counts as offline; null or any other value shows
            // online.
            val state = if (imState != null && imState == 0) {
                "离线"
            } else {
                "在线"
            }
            // For example, an empty loginAddress and an imState of 1 give "｜在线".
            return loginAddress + "｜" + state
        }
}
