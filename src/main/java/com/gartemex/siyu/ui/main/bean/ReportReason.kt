/*
 * Report choice whose value and type stay fixed while the selection flag toggles.
 */
package com.gartemex.siyu.ui.main.bean

class ReportReason(
    val value: String,
    var isSelected: Boolean = false,
    val type: Int = 0
) //0 代表不需要填写  1代表需要填写 填写城市
