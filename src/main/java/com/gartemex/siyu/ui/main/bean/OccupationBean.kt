package com.gartemex.siyu.ui.main.bean

/** An occupation the user may pick. */
class OccupationBean {
    var showId: String? = null
    var name: String? = null
    var isSelected: Boolean = false
}
