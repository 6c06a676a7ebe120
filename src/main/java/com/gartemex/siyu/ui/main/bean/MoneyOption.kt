package com.gartemex.siyu.ui.main.bean

/** A price range offered by the god filter. */
class MoneyOption {
    var showLabel: String? = null
    var minMoney: String? = null
    var maxMoney: String? = null
}
