/*
 * Builds a RechargeCoinAdapter over the activity's mList with the grid coin item layout, each time
 * it is invoked.
 */
package com.gartemex.siyu.ui.mine

import com.gartemex.siyu.R

class RechargeAdapterProvider(private val activity: RechargeActivity): () -> RechargeCoinAdapter {
    override fun invoke(): RechargeCoinAdapter {
        return RechargeCoinAdapter(activity, R.layout.item_grid_recharge_coin, activity.mList)
    }
}
