package com.gartemex.siyu.ui.main.bean

import java.io.Serializable

/**
 * An image or video tile: [type] 0 image file, 1 the "add" tile, 2 video; [url] what is shown,
 * [filePath] the local file, [ratio] width / height.
 */
class ImageBean : Serializable {
    var type: Int = 0
    var url: String? = null
    var filePath: String? = null
    var value: String? = null
    var isSelected: Boolean = false
    var ratio: Float? = null
}
