/*
 * Shows a dialog-style activity where the user types text or picks an emoji or sticker, then sends
 * it to the chat room named by the "id" extra. The input can be prefilled from the "data" extra.
 * Each send goes through the chat-room service with only logging callbacks. The activity then
 * returns RESULT_OK with "type" 0 for text ("msg"), 1 for a sticker ("sticker") or 2 for a game
 * result ("game"), and finishes. A global layout listener measures the soft keyboard so the emoji
 * panel can take the keyboard's height, and a broadcast can close the dialog from outside.
 */
package com.gartemex.siyu.ui.im.dialog

import android.app.Activity
import android.content.Intent
import android.graphics.Point
import android.graphics.Rect
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView

import cn.kt.baselib.activity.DialogActivity
import cn.kt.baselib.utils.log

import com.gartemex.siyu.R
import com.gartemex.siyu.ui.im.session.extension.GameAttachment
import com.gartemex.siyu.ui.im.session.extension.GameBean
import com.gartemex.siyu.ui.im.session.extension.StickerAttachment
import com.gartemex.siyu.ui.im.session.extension.StickerBean
import com.gartemex.siyu.util.getLoginUserInfo
import com.gartemex.siyu.util.hideSoftWindow
import com.gartemex.siyu.util.obBroadcast
import com.netease.nim.uikit.business.session.emoji.EmoticonPickerView
import com.netease.nim.uikit.business.session.emoji.IEmoticonSelectedListener
import com.netease.nim.uikit.business.session.emoji.MoonUtil
import com.netease.nim.uikit.business.session.emoji.StickerManager
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder
import com.netease.nimlib.sdk.chatroom.ChatRoomService
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage

import splitties.toast.toast

class AudioRoomInputMessageDialog : DialogActivity(), IEmoticonSelectedListener {

    /**
     * Last keyboard height applied to the emoji panel; it stays 0 until the first nonzero
     * measurement and is compared so the panel is not laid out again on every layout pass.
     */
    private var mKeyHeight: Int = 0

    /**
     * Prefill text; an empty string when the extra is absent, so nothing is set.
     */
    private val message by lazy {
        intent.getStringExtra("data") ?: ""
    }

    /**
     * Room id, null when the extra is missing; passed unchanged to every message builder.
     */
    private val roomId by lazy {
        intent.getStringExtra("id")
    }

    /**
     * Held in a field so the same listener instance can be removed in onDestroy.
     */
    private val onGlobalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        handleLayout()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_audio_room_input_message)
        StickerManager.showType = 1000
        // Lets other code close this input by broadcast, hiding the keyboard before finishing.
        obBroadcast("com.gartemex.siyu.action.close.room.input") { _, _ ->
            findViewById<EditText>(R.id.etContent).hideSoftWindow()
            finish()
        }
        if (!message.isNullOrEmpty()) {
            findViewById<EditText>(R.id.etContent).setText(message)
        }
        // Finishes without calling setResult, so the caller receives the default cancelled result.
        findViewById<View>(R.id.touch_outside).setOnClickListener {
            finish()
        }
        // Only hides the keyboard, which uncovers the emoji picker sized to the keyboard's height.
        findViewById<TextView>(R.id.tvEmoji).setOnClickListener {
            findViewById<EditText>(R.id.etContent).hideSoftWindow()
        }
        findViewById<TextView>(R.id.tvSure).setOnClickListener {
            // Trimmed before the check, so input that is only whitespace shows the toast and keeps
            // the dialog open.
            var message = findViewById<EditText>(R.id.etContent).text.toString().trim()
            if (message.isNullOrEmpty()) {
                toast("请输入消息内容")
                return@setOnClickListener
            }
            val chatRoomMessage = ChatRoomMessageBuilder.createChatRoomTextMessage(roomId, message)
            getLoginUserInfo()
            // The send is asynchronous; the result intent is built and the activity finishes
            // straight away, without waiting for these callbacks.
            NIMClient.getService(ChatRoomService::class.java).sendMessage(chatRoomMessage, false)
                .setCallback(object : RequestCallback<Void> {
                    override fun onSuccess(p0: Void?) {
                        log("-----------onSuccess-->$p0")
                    }

                    override fun onFailed(p0: Int) {
                        log("-----------onFailed-->$p0")
                    }

                    override fun onException(p0: Throwable?) {
                        log("-----------onException-->$p0")
                    }
                })
            val intent = Intent()
            intent.putExtra("msg", message)
            intent.putExtra("type", 0)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
        findViewById<EditText>(R.id.etContent).addTextChangedListener(object : TextWatcher {
            // Fields filled in onTextChanged and read in afterTextChanged so replaceEmoticons only
            // processes the changed range; pasting 5 characters at offset 3 gives start 3 and
            // count 5.
            var start = 0
            var count = 0
            override fun afterTextChanged(s: Editable?) {
                MoonUtil.replaceEmoticons(findViewById<EditText>(R.id.etContent).context, s, start, count)
                // Enables send for any non-empty text; the click handler still rejects
                // whitespace-only input.
                findViewById<TextView>(R.id.tvSure).isEnabled = !s.isNullOrEmpty()
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                this.start = start
                this.count = count
            }

        })
        // Triggers handleLayout on every layout pass of the window, including when the keyboard
        // opens or closes.
        window.decorView.viewTreeObserver?.addOnGlobalLayoutListener(onGlobalLayoutListener)
        findViewById<EmoticonPickerView>(R.id.emoticon_picker_view).setWithSticker(true)
        // Shows the picker at once with this activity as the listener for emoji and sticker
        // callbacks.
        findViewById<EmoticonPickerView>(R.id.emoticon_picker_view).show(this)
        findViewById<EditText>(R.id.etContent).requestFocus()
    }

    override fun onDestroy() {
        // Hides the keyboard before teardown; the layout listener is removed afterwards.
        findViewById<EditText>(R.id.etContent).hideSoftWindow()
        super.onDestroy()
        window.decorView.viewTreeObserver?.removeOnGlobalLayoutListener(onGlobalLayoutListener)
    }

    // Sizes the emoji panel to the soft keyboard height once the keyboard is shown.
    private fun handleLayout() {
        val point = Point()
        windowManager.defaultDisplay.getSize(point)
        val rect = Rect()
        window.decorView.getWindowVisibleDisplayFrame(rect)
        // A 2000 px display with a visible frame ending at 1200 gives 800. When the keyboard is
        // hidden the value is 0 and is skipped, so the panel keeps its last height.
        val keyHeight = point.y - rect.bottom
        if (keyHeight != 0 && keyHeight != mKeyHeight) {
            mKeyHeight = keyHeight
            val params = findViewById<FrameLayout>(R.id.llEmoji).layoutParams
            params.height = keyHeight
            findViewById<FrameLayout>(R.id.llEmoji).requestLayout()
        }
    }

    override fun onEmojiSelected(key: String?) {
        // The picker's delete key is turned into a backspace key event, so the EditText deletes
        // exactly as it would for a hardware key.
        if (key == "/DEL") {
            findViewById<EditText>(R.id.etContent).dispatchKeyEvent(
                KeyEvent(
                    KeyEvent.ACTION_DOWN,
                    KeyEvent.KEYCODE_DEL
                )
            )
        } else {
            var start = findViewById<EditText>(R.id.etContent).selectionStart
            var end = findViewById<EditText>(R.id.etContent).selectionEnd
            // selectionStart and selectionEnd are -1 when the field has no selection; clamping
            // both to 0 inserts at the start. Otherwise the selected range is replaced by the
            // emoji text.
            if (start < 0) {
                start = 0
            }
            if (end < 0) {
                end = 0
            }
            findViewById<EditText>(R.id.etContent).text.replace(start, end, key)
        }
    }

    override fun onStickerSelected(categoryName: String?, stickerName: String?) {
        // Assigned exactly once in each when branch.
        val message: ChatRoomMessage
        var gameMessage: GameBean? = null
        when {
            // Game stickers are sent as a game message with a random result.
            categoryName == "niu" && (stickerName == "niu_001.png" || stickerName == "niu_002.png") -> {
                val gameAttachment = when (stickerName) {
                    "niu_001.png" -> {
                        // Math.random() is in [0, 1), so times 6 and truncated gives 0..5; plus 1
                        // gives a result from 1 to 6 for game type 2.
                        val result = ((Math.random() * 6).toInt() + 1).toString()
                        gameMessage = GameBean(2, result)
                        GameAttachment(2, result)
                    }
                    "niu_002.png" -> {
                        // Same scheme with 3, giving 1..3 for game type 1.
                        val result = ((Math.random() * 3).toInt() + 1).toString()
                        gameMessage = GameBean(1, result)
                        GameAttachment(1, result)
                    }
                    else -> null
                }
                message = ChatRoomMessageBuilder.createChatRoomCustomMessage(
                    roomId,
                    gameAttachment
                )
                // The remote extension code marks this custom message as a game message rather
                // than a sticker.
                message.remoteExtension = mapOf("code" to "ROOM_SYSTEM_GAME_MSG")
            }
            else -> {
                val stickerAttachment = StickerAttachment(categoryName, stickerName)
                message = ChatRoomMessageBuilder.createChatRoomCustomMessage(
                    roomId,
                    stickerAttachment
                )
                // Sticker messages carry a different extension code from game messages.
                message.remoteExtension = mapOf("code" to "ROOM_CHARTLET_MSG")
            }
        }
        NIMClient.getService(ChatRoomService::class.java).sendMessage(message, false).setCallback(object : RequestCallback<Void> {
            override fun onSuccess(p0: Void?) {
                log("-----------onSuccess-->$p0")
            }

            override fun onFailed(p0: Int) {
                log("-----------onFailed-->$p0")
            }

            override fun onException(p0: Throwable?) {
                log("-----------onException-->$p0")
            }
        })
        val intent = Intent()
        // gameMessage stays null only in the sticker branch; that selects type 1 with the sticker
        // extra, and otherwise type 2 with the game extra.
        if (gameMessage == null) {
            intent.putExtra("sticker", StickerBean(categoryName, stickerName))
            intent.putExtra("type", 1)
        } else {
            intent.putExtra("game", gameMessage)
            intent.putExtra("type", 2)
        }
        setResult(Activity.RESULT_OK, intent)
        finish()
    }
}
