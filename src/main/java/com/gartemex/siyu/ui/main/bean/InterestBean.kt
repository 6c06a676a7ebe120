package com.gartemex.siyu.ui.main.bean

/** An interest the user may pick. */
class InterestBean {
    var showId: String? = null
    var name: String? = null
    var isSelected: Boolean = false
}
