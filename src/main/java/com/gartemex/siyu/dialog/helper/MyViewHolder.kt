package com.gartemex.siyu.dialog.helper

/**
 * View cache of a MyBaseLDialog's content: the same holder the baselib dialogs use.
 */
typealias MyViewHolder = cn.kt.baselib.utils.ViewHolder
