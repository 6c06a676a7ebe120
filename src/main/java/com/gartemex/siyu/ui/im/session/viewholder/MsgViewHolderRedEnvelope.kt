/*
 * Shows a red envelope message as its diamond amount and remark text, and supplies no chat bubble
 * background of its own.
 */
package com.gartemex.siyu.ui.im.session.viewholder

import android.widget.TextView

import com.gartemex.siyu.R
import com.gartemex.siyu.ui.im.session.extension.RedEnvelopeAttachment
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter

class MsgViewHolderRedEnvelope(adapter: BaseMultiItemFetchLoadAdapter<*, *>) :
    MsgViewHolderBase(adapter) {
    protected var tvDiamond: TextView? = null
    protected var tvRemarks: TextView? = null

    override fun inflateContentView() {
        tvDiamond = findViewById(R.id.tvDiamond)
        tvRemarks = findViewById(R.id.tvRemarks)
    }

    override fun bindContentView() {
        val attachment = message.attachment as RedEnvelopeAttachment
        // The amount is printed with the 钻石 suffix, so an amount of 100 shows as "100钻石".
        tvDiamond?.text = "${attachment?.amount}钻石"
        tvRemarks?.text = attachment?.remarks
    }

    override fun getContentResId(): Int {
        return R.layout.nim_message_item_red_envelope
    }

    /**
     * Both sides return 0 instead of a drawable resource id, so this holder provides no bubble
     * background for either direction.
     */
    override fun leftBackground(): Int {
        return 0
    }

    override fun rightBackground(): Int {
        return 0
    }
}
