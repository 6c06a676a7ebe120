/*
 * Carries an order's time, id, number, state, player and skill fields, plus its full OrderBean
 * details.
 */
package com.gartemex.siyu.ui.main.bean

import com.gartemex.siyu.ui.mine.bean.OrderBean

import java.io.Serializable

/**
 * 跟单聊对话窗，收到的订单
 */
class ChatOrderMsgBean(val showId:String?="") :Serializable{
    val orderTime:String? = null
    var orderId:String? = ""
    val orderNo:String = ""
    val orderState:String = ""
    val playUserId:String = ""
    val skillId:String = ""
    var skillName:String? = ""


    /**
     * Java serialization of an instance with a non-null infoJson also needs OrderBean to be
     * Serializable.
     */
    val infoJson: OrderBean? = null

}
