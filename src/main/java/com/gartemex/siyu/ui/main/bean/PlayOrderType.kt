/*
 * Order kinds whose constant name is sent as the request type.
 */
package com.gartemex.siyu.ui.main.bean

enum class PlayOrderType {
    ROB, SEND
}
