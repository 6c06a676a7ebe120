/*
 * Keep-annotated summary of income and expend strings, both "0" by default, with the list of
 * FinanceBean entries.
 */
package com.gartemex.siyu.ui.mine.bean

import androidx.annotation.Keep

@Keep
class FinanceInfoBean(
    var income: String? = "0",
    var expend: String? = "0",
    val bankDetailList: ArrayList<FinanceBean>
)
