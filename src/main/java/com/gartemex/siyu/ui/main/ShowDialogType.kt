package com.gartemex.siyu.ui.main

/**
 * Names of the global notices: the session they arrive in and the tags they carry.
 */
object ShowDialogType {
    const val COMPREHENSIVE = "COMPREHENSIVE"
    const val ORDERTAG = "ORDERTAG"
    const val CHANGELEVEL = "CHANGELEVEL"
}
