package com.gartemex.siyu.ui.im.model

/**
 * State of a dispatch in the dispatch room.
 */
enum class DispatchState { WAIT_FORF, CONDUCT, NOT_SEKECTED }
