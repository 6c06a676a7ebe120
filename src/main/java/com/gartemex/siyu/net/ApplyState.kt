package com.gartemex.siyu.net

/**
 * Review state of an uploaded user file.
 */
enum class ApplyState {
    IDLE, UNTREATED, PROCESSED, FAIL
}
