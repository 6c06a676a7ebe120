package com.gartemex.siyu.ui.main.bean

/** An official notice opened from the notice list. */
class OfficeNoticBean {
    var newsTitle: String? = null
    var info: String? = null
}
