/*
 * Serializable review by a user of goods in an order, with images held in one string and four
 * scores.
 */
package com.gartemex.siyu.ui.main.bean

import java.io.Serializable

class EvaluateBean(val showId:String?=""):Serializable {

    val avatar:String = ""
    val content:String = ""
    val goodsId:String = ""
    val imgList:String = ""
    val orderId:String = ""
    val nickName:String = ""
    val userNickName:String = ""
    val userId:String = ""
    val createTime:Long? = 0
    val totalScore:Float? = 0.0f
    /**
     * Each score defaults to the previous score's initial value, so all four start at 0.0f.
     */
    val chatScore:Float? = totalScore
    val skillScore:Float? = chatScore
    val responseScore:Float? = skillScore

}
