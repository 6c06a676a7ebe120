/*
 * Shows a bottom sheet with another user's card in an audio room. It loads the card from the
 * server and lets the viewer follow, mention, reward, message, report or force that user onto the
 * mic. onViewCreated wires every click handler and then calls getUserInfo. UserInfoSubscriber
 * fills the views, the skill list and userBean. Until userBean is set, every handler that checks
 * it does nothing. Follow, unfollow and mic requests go to their own subscribers, which update
 * this dialog's views. The dialog passes itself to them both as the RequestHelper and as the
 * target.
 */
package com.gartemex.siyu.ui.im.dialog

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.kt.baselib.fragment.BaseDialogFragment
import cn.kt.baselib.utils.defaultScheduler
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.gartemex.siyu.R
import com.gartemex.siyu.bean.UserBean
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.ReportType
import com.gartemex.siyu.net.StateBoolean
import com.gartemex.siyu.ui.im.audio.adapter.UserPageSkillAdapter
import com.gartemex.siyu.ui.im.session.SessionHelper
import com.gartemex.siyu.ui.main.GodSkillIntroActivity
import com.gartemex.siyu.ui.main.ReportActivity
import com.gartemex.siyu.ui.main.UserInfoActivity
import com.gartemex.siyu.ui.mine.bean.SkillBean
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.startActivityForResult
import com.facebook.drawee.view.SimpleDraweeView

/**
 * rooid and inBoxNum are sent with the card and mic requests. The dialog reports reward and
 * mention taps through dialogListener with a string map.
 */
class AudioRoomUserPageDialog(
        var rooid: String = "",
        var skillId: String = "",
        var inBoxNum: String = "") : BaseDialogFragment<Map<String, String>>() {

    /**
     * Target user id, read from the "id" argument, or empty when there are no arguments. It is
     * sent as targetId, passed to the skill intro page, and compared with loginUser() to detect
     * the viewer's own card.
     */
    internal val uid by lazy { arguments?.getString("id") ?: "" }

    /**
     * Set by UserInfoSubscriber and stays null until the card loads, so the click handlers check
     * it first.
     */
    internal var userBean: UserBean? = null

    /**
     * The adapter is built over this same list, so it must be changed in place (UserInfoSubscriber
     * clears and refills it), never reassigned.
     */
    internal val mSkillArray = ArrayList<SkillBean>()
    val skillAdapter by lazy { UserPageSkillAdapter(mSkillArray) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style must be set in onCreate, before the DialogFragment builds its dialog, or it
        // has no effect.
        setStyle(STYLE_NO_FRAME, R.style.FadeDialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The window exists only once the dialog is created, so full width, bottom gravity and
        // outside-tap dismissal are applied here.
        this.dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        this.dialog?.window?.setGravity(Gravity.BOTTOM)
        this.dialog?.setCanceledOnTouchOutside(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.dialog_audio_room_user_page, container, false)

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (requireView().findViewById(R.id.recyclerSkill) as RecyclerView).run {
            layoutManager = LinearLayoutManager(activity!!, RecyclerView.HORIZONTAL, false)
            adapter = this@AudioRoomUserPageDialog.skillAdapter
            // The list position maps straight into mSkillArray because the adapter shows that
            // list. A null skillId is sent as an empty string.
            skillAdapter.setOnItemClickListener(object : OnItemClickListener {
                override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                    val item = mSkillArray[position]
                    startActivityForResult<GodSkillIntroActivity>(4, params = *arrayOf("uid" to uid, "skillId" to (item.skillId
                            ?: ""), "imCode" to userBean?.imCode.toString()))
                }
            })
        }
        // A safe call is used here, so the handler is only attached if the layout has this view.
        // The request uses the constructor's room id and inBoxNum.
        view.findViewById<TextView>(R.id.hold_the_wheat)?.setOnClickListener {
            holdTheWheat(rooid, uid, inBoxNum)
        }

        requireView().findViewById<TextView>(R.id.tvIndicate).text = "@TA"
        requireView().findViewById<TextView>(R.id.tvReward).setOnClickListener {
            val user = userBean
            if (user != null) {
                // Code 0 means reward. The avatar URL comes from the avatar view's tag, which
                // UserInfoSubscriber sets, and the nickname comes from the shown text.
                val frag = dialogListener
                frag?.onClick(0, mapOf("avatar" to requireView().findViewById<SimpleDraweeView>(R.id.avatar).tag.toString(),
                        "nike" to requireView().findViewById<TextView>(R.id.tvNick).text.toString()))
                dismissAllowingStateLoss()
            }
        }
        // Chooses unfollow or follow from the current followersState. Each subscriber flips that
        // flag on success, so repeated taps alternate.
        requireView().findViewById<TextView>(R.id.tvAttention).setOnClickListener {
            val user = userBean
            if (user != null) {
                if (user.followersState == StateBoolean.YES) {
                    cancelAttentionUser(user)
                } else {
                    attentionUser(user)
                }
            }
        }
        requireView().findViewById<TextView>(R.id.tvIndicate).setOnClickListener {
            val user = userBean
            if (user != null) {
                // Code 1 means mention and carries only the nickname. The dialog closes after the
                // listener is told.
                val frag = dialogListener
                frag?.onClick(1, mapOf("nike" to requireView().findViewById<TextView>(R.id.tvNick).text.toString()))
                dismissAllowingStateLoss()
            }
        }
        requireView().findViewById<TextView>(R.id.tvMessage).setOnClickListener {
            val user = userBean
            if (user != null) {
                // Closes the card first, then opens the one-to-one chat with the user's IM account
                // and the P2P session customization.
                dismissAllowingStateLoss()
                startActivityForResult<AudioRoomChatActivity>(999, params = *arrayOf("account" to user.imCode,
                        "customization" to SessionHelper.getP2pCustomization()))
            }
        }
        requireView().findViewById<ImageView>(R.id.ivReport).setOnClickListener {
            val user = userBean
            if (user != null) {
                // Opens the report page for this user with the USER report type, using request
                // code 6.
                startActivityForResult<ReportActivity>(6, params = *arrayOf("id" to user.userId, "type" to ReportType.USER))
            }
        }
        requireView().findViewById<SimpleDraweeView>(R.id.avatar).setOnClickListener {
            val user = userBean
            if (user != null) {
                // Tapping the avatar opens the full profile page for this user, using request code
                // 1.
                startActivityForResult<UserInfoActivity>(1, params = *arrayOf("id" to user.userId))
            }
        }
        // Runs after all handlers are attached, so the reply can fill views that are already
        // wired.
        getUserInfo()
    }

    /**
     * 获取用户信息
     */
    private fun getUserInfo() = Api.get().post("chat/userCard/info", mapOf("userId" to loginUser(), "targetId" to uid, "roomId" to rooid)).defaultScheduler()
            .subscribe(UserInfoSubscriber(true, this@AudioRoomUserPageDialog, null, this@AudioRoomUserPageDialog))

    /**
     * 关注
     */
    private fun attentionUser(user: UserBean) {
        // The progress display is shown before the request. AttentionUserSubscriber updates the
        // shared user and the button when it succeeds.
        showPD()
        Api.followUser(user.userId ?: "").defaultScheduler().subscribe(AttentionUserSubscriber(true, this, null, this, user))
    }

    /**
     * 取消关注
     */
    private fun cancelAttentionUser(user: UserBean) {
        showPD()
        // Mirrors attentionUser, but sends the cancel request to CancelAttentionUserSubscriber,
        // which resets the flag and the button.
        Api.cancelFollowUser(user.userId ?: "").defaultScheduler().subscribe(CancelAttentionUserSubscriber(true, this, null, this, user))
    }

    /**
     * 强制抱麦
     */
    private fun holdTheWheat(roomid: String, userid: String, inBoxNum: String) {
        // HoldTheWheatSubscriber closes the dialog on both success and error.
        showPD()
        Api.forciblyHugTheWheat(roomid, userid, inBoxNum).defaultScheduler().subscribe(HoldTheWheatSubscriber(true,
                this@AudioRoomUserPageDialog, null, this))
    }
}
