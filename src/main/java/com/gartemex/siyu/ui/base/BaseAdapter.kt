package com.gartemex.siyu.ui.base

import androidx.annotation.LayoutRes
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 列表adapter基类，带加载更多(loadMoreModule)
 * mData is the list the adapter shows; callers keep adding to it and call notify*.
 */
abstract class BaseAdapter<T>(@LayoutRes layoutResId: Int, @get:JvmName("mData") val mData: MutableList<T>) :
    BaseQuickAdapter<T, BaseViewHolder>(layoutResId, mData), LoadMoreModule {

    fun getMData(): MutableList<T> = mData
}
