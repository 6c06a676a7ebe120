/*
 * Turns on load more on a BaseLoadMoreModule when invoked as a function.
 */
package com.gartemex.siyu.ui.mine

import com.chad.library.adapter.base.module.BaseLoadMoreModule

internal object EnableLoadMore : Function1<BaseLoadMoreModule, Unit> {
    override fun invoke(it: BaseLoadMoreModule) {
        it.isEnableLoadMore = true
    }
}
