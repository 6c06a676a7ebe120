/*
 * Binds recent conversations to rows with the contact's display name and avatar. The name comes
 * from UserInfoHelper for the contact id and session type. The avatar comes from the user info the
 * NIM UserService returns, or, when it returns none, UserHelper loads it into both views.
 */
package com.gartemex.siyu.ui.msg.adapter

import android.widget.TextView

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.ui.base.BaseAdapter
import com.gartemex.siyu.ui.im.UserHelper
import com.gartemex.siyu.ui.main.bean.ConversationBean
import com.facebook.drawee.view.SimpleDraweeView
import com.netease.nim.uikit.business.uinfo.UserInfoHelper
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.uinfo.UserService

class ChooseFriendAdapter(mData: ArrayList<ConversationBean>) :
    BaseAdapter<ConversationBean>(R.layout.item_list_recently_chat_user, mData) {
    override fun convert(holder: BaseViewHolder, item: ConversationBean) {
        val ivUserHead = holder.getView<SimpleDraweeView>(R.id.ivUserHead)
        val tvUserName = holder.getView<TextView>(R.id.tvUserName)
        tvUserName.text = UserInfoHelper.getUserTitleName(
            item.contactId,
            item.sessionType
        )
        // Writes the shown name back into the bound item each time the row binds, so later reads
        // of fromNick match the row.
        item.fromNick = tvUserName.text.toString()
        val nimUser = NIMClient.getService(UserService::class.java).getUserInfo(item.contactId)
        if (nimUser != null) {
            ivUserHead.setImageURI(nimUser.avatar)
        } else {
            // No user info is available yet, so both views are passed for UserHelper to fill.
            UserHelper.loadUserInfo(item.contactId, tvUserName, ivUserHead)
        }
    }

}
