/*
 * One attached media file of a post, with its cover URL and size.
 */
package com.gartemex.siyu.ui.main.bean

import java.io.Serializable

class DynamicFile(
    val coverUrl: String = "",
    val resourcesUrl: String = "",
    val width: Int=0,
    val height: Int=0,
): Serializable
