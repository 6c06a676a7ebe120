package com.gartemex.siyu.ui.mine.bean

/** A guild found by the guild search. */
class GuildBean {
    var showId: String? = null
    var name: String? = null
}
