package com.gartemex.siyu.ui.main.bean

import com.gartemex.siyu.bean.UserBean
import com.gartemex.siyu.ui.mine.bean.SkillBean

/**
 * One row of the home search result: [type] 0 the skills row, 1 a user, 2 a section title [name].
 */
class HomeSearchResult(
    val type: Int,
    val name: String? = null,
    val skills: ArrayList<SkillBean>? = null,
    val userBean: UserBean? = null
)
