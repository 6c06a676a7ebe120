/*
 * Bottom dialog for sharing an audio room, read from the "data" argument as a RoomInfo. Tapping a
 * platform button passes the room's showId, list image and name to mobShare for the matching
 * ShareSDK platform. The in-app share button instead opens ChooseFriendActivity for a result, and
 * a RESULT_OK from it is reported to dialogListener before the dialog closes. The "data" argument
 * must be set before any share button is tapped, since mRoom is cast on first use.
 */
package com.gartemex.siyu.ui.im.dialog

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import cn.kt.baselib.fragment.BaseDialogFragment
import cn.sharesdk.tencent.qq.QQ
import cn.sharesdk.tencent.qzone.QZone
import cn.sharesdk.wechat.favorite.WechatFavorite
import cn.sharesdk.wechat.friends.Wechat
import com.gartemex.siyu.R
import com.gartemex.siyu.ui.im.model.RoomInfo
import com.gartemex.siyu.ui.msg.ChooseFriendActivity
import com.gartemex.siyu.util.ShareType
import com.gartemex.siyu.util.fillIntentArguments
import com.gartemex.siyu.util.mobShare
import kotlinx.android.synthetic.main.dialog_audio_room_share.view.*

class AudioRoomShareDialog : BaseDialogFragment<String>() {

    // Resolved on first access; a missing argument makes the cast throw rather than yield null.
    private val mRoom: RoomInfo by lazy {
        arguments?.getSerializable("data") as RoomInfo
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.FadeDialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.window?.let {
            // Full width and a fixed height of 210 dp converted to pixels, e.g. 630 px at density
            // 3.0; with no context the height falls back to WRAP_CONTENT.
            it.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                context?.let { context ->
                    (210.times(context.resources.displayMetrics.density).toInt())
                } ?: ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
        dialog?.window?.setGravity(Gravity.BOTTOM)
        dialog?.setCanceledOnTouchOutside(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_audio_room_share, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().tvCancel.setOnClickListener { dismissAllowingStateLoss() }
        requireView().tvShare.setOnClickListener {
            // The room goes as "data" together with "type" 2, both handed to fillIntentArguments
            // for the ChooseFriendActivity intent.
            val pairs = arrayOf("type" to 2, "data" to mRoom)
            val intent = Intent(context, ChooseFriendActivity::class.java)
            fillIntentArguments(intent, pairs)
            startActivityForResult(intent, 0)
        }
        requireView().tvWeChat.setOnClickListener {
            share(Wechat.NAME)
        }
        requireView().tvWxCircle.setOnClickListener {
            share(WechatFavorite.NAME)
        }
        requireView().tvQQ.setOnClickListener {
            share(QQ.NAME)
        }
        requireView().tvQQZone.setOnClickListener {
            share(QZone.NAME)
        }
        requireView().tvCancel.setOnClickListener { dismiss() }
    }

    // Does nothing once the fragment has no activity.
    private fun share(type: String) {
        activity?.let {
            mobShare(
                it,
                type,
                ShareType.CHAT_ROOM,
                mRoom.showId,
                mRoom.listImgUrl,
                "我在${mRoom.name},一起来玩吧~",
                "来思遇陪练和我一起互动吧!"
            )
        }
    }

    // Any request code is accepted; only RESULT_OK fires the callback (with 1 and an empty string)
    // and closes the dialog, so a cancelled friend picker leaves the dialog open.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            dialogListener?.onClick(1, "")
            dismissAllowingStateLoss()
        }
    }
}
