/*
 * Binds each system notice into item_list_system_notice_normal, showing its formatted update time,
 * title and content.
 */
package com.gartemex.siyu.ui.msg.adapter

import cn.kt.baselib.utils.toTime
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.ui.base.BaseAdapter
import com.gartemex.siyu.ui.main.bean.SystemNoticeBean

/**
 * 系统消息
 */
class SystemNoticeAdapter(mData: ArrayList<SystemNoticeBean>) : BaseAdapter<SystemNoticeBean>(R.layout.item_list_system_notice_normal, mData) {

    override fun convert(holder: BaseViewHolder, item: SystemNoticeBean) {

        // stateView, the unread marker, is hidden once isRead is true.
        holder.setText(R.id.tv_time, item.updateTime?.toTime())
            .setText(R.id.tv_title, item.newsTitle)
            .setText(R.id.tv_tips, item.newsContent)
            .setGone(R.id.stateView, item.isRead)
    }
}
