package com.gartemex.siyu.net

/**
 * Footprint list kind.
 */
enum class FootType {
    FOOTPRINT, VISITOR
}
