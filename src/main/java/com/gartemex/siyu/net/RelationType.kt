package com.gartemex.siyu.net

/**
 * Relation filter of the relation list; ALL is sent by leaving the field out.
 */
enum class RelationType {
    ALL, FOLLOW_STATE, FOLLOWERS_STATE, BLOCK_STATE
}
