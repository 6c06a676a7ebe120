/*
 * Carries one goods comment with its author, text, images and order, using read-only fields with
 * empty or zero defaults.
 */
package com.gartemex.siyu.ui.store.bean

import java.io.Serializable

class GoodsComment(val id: String = "") : Serializable {
    val goodsId: String = ""
    val avatar: String = ""
    val content: String = ""
    val imgList: String = ""
    val orderId: String = ""
    val userId: String = ""
    val nickName: String = ""
    val createTime: Long? = 0
}
