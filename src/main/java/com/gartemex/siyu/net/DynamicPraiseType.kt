package com.gartemex.siyu.net

/**
 * What a like targets: a post, a comment or a reply.
 */
enum class DynamicPraiseType {
    BLOG, COMMENT, REPLY
}
