/*
 * Presents a bottom sheet for sharing the profile passed in the "data" argument. The user can
 * forward it to a chosen friend or send it to WeChat or QQ targets through mobShare. When the
 * "type" argument is 1 and the profile is not the viewer's own, the user can also report it. Both
 * arguments are read lazily, so they must be set before the view is built. The friend picker is
 * launched for a result, and onActivityResult closes the sheet once that picker succeeds.
 */
package com.gartemex.siyu.ui.main.dialog

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView

import cn.kt.baselib.fragment.BaseDialogFragment
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.visible
import cn.sharesdk.tencent.qq.QQ
import cn.sharesdk.tencent.qzone.QZone
import cn.sharesdk.wechat.favorite.WechatFavorite
import cn.sharesdk.wechat.friends.Wechat

import com.gartemex.siyu.R
import com.gartemex.siyu.bean.UserBean
import com.gartemex.siyu.net.ReportType
import com.gartemex.siyu.ui.main.ReportActivity
import com.gartemex.siyu.ui.msg.ChooseFriendActivity
import com.gartemex.siyu.util.ShareType
import com.gartemex.siyu.util.fillIntentArguments
import com.gartemex.siyu.util.getUserId
import com.gartemex.siyu.util.mobShare

class UserShareDialog : BaseDialogFragment<String>() {

    /**
     * The cast is non-null, so a missing or wrong-typed "data" argument throws on first access,
     * which happens in onViewCreated.
     */
    private val mUser by lazy { arguments?.getSerializable("data") as UserBean }
    /**
     * Null only when the fragment has no arguments at all; an absent key yields 0, which selects
     * the default row set.
     */
    private val type by lazy { arguments?.getInt("type", 0) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.FadeDialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // type 1 shows the extra report row, so the sheet is taller
        val height =
                ((if (type != null && type == 1) 300 else 214) * context!!.resources.displayMetrics.density).toInt()
        // Full screen width with the computed height, pinned to the bottom edge; tapping outside
        // the sheet closes it.
        dialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, height)

        dialog?.window?.setGravity(Gravity.BOTTOM)
        dialog?.setCanceledOnTouchOutside(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_user_share, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Hides the report row for the viewer's own profile even when type is 1, by comparing
        // against the id from getUserId.
        if (type != null && type == 1 && mUser.userId != getUserId(this)) {
            visible(requireView().findViewById<LinearLayout>(R.id.ll2))
        } else {
            gone(requireView().findViewById<LinearLayout>(R.id.ll2))
        }

        // Request code 0 ties this launch to the check in onActivityResult; type 3 and the profile
        // are passed as intent extras.
        requireView().findViewById<TextView>(R.id.tvFriends).setOnClickListener {
            val intent = Intent(context, ChooseFriendActivity::class.java)
            fillIntentArguments(intent, arrayOf<Pair<String, Any?>>("type" to 3, "data" to mUser))
            startActivityForResult(intent, 0)
        }

        requireView().findViewById<TextView>(R.id.tvWeChat).setOnClickListener {
            share(Wechat.NAME)
        }

        requireView().findViewById<TextView>(R.id.tvWxCircle).setOnClickListener {
            share(WechatFavorite.NAME)
        }

        requireView().findViewById<TextView>(R.id.tvQQ).setOnClickListener {
            share(QQ.NAME)
        }

        requireView().findViewById<TextView>(R.id.tvQQZone).setOnClickListener {
            share(QZone.NAME)
        }

        requireView().findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            dismiss()
        }

        requireView().findViewById<TextView>(R.id.tvReport).setOnClickListener {
            val intent = Intent(context, ReportActivity::class.java)
            // The report screen receives the profile's user id and ReportType.USER, and the sheet
            // is closed right after the screen starts.
            fillIntentArguments(intent, arrayOf<Pair<String, Any?>>("id" to mUser.userId, "type" to ReportType.USER))
            startActivity(intent)
            dismissAllowingStateLoss()
        }

    }

    /**
     * Shares the profile to the named platform and does nothing if the fragment has no activity. A
     * null user id or avatar becomes an empty string, and the invitation text is the nickname
     * followed by a fixed suffix.
     */
    private fun share(platform: String) {
        activity?.let {
            mobShare(
                    it, platform,
                    ShareType.USER_INFO,
                    mUser.userId ?: "",
                    mUser.avatar ?: "",
                    mUser.nickName + "邀请你一起玩儿游戏~",
                    ""
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful return from the friend picker closes the sheet; cancelling leaves it
        // open for another choice.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            dismissAllowingStateLoss()
        }
    }

}
