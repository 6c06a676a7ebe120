/*
 * Carries a user id and seat number, both nullable and defaulting to empty strings.
 */
package com.gartemex.siyu.ui.im.audio.guess

class SubmitInviteBean(var userId: String? = "", var seatNo: String? = "")
