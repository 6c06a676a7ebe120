package com.gartemex.siyu.net

/**
 * What a comment answers: a post or another comment.
 */
enum class DynamicCommentType {
    BLOG, COMMENT
}
