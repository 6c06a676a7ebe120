/*
 * Binds the conversation rows of the audio room message list, with child clicks on the content,
 * delete and top views. A row with no icon is filled from NIM: its name comes from UserInfoHelper,
 * its avatar from UserService or UserHelper, and its text from the recent contact digest. Any
 * other row uses the bean's own nick, icon and content. resetSpace sets margins and the divider
 * per position so that pinned rows (tag > 0) form their own block.
 */
package com.gartemex.siyu.ui.im.audio.adapter

import android.view.View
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
 * description :会话数据
 */
class AudioMessageAdapter(mData: ArrayList<ConversationBean>) :
    BaseAdapter<ConversationBean>(R.layout.item_list_audio_room_msg, mData) {

    init {
        addChildClickViewIds(R.id.rlContent, R.id.tv_delete, R.id.tv_top)
    }

    override fun convert(holder: BaseViewHolder, item: ConversationBean) {
        resetSpace(holder)
        val headImg = holder.getView<SimpleDraweeView>(R.id.head_img)
        val tvName = holder.getView<TextView>(R.id.tvName)

        if (item.icon.isNullOrEmpty()) {
            val userName = UserInfoHelper.getUserTitleName(item.contactId, item.sessionType)
            tvName.text = userName

            val userInfo =
                NIMClient.getService<UserService>(UserService::class.java).getUserInfo(item.contactId)
            // When UserService returns no info, UserHelper loads the name and avatar into the
            // views.
            if (userInfo != null) {
                headImg.setImageURI(userInfo.avatar)
            } else {
                UserHelper.loadUserInfo(item.contactId, tvName, headImg)
            }

            holder.setText(cn.kt.baselib.R.id.tvContent, descOfMsg(item.recentContact))
        } else {
            tvName.text = item.fromNick
            headImg.setImageURI(item.icon)

            holder.setText(cn.kt.baselib.R.id.tvContent, item.content)
        }

        val tvUnReadCount = holder.getView<TextView>(R.id.tvUnReadCount)
        // The badge is hidden at zero, but its text is still set.
        if (item.unreadCount > 0) tvUnReadCount.visible()
        else tvUnReadCount.gone()
        tvUnReadCount.text = "${item.unreadCount}"

        holder.setText(R.id.tvTime, item.convertTime())
        // A tag above zero marks a pinned conversation, so the action offers to unpin it.
        holder.setText(R.id.tv_top, if (item.tag > 0) "取消置顶" else "置顶")
    }

    /**
     * Text messages show their content. Tips and any message with an attachment use the UI kit's
     * default digest. Everything else, including a null recent contact, shows the unknown label.
     */
    private fun descOfMsg(recent: RecentContact?): String? {
        if (recent?.msgType == MsgTypeEnum.text) {
            return recent.content
        }
        if (recent?.msgType == MsgTypeEnum.tip) {
            return NimUIKitImpl.getRecentCustomization()
                .getDefaultDigest(recent)
        }
        return if (recent?.attachment != null) {
            NimUIKitImpl.getRecentCustomization().getDefaultDigest(recent)
        } else "[未知]"
    }

    /**
     * The first row gets a 10dp top margin scaled by density, e.g. 30 px at density 3.0. Other
     * rows reset it to 0 because holders are reused.
     */
    private fun resetSpace(holder: BaseViewHolder) {
        val position = holder.adapterPosition
        if (position == 0) {
            val params = holder.itemView.layoutParams as ViewGroup.MarginLayoutParams
            params.topMargin = (10 * context.resources.displayMetrics.density).toInt()
        } else {
            val params = holder.itemView.layoutParams as ViewGroup.MarginLayoutParams
            params.topMargin = 0
        }
        // A 10dp bottom margin and a hidden divider close a block: either the last row, or the
        // last pinned row before an unpinned one. Checking the last position first keeps position
        // + 1 in range.
        if (position == mData.size - 1 || (mData[position].tag > 0 && mData[position + 1].tag<=0)) {
            val params = holder.itemView.layoutParams as ViewGroup.MarginLayoutParams
            params.bottomMargin = (10 * context.resources.displayMetrics.density).toInt()
            holder.itemView.findViewById<View>(R.id.line).gone()
        } else {
            val params = holder.itemView.layoutParams as ViewGroup.MarginLayoutParams
            params.bottomMargin = 0
            holder.itemView.findViewById<View>(R.id.line).visible()
        }
    }
}
