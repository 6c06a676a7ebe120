package com.gartemex.siyu.ui.main.bean

import com.gartemex.siyu.net.IState
import com.gartemex.siyu.ui.mine.bean.GodSkillSettingBean

/**
 * A god's order settings: the notice switches and the per-skill accept / grab settings.
 */
class GodRobSetting {
    var agreeOrderNoticeState: IState? = IState.OFF
    var agreeSetVos: ArrayList<GodSkillSettingBean>? = null
    var robOrderNoticeState: IState? = IState.OFF
    var robOrderSetVos: ArrayList<GodSkillSettingBean>? = null
}
