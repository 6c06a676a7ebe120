/*
 * Describes a store item priced in integral, along with its comment list and latest comment. Only
 * collect, newEvaluateVo and isSelected can be reassigned after construction.
 */
package com.gartemex.siyu.ui.store.bean

import com.gartemex.siyu.net.StateBoolean
import java.io.Serializable

class StoreGoodsBean(val showId: String = "") : Serializable {
    val name: String = ""
    val goodsImg: String = ""
    val targetId: String = ""
    val info: String = ""
    val imgList: String = ""
    val priceIntegral: Double? = 0.toDouble()
    val num: String = "0"
    var collect: StateBoolean = StateBoolean.NO

    /**
     * As a val this always refers to the same list, though its contents can change.
     */
    val goodsEvaluateVoList: ArrayList<GoodsComment> = ArrayList()

    var newEvaluateVo: GoodsComment? = null

    var isSelected: Boolean = false
}
