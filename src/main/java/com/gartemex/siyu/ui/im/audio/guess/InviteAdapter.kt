/*
 * Binds each candidate to an invite row with avatar, nickname and, when isInvite is set, a
 * selected mark and an invited label.
 */
package com.gartemex.siyu.ui.im.audio.guess

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.ui.base.BaseAdapter
import com.gartemex.siyu.util.setImageUri

class InviteAdapter(mData: ArrayList<GuessPeopleBean>) :
    BaseAdapter<GuessPeopleBean>(R.layout.item_game_guess_invite_people, mData) {

    override fun convert(holder: BaseViewHolder, item: GuessPeopleBean) {
        // The selection mark appears only when againInvite is true; setVisible keeps the mark's
        // space even while it is hidden.
        holder.setImageResource(R.id.ivSelect, if (item.isInvite) R.mipmap.icon_chatroom_sel else R.mipmap.icon_chatroom_nor)
                .setVisible(R.id.ivSelect, item.againInvite)
                .setText(R.id.tvInvite, if (item.isInvite) "已邀请" else "")
                .setImageUri(R.id.ciAvatar, item.avatar)
                .setText(R.id.tvName, item.nickName)

    }

}
