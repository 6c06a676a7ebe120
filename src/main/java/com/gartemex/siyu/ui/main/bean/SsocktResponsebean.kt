/*
 * Pairs an action tag with a delay value; response defaults to 0.0.
 */
package com.gartemex.siyu.ui.main.bean

data class SsocktResponsebean(
    var action: String, //动作响应标识
    var response: Double = 0.0 ,//房主的实时延迟
)
