/*
 * Bottom-sheet sticker picker for a chat room that builds one tab button per StickerManager
 * category and shows the chosen category in a lazily created EmoticonRoomView. Tab clicks and
 * pager category changes both funnel into updateTabButton, so the checked tab follows whichever
 * category is on screen. Picking a sticker builds a NIM chat room custom message for roomId, sends
 * it, tells the listener what was sent and dismisses the dialog. Two specific stickers in the
 * "niu" category become game messages carrying a random value instead of plain sticker messages.
 */
package com.gartemex.siyu.ui.im.dialog

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import cn.kt.baselib.utils.log
import com.gartemex.siyu.R
import com.gartemex.siyu.dialog.base.BaseBottomSheetDialogFragment
import com.gartemex.siyu.ui.im.session.extension.GameAttachment
import com.gartemex.siyu.ui.im.session.extension.GameBean
import com.gartemex.siyu.ui.im.session.extension.StickerAttachment
import com.gartemex.siyu.ui.im.session.extension.StickerBean
import com.gartemex.siyu.view.EmoticonRoomView
import com.netease.nim.uikit.business.session.emoji.IEmoticonCategoryChanged
import com.netease.nim.uikit.business.session.emoji.IEmoticonSelectedListener
import com.netease.nim.uikit.business.session.emoji.StickerCategory
import com.netease.nim.uikit.business.session.emoji.StickerManager
import com.netease.nim.uikit.common.ui.imageview.CheckedImageButton
import com.netease.nim.uikit.common.util.media.BitmapDecoder
import com.netease.nim.uikit.common.util.sys.ScreenUtil
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder
import com.netease.nimlib.sdk.chatroom.ChatRoomService
import kotlinx.android.synthetic.main.dialog_audio_room_sticker.view.*
import java.io.IOException

class AudioRoomStickerDialog(val listener: AudioRoomStickerListener? = null) : BaseBottomSheetDialogFragment(),
    IEmoticonSelectedListener, IEmoticonCategoryChanged {

    /**
     * Chat room id from the "id" argument; null when the argument is absent, and it is passed as
     * is to every message built below.
     */
    private val roomId: String? by lazy {
        arguments?.getString("id")
    }

    /**
     * Last category index reported through onCategoryChanged, used to drop repeated reports.
     */
    private var categoryIndex = 0

    /**
     * Created on the first showEmotPager call and reused for every later tab switch.
     */
    var gifView: EmoticonRoomView? = null

    /**
     * Tab buttons carry their category index as view id, so the clicked view's id picks the
     * category.
     */
    var tabCheckListener = View.OnClickListener {
        onEmoticonBtnChecked(it.id)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.setCanceledOnTouchOutside(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Assigned on the shared StickerManager singleton before the tabs are built, so the value
        // stays in place for other users of StickerManager after this dialog closes.
        StickerManager.showType = 1000
        // mapIndexed serves only as iteration: tab i is added at child position i with id i, so
        // child position, id and category index stay equal.
        StickerManager.getInstance().categories.mapIndexed { index, stickerCategory ->
            val btn: CheckedImageButton = addEmoticonTabBtn(index, tabCheckListener)
            setCheckedButtomImage(btn, stickerCategory)
        }
        // Checks the first tab and shows its category when the dialog opens.
        onEmoticonBtnChecked(0)
    }

    private fun showEmotPager(index: Int) {
        if (gifView == null) {
            gifView = EmoticonRoomView(context, this, requireView().scrPlugin, requireView().layout_scr_bottom)
            gifView?.setCategoryChangCheckedCallback(this)
        }
        gifView?.showStickers(index)
    }

    private fun addEmoticonTabBtn(index: Int, listener: View.OnClickListener): CheckedImageButton {
        val btn = CheckedImageButton(context)
        btn.setNormalBkResId(R.drawable.nim_sticker_room_button_background_normal_layer_list)
        btn.setCheckedBkResId(R.drawable.nim_sticker_room_button_background_pressed_layer_list)
        btn.id = index
        btn.setOnClickListener(listener)

        // layout
        btn.scaleType = ImageView.ScaleType.FIT_CENTER
        btn.setPaddingValue(ScreenUtil.dip2px(7f))
        val btnWidth: Int = ScreenUtil.dip2px(50f)
        val btnHeight: Int = ScreenUtil.dip2px(44f)
        // Added before its layout params are read, since the button only has params once it joins
        // emoj_tab_view.
        requireView().emoj_tab_view.addView(btn)
        val layoutParams = btn.layoutParams
        layoutParams.width = btnWidth
        layoutParams.height = btnHeight
        btn.layoutParams = layoutParams
        return btn
    }

    private fun setCheckedButtomImage(btn: CheckedImageButton, category: StickerCategory) {
        try {
            // Each cover stream is closed only after a successful decode; an IOException prints
            // its trace and leaves the button with whatever images were set before it.
            var `is` = category.getCoverNormalInputStream(context)
            if (`is` != null) {
                btn.setNormalImage(BitmapDecoder.decode(`is`))
                `is`.close()
            }
            `is` = category.getCoverPressedInputStream(context)
            if (`is` != null) {
                btn.setCheckedImage(BitmapDecoder.decode(`is`))
                `is`.close()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Walks every tab, unwrapping a FrameLayout to its first child, and changes only buttons whose
     * state is wrong: the one at index becomes checked, all others unchecked.
     */
    private fun updateTabButton(index: Int) {
        val count: Int = requireView().emoj_tab_view.childCount
        for (i in 0 until count) {
            var child: View? = requireView().emoj_tab_view.getChildAt(i)
            if (child is FrameLayout) {
                child = child.getChildAt(0)
            }

            if (child is CheckedImageButton) {
                val btn: CheckedImageButton = child
                if (btn.isChecked && i != index) {
                    btn.isChecked = false
                } else if (!btn.isChecked && i == index) {
                    btn.isChecked = true
                }
            }
        }
    }

    /**
     * Game stickers get code ROOM_SYSTEM_GAME_MSG and a GameAttachment; every other selection,
     * including other "niu" stickers, gets a StickerAttachment with code ROOM_CHARTLET_MSG.
     */
    override fun onStickerSelected(categoryName: String?, stickerName: String?) {
        var bean: GameBean? = null
        val message =
            if (categoryName.equals("niu") && (stickerName.equals("niu_001.png") || stickerName.equals("niu_002.png"))) {
                var attachment: GameAttachment? = null
                when (stickerName) {
                    "niu_001.png" -> {
                        // Math.random() lies in [0,1), so this yields 1 to 6; e.g. 0.73 * 6 =
                        // 4.38, truncated to 4, plus 1 gives "5".
                        val point = ((Math.random() * 6).toInt() + 1).toString()
                        bean = GameBean(2, point)
                        attachment = GameAttachment(2, point)
                    }
                    "niu_002.png" -> {
                        // Same scheme over three values, yielding "1" to "3".
                        val variety = ((Math.random() * 3).toInt() + 1).toString()
                        bean = GameBean(1, variety)
                        attachment = GameAttachment(1, variety)
                    }
                }

                ChatRoomMessageBuilder.createChatRoomCustomMessage(roomId, attachment)
                    .apply {
                        remoteExtension = mapOf("code" to "ROOM_SYSTEM_GAME_MSG")
                    }
            } else {
                val attachment = StickerAttachment(categoryName, stickerName)
                ChatRoomMessageBuilder.createChatRoomCustomMessage(roomId, attachment)
                    .apply {
                        remoteExtension = mapOf("code" to "ROOM_CHARTLET_MSG")
                    }
            }
        // The callback only logs; the listener below is notified and the dialog dismissed at once,
        // without waiting for the send result.
        NIMClient.getService(ChatRoomService::class.java).sendMessage(message, false)
            .setCallback(object : RequestCallback<Void> {
                override fun onSuccess(param: Void?) {
                    log("-----------onSuccess-->$param")
                }

                override fun onFailed(code: Int) {
                    log("-----------onFailed-->$code")
                }

                override fun onException(exception: Throwable?) {
                    log("-----------onException-->$exception")
                }
            })
        // bean is set only on the game branch, so it decides which listener method receives the
        // selection.
        if (bean == null) {
            listener?.onSendSticker(StickerBean(categoryName, stickerName))
        } else {
            listener?.onSendGame(bean)
        }
        dismissAllowingStateLoss()
    }

    override fun onEmojiSelected(key: String?) {

    }

    /**
     * Registered with gifView as its category-change callback; a report of the index already
     * stored is ignored.
     */
    override fun onCategoryChanged(index: Int) {
        if (categoryIndex == index) {
            return
        }
        categoryIndex = index
        updateTabButton(index)
    }

    /**
     * Updates the tab check states first, then shows the pager for that category.
     */
    private fun onEmoticonBtnChecked(index: Int) {
        updateTabButton(index)
        showEmotPager(index)
    }

    interface AudioRoomStickerListener {
        fun onSendSticker(stickerBean: StickerBean)
        fun onSendGame(gameBean: GameBean)
    }

    override fun layoutId(): Int {
        return R.layout.dialog_audio_room_sticker
    }
}
