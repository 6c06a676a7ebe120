package com.gartemex.siyu.ui.base

import androidx.annotation.LayoutRes
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 列表adapter基类，不带加载更多
 */
abstract class BaseNotLoadMoreAdapter<T>(@LayoutRes layoutResId: Int, data: MutableList<T>) :
    BaseQuickAdapter<T, BaseViewHolder>(layoutResId, data)
