package com.gartemex.siyu.net

/**
 * Whether a user's posts are allowed.
 */
enum class DType {
    NORMAL, PROHIBIT
}
