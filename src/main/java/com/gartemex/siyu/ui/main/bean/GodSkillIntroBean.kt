package com.gartemex.siyu.ui.main.bean

import com.gartemex.siyu.bean.UserBean
import com.gartemex.siyu.net.StateBoolean
import com.gartemex.siyu.ui.mine.bean.SkillAttribute2
import java.io.Serializable

/**
 * One row of a god's skill page: [type] 0 recommended god, 1 header, 2 latest evaluation,
 * 3 separator before the recommended gods.
 */
class GodSkillIntroBean(val type: Int? = 0) : Serializable {
    var user: UserBean? = null
    var skill: SkillDetailBean? = null
    var attributeVos: ArrayList<SkillAttribute2> = arrayListOf()
    var followersState: StateBoolean? = StateBoolean.NO
    var userId: String? = null
    var evaluateBean: EvaluateBean? = null
    /** Length of the voice intro in ms; 0 until known. */
    var voiceLength: Int? = 0
}
