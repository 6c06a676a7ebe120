/*
 * Binds interaction messages: the initiating user's avatar and nickname, the tips text, a relative
 * time from updateTime, and the related post's content and resource image. Every nested field is
 * read with safe calls, so a missing infoJson leaves those views with null values.
 */
package com.gartemex.siyu.ui.msg.adapter

import cn.kt.baselib.utils.interval

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.net.DynamicType
import com.gartemex.siyu.ui.base.BaseAdapter
import com.gartemex.siyu.ui.main.bean.InteractMsgBean
import com.gartemex.siyu.util.setImageUri

class InteractMsgAdapter(mData: ArrayList<InteractMsgBean>) :
    BaseAdapter<InteractMsgBean>(R.layout.item_list_interact_msg, mData) {
    override fun convert(holder: BaseViewHolder, item: InteractMsgBean) {
        holder.setImageUri(R.id.ivAvatar, item.infoJson?.launchUserInfo?.avatar)
            .setText(R.id.tvNickName, item.infoJson?.launchUserInfo?.nickName)
            .setText(R.id.tvDescription, item.tips)
            .setText(R.id.tvCreateTime, item.updateTime?.let { interval(it) })
            .setText(R.id.tvContent, item.infoJson?.blogInfoVo?.content)
            .setImageUri(R.id.image, item.infoJson?.blogInfoVo?.resourcesUrl)
            .setGone(R.id.image, item.infoJson?.blogInfoVo?.isImage != true &&
                    item.infoJson?.blogInfoVo?.type!=DynamicType.VIDEO)
                .setGone(R.id.stateView,item.isRead)
    }

}
