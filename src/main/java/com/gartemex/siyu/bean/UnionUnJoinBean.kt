package com.gartemex.siyu.bean

/**
 * A union seen by a user who has not joined it: its card and its chairman.
 */
class UnionUnJoinBean {
    var id: String? = null
    var showId: String? = null
    var name: String? = null
    var unionIcon: String? = null
    var levelUrl: String? = null
    var memberNum: String? = null
    var createTime: String? = null
    var userCode: String? = null
    var userName: String? = null
    var avatar: String? = null
}
