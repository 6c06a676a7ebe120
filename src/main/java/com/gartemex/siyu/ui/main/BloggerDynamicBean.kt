package com.gartemex.siyu.ui.main

import java.io.Serializable

/**
 * A post opened from a notice: its id, view count and whether it is a video post.
 */
class BloggerDynamicBean : Serializable {
    var id: String? = null
    var viewNum: String? = null
    var isVideo: String? = null
}
