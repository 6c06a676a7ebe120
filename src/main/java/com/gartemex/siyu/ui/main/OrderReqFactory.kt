/*
 * Function object that builds a new default QuickOrderReq on each call.
 */
package com.gartemex.siyu.ui.main

import com.gartemex.siyu.ui.main.bean.QuickOrderReq

object OrderReqFactory: () -> QuickOrderReq {
    override fun invoke() = QuickOrderReq()
}
