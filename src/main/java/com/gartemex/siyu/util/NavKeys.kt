package com.gartemex.siyu.util

/** LiveEventBus key: open customer service from the main screen. */
const val NAV_KEFU = "NAV_KEFU"

/** LiveEventBus key: refresh the order logic of the main screen. */
const val NAV_ORDER_LOGIC = "NAV_ORDER_LOGIC"
