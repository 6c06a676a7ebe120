/*
 * Binds official notices to rows with a relative time, title and content. The unread marker is
 * hidden once isRead is true.
 */
package com.gartemex.siyu.ui.msg.adapter

import cn.kt.baselib.utils.interval

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.ui.base.BaseAdapter
import com.gartemex.siyu.ui.main.bean.SystemNoticeBean

class OfficialNoticeAdapter(mData: ArrayList<SystemNoticeBean>) :
    BaseAdapter<SystemNoticeBean>(R.layout.item_list_official_notice_normal, mData) {
    override fun convert(holder: BaseViewHolder, item: SystemNoticeBean) {
        // A null updateTime skips interval and sets null text.
        holder.setText(R.id.tvTime, item.updateTime?.let { interval(it) })
            .setText(R.id.tv_title, item.newsTitle)
            .setText(R.id.tvContent, item.newsContent)
            .setGone(R.id.stateView,item.isRead)
    }
}
