/*
 * Binds each team member to a seat cell: a placeholder with state -1 shows an add icon, and any
 * other member shows an invite mark, avatar and ready label.
 */
package com.gartemex.siyu.ui.im.audio.guess

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.net.GamePeopleType
import com.gartemex.siyu.ui.base.BaseAdapter
import com.gartemex.siyu.util.setImageUri

class InitiateAdapter(mData: ArrayList<GuessPeopleBean>) :
    BaseAdapter<GuessPeopleBean>(R.layout.item_game_guess_initiate_people, mData) {
    var gamePeopleType = GamePeopleType.INITIATOR
    override fun convert(holder: BaseViewHolder, item: GuessPeopleBean) {
        // State -1 marks an empty slot: its selection mark and state label are hidden, and the
        // avatar becomes the add icon.
        if (item.state == -1) {
            holder.setGone(R.id.ivSelect, true)
                .setGone(R.id.tvState, true)
                .setImageResource(R.id.ciAvatar, R.mipmap.icon_game_add)

        } else {
            // The state label is hidden unless the member is ready.
            holder.setImageResource(R.id.ivSelect, if (item.isInvite) R.mipmap.icon_chatroom_sel else R.mipmap.icon_chatroom_nor)
                .setGone(R.id.tvState, !item.isReady)
                .setImageUri(R.id.ciAvatar, item.avatar)
                .setGone(R.id.ivSelect, gamePeopleType == GamePeopleType.INVITE)
                .setGone(R.id.ivSelect, false)
        }

    }

}
