package com.gartemex.siyu.ui.mine

/**
 * Owner handed to the order-detail span styles (UserOrderDetailActivityOnCreate7Lambda2/3):
 * gives them the screen whose resources they read.
 */
internal class UserOrderDetailActivityOnCreate7(private val activity: UserOrderDetailActivity) {
    fun getActivity() = activity
}
