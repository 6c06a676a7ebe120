package com.gartemex.siyu.net

/**
 * Kind of post; [value] is the list item type (1 is taken by image posts).
 */
enum class DynamicType(val value: Int) {
    ORDINARY(0),
    VIDEO(2)
}
