/*
 * Holds order-taking settings: the accepted time window and weekdays, the skill offered, and
 * on/off switches for order notices, grab notices, auto-blocking and top-pin.
 */
package com.gartemex.siyu.ui.mine.bean

import com.gartemex.siyu.net.IState
import com.gartemex.siyu.net.StateBoolean

class GodOrderSettingBean (val showId:String? = ""){
    /**
     * The schedule, skill and switch fields are var so they can be edited in place, while userId
     * and state are read-only.
     */
    val userId:String = ""

    //开启接单时间
    var agreeInScopeStart: String = ""

    //结束接单时间
    var agreeInScopeEnd: String = ""

    //周几
    var agreeInScopeWeek: String = ""

    //开启接单陪玩技能
    var hostSkillName: String = ""

    //联盟状态
    val state: String = ""

    //接单通知状态
    var agreeOrderNoticeState: IState = IState.OFF

    //抢单通知状态
    var robOrderNoticeState: IState = IState.OFF

    //自动屏蔽请求玩家
    var shieldState: IState = IState.OFF

    //置顶
    var topState: StateBoolean = StateBoolean.NO
}
