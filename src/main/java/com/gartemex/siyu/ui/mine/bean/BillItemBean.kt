/*
 * Mutable title and content pair with an optional payment type code that defaults to 0.
 */
package com.gartemex.siyu.ui.mine.bean

class BillItemBean(var title: String, var content: String, var paymentType: Int? = 0)
