package com.gartemex.siyu.net

/**
 * Banner position; the constant name is sent as typeEnum.
 */
enum class BannerType {
    ADVERT, FM, MALL
}
