/*
 * Immutable message pairing a non-null code string with a non-null user id.
 */
package com.gartemex.siyu.ui.im.model

class RoomMessage(val code: String, val userId: String) {

}
