/*
 * Renders the chat room message list by handing each CRMessage to the item provider registered for
 * its type value. Each provider is built and registered once, in init, and is given a click
 * callback that forwards name taps and the collect action to the adapter's single listener. The
 * callbacks read listener only when a click happens, so the listener can be set after the adapter
 * is built; until it is set, the ?. calls drop every click.
 */
package com.gartemex.siyu.ui.im.audio.adapter

import com.chad.library.adapter.base.BaseProviderMultiAdapter
import com.gartemex.siyu.ui.im.audio.adapter.provider.ChatRoomAllLatteryGifeMessageProvider
import com.gartemex.siyu.ui.im.audio.adapter.provider.ChatRoomCollectMessageProvider
import com.gartemex.siyu.ui.im.audio.adapter.provider.ChatRoomGameMessageProvider
import com.gartemex.siyu.ui.im.audio.adapter.provider.ChatRoomGifeMessageProvider
import com.gartemex.siyu.ui.im.audio.adapter.provider.ChatRoomLatteryGifeMessageProvider
import com.gartemex.siyu.ui.im.audio.adapter.provider.ChatRoomStickerMessageProvider
import com.gartemex.siyu.ui.im.audio.adapter.provider.ChatRoomSystemMessageProvider
import com.gartemex.siyu.ui.im.audio.adapter.provider.ChatRoomTextMessageProvider
import com.gartemex.siyu.ui.im.audio.adapter.provider.ChatRoomTipMessageProvider
import com.gartemex.siyu.ui.im.model.CRMessage

class MessageListAdapter(mData: ArrayList<CRMessage>) : BaseProviderMultiAdapter<CRMessage>(mData) {
    /**
     * Receives the click events that the providers forward; it can be assigned directly or through
     * setOnclickListener, and both paths store the same field.
     */
    var listener: ProvicerInterface? = null

    init {

        // The order of registration does not choose the provider for a row; getItemType and each
        // provider's own item type do.
        addItemProvider(ChatRoomSystemMessageProvider())
        addItemProvider(ChatRoomTextMessageProvider().apply {
            setOnClickListener(object : ChatRoomTextMessageProvider.TextMessageClickInterface {
                override fun clickNickName(userid: String?) {
                    // The this@MessageListAdapter qualifier binds the call to the adapter's
                    // listener rather than to any member reachable through the provider that apply
                    // uses as receiver.
                    this@MessageListAdapter.listener?.clickFromName(userid)
                }

            })
        })
        addItemProvider(ChatRoomTipMessageProvider())
        addItemProvider(ChatRoomStickerMessageProvider().apply {
            setOnClickListener(object : ChatRoomStickerMessageProvider.StickerMessageClickInterface {
                override fun clickNickName(userid: String?) {
                    this@MessageListAdapter.listener?.clickFromName(userid)
                }

            })
        })

        addItemProvider(ChatRoomGameMessageProvider().apply {
            setOnClickListener(object : ChatRoomGameMessageProvider.GameMessageClickInterface {
                override fun clickNickName(userid: String?) {
                    this@MessageListAdapter.listener?.clickFromName(userid)
                }

            })
        })

        // This provider reports two different users, so its sender tap goes to clickFromName and
        // its recipient tap goes to clickToName.
        addItemProvider(ChatRoomGifeMessageProvider().apply {
            setOnClickListener(object : ChatRoomGifeMessageProvider.GifeMessageClickInterface {
                override fun clickFromName(userid: String?) {
                    listener?.clickFromName(userid)
                }

                override fun clickToName(userid: String?) {
                    listener?.clickToName(userid)
                }

            })
        })

        addItemProvider(ChatRoomAllLatteryGifeMessageProvider().apply {
            setOnClickListener(object : ChatRoomAllLatteryGifeMessageProvider.GifeMessageClickInterface {
                override fun clickNickName(userid: String?) {

                }

            })
        })
        addItemProvider(ChatRoomLatteryGifeMessageProvider().apply {
            setOnClickListener(object : ChatRoomLatteryGifeMessageProvider.GifeMessageClickInterface {
                override fun clickNickName(userid: String?) {

                }

            })
        })
        // The collect callback has no user id, so it maps to the argument-free collectRoom.
        addItemProvider(ChatRoomCollectMessageProvider().apply {
            setOnClickListener(object : ChatRoomCollectMessageProvider.CollectMessageClickInterface {
                override fun collectRoom() {
                    listener?.collectRoom()
                }

            })
        })

    }

    /**
     * The row's type value comes straight from the message; the provider whose item type equals it
     * renders the row.
     */
    override fun getItemType(data: List<CRMessage>, position: Int): Int {
        return data.get(position).type

    }


    /**
     * In this adapter, clickFromName receives name taps from the text, sticker, game and Gife
     * providers, clickToName receives taps only from the Gife provider's recipient name, and
     * collectRoom receives taps only from the collect provider.
     */
    interface ProvicerInterface {
        fun clickFromName(userid: String?)
        fun clickToName(userid: String?)
        fun collectRoom()
    }

    fun setOnclickListener(listener: ProvicerInterface) {
        this.listener = listener;
    }

}
