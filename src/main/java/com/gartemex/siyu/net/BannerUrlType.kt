package com.gartemex.siyu.net

/**
 * What tapping a banner opens.
 */
enum class BannerUrlType {
    UNPUBLISHED, INSIDE, EXTERNAL, SUPER_PLAYER, FM
}
