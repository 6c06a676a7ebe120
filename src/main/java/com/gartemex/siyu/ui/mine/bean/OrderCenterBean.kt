/*
 * Splits orders into an in-progress list and a history list, plus a JSON object that only this
 * class can assign.
 */
package com.gartemex.siyu.ui.mine.bean

import com.google.gson.JsonObject

class OrderCenterBean {
    val haveInHandList: ArrayList<OrderBean> = arrayListOf()
    val historyList: ArrayList<OrderBean> = arrayListOf()
    var selBo: JsonObject? = null
        private set
}
