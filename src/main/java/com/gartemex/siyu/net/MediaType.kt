package com.gartemex.siyu.net

/**
 * Kind of user media file sent with an upload.
 */
enum class MediaType {
    AVATAR, IMAGE, VIDEO, VOICE, NICKNAME
}
