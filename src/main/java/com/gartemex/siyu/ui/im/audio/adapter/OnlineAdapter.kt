/*
 * Binds chat room members to online-list rows with avatar, numbering, a mic marker and a gender
 * icon. Each row reads the member's extension map for the keys userId, titleIconUrl and gender.
 */
package com.gartemex.siyu.ui.im.audio.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.net.Gender
import com.gartemex.siyu.ui.base.BaseAdapter
import com.gartemex.siyu.util.setAvatar
import com.gartemex.siyu.util.setImageUri
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember

class OnlineAdapter(mData: ArrayList<ChatRoomMember>) :
    BaseAdapter<ChatRoomMember>(R.layout.item_audio_room_online, mData) {
    /**
     * Holds the user ids to mark as on the mic; each bind tests the member's userId extension,
     * turned into a string, against this list.
     */
    var showMicUserList: List<String> = mutableListOf()

    override fun convert(holder: BaseViewHolder, item: ChatRoomMember) {
        holder.setText(R.id.tvOnlineName, item.nick)
            .setText(R.id.tvOnlinePosition, "${holder.layoutPosition + 1}").let {
                it.setAvatar(R.id.ivOnlineIcon, item.avatar, "")
            }
            .setVisible(R.id.tvMicrophoneState, showMicUserList.contains("${item.extension?.get("userId")}"))
            .setImageUri(R.id.ivUserAvatarHat, "${item.extension?.get("titleIconUrl")}")
        // setImageResource returns the holder and never null, so the part after ?: runs only when
        // the gender key is absent; in that case the icon view is gone. When the key is present,
        // the icon shows the boy image if the value equals Gender.MALE.name and the girl image
        // otherwise.
        item.extension?.get("gender")?.let {
            holder.setGone(R.id.ivOnlineSex, false)
            if ("${item.extension?.get("gender")}" == Gender.MALE.name) {
                holder.setImageResource(R.id.ivOnlineSex, R.mipmap.ic_chatroom_icon_boy)
            } else {
                holder.setImageResource(R.id.ivOnlineSex, R.mipmap.ic_chatroom_icon_girl)
            }
        } ?: holder.setImageResource(R.id.ivOnlineSex, R.mipmap.ic_chatroom_icon_boy)
            .setGone(R.id.ivOnlineSex, true)
    }
}
