/*
 * Binds rows of a conversation list that supports pinned entries. Rows without their own icon are
 * treated as NIM sessions: the name comes from UserInfoHelper, the avatar from the NIM user cache
 * or UserHelper, and the preview from descOfMsg. Rows that have an icon show their own nickname,
 * icon and content instead. resetSpace runs first on each bind and sets margins and the divider so
 * that a gap appears above the first row, after the last row and after the final pinned row (tag >
 * 0).
 */
package com.gartemex.siyu.ui.main.adapter

import android.view.ViewGroup
import android.widget.TextView
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.visible
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.ui.base.BaseAdapter
import com.gartemex.siyu.ui.im.UserHelper
import com.gartemex.siyu.ui.main.bean.ConversationBean
import com.facebook.drawee.view.SimpleDraweeView
import com.netease.nim.uikit.business.uinfo.UserInfoHelper
import com.netease.nim.uikit.impl.NimUIKitImpl
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.model.RecentContact
import com.netease.nimlib.sdk.uinfo.UserService

/**
 * 消息列表
 */
class ConversationAdapter(mData: ArrayList<ConversationBean>) : BaseAdapter<ConversationBean>(R.layout.item_list_conversation_msg, mData) {

    init {
        // Taps on the row content and on the delete and pin buttons go to the adapter's child
        // click listener, not to the item click listener.
        addChildClickViewIds(R.id.rlContent, R.id.tv_delete, R.id.tv_top)
    }

    override fun convert(holder: BaseViewHolder, item: ConversationBean) {
        resetSpace(holder)
        val ivIcon = holder.getView<SimpleDraweeView>(2131296421)
        val tvNickName = holder.getView<TextView>(2131298272)
        if (item.icon.isNullOrEmpty()) {
            tvNickName.text = UserInfoHelper.getUserTitleName(item.contactId, item.sessionType)
            val userInfo = NIMClient.getService(UserService::class.java).getUserInfo(item.contactId)
            if (userInfo != null) {
                ivIcon.setImageURI(userInfo.avatar)
            } else {
                UserHelper.loadUserInfo(item.contactId, tvNickName, ivIcon)
            }
            holder.setText(R.id.tvContent, descOfMsg(item.recentContact))
        } else {
            tvNickName.text = item.fromNick
            ivIcon.setImageURI(item.icon)
            holder.setText(R.id.tvContent, item.content)
        }
        val tvNotifyNum = holder.getView<TextView>(R.id.tv_notify_num)
        if (item.unreadCount > 0) {
            visible(tvNotifyNum)
        } else {
            gone(tvNotifyNum)
        }
        tvNotifyNum.text = item.unreadCount.toString()
        // The pin button label follows the pin state: a tag above 0 offers to unpin, and anything
        // else offers to pin.
        holder.setText(2131298414, item.convertTime())
            .setText(R.id.tv_top, if (item.tag > 0) "取消置顶" else "置顶")
    }

    /**
     * Chooses the preview text: text messages show their content, while tip messages and any
     * message with an attachment use the UIKit default digest. Everything else, including a null
     * contact, shows a fixed unknown placeholder.
     */
    private fun descOfMsg(recent: RecentContact?): String? {
        return if (recent?.msgType == MsgTypeEnum.text) {
            recent?.content
        } else if (recent?.msgType == MsgTypeEnum.tip) {
            NimUIKitImpl.getRecentCustomization().getDefaultDigest(recent)
        } else if (recent?.attachment != null) {
            NimUIKitImpl.getRecentCustomization().getDefaultDigest(recent)
        } else {
            "[未知]"
        }
    }

    /**
     * Margins are written into the item's existing layout params, so each branch must set its
     * margin explicitly to undo values left on a recycled view. The gap is 10 dp converted through
     * density, for example 10 × 3.0 = 30 px.
     */
    private fun resetSpace(holder: BaseViewHolder) {
        val position = holder.adapterPosition
        if (position == 0) {
            (holder.itemView.layoutParams as ViewGroup.MarginLayoutParams).topMargin =
                (10 * context.resources.displayMetrics.density).toInt()
        } else {
            (holder.itemView.layoutParams as ViewGroup.MarginLayoutParams).topMargin = 0
        }
        // && binds tighter than ||, so the bottom gap goes to the last row or to a pinned row
        // followed by an unpinned one. The last-row check runs first, so position + 1 is read only
        // when a next row exists. For example, with tags [1,1,0,0], rows 1 and 3 get the gap and
        // lose the divider.
        if (position == mData.size - 1 || mData[position].tag > 0 && mData[position + 1].tag <= 0) {
            (holder.itemView.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin =
                (10 * context.resources.displayMetrics.density).toInt()
            gone(holder.itemView.findViewById(R.id.line))
        } else {
            (holder.itemView.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin = 0
            visible(holder.itemView.findViewById(R.id.line))
        }
    }
}
