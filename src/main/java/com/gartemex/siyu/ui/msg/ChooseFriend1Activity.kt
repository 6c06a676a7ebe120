/*
 * Lists the logged-in user's follow relations one page at a time and acts on the tapped user. The
 * "type" extra sets the action: 1 sends a dynamic card, 2 sends a room invitation, 3 sends a user
 * business card, and any other value returns the user as the activity result. mUsers backs the
 * adapter, and getData appends each loaded page to it. The page counter is raised before a
 * load-more request and lowered again when that request fails. Each share asks for confirmation,
 * sends a custom P2P message through the NIM message service, sets RESULT_OK and finishes.
 */
package com.gartemex.siyu.ui.msg

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager

import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.net.RequestHelper
import cn.kt.baselib.utils.defaultScheduler

import com.gartemex.siyu.R
import com.gartemex.siyu.bean.UserBean
import com.gartemex.siyu.dialog.ConfirmDialog
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.DynamicType
import com.gartemex.siyu.net.RelationType
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.ui.im.model.RoomInfo
import com.gartemex.siyu.ui.im.session.extension.AudioRoomAttachment
import com.gartemex.siyu.ui.im.session.extension.BusinessCardAttachment
import com.gartemex.siyu.ui.im.session.extension.DynamicAttachment
import com.gartemex.siyu.ui.main.bean.DynamicBean
import com.gartemex.siyu.ui.msg.adapter.UserListAdapter
import com.gartemex.siyu.ui.msg.bean.FollowsFansResponse
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.showConfirmDialog
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import kotlinx.android.synthetic.main.activity_choose_friend1.*

class ChooseFriend1Activity : TitleActivity() {

    // 1 and 2 go through shareToUser, where 2 means a room. 3 shares a user card. Other values
    // return the chosen user.
    private val type by lazy { intent.getIntExtra("type", 0) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_friend1)
        setTitle("选择好友")
        mRecyclerView.setHasFixedSize(true)
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mRecyclerView.adapter = mAdapter
        mAdapter.loadMoreModule.setOnLoadMoreListener {
            page++
            getData()
        }
        mAdapter.setOnItemClickListener { _, _, position ->
            val user = mUsers[position]
            when (type) {
                1, 2 -> {
                    shareToUser(user)
                }
                3 -> {
                    shareUser(user)
                }
                else -> {
                    onChooseUser(user)
                }
            }
        }
        getData()
    }

    private fun getData() {
        val userBean = loginUser(this)
        Api.getRelationList(userBean, RelationType.FOLLOW_STATE, pageNo = page)
            .defaultScheduler()
            .subscribe(object : RespSubscriber<FollowsFansResponse>(this as RequestHelper, null) {
                override fun showToast(): Boolean = true

                // Only later pages roll back. For example, if page 3 fails, page returns to 2, and
                // the next load-more asks for page 3 again. A first-page failure leaves page at 1.
                override fun onError(code: Int, msg: String?) {
                    super.onError(code, msg)
                    if (page > 1) {
                        page--
                        mAdapter.loadMoreModule.loadMoreFail()
                    }
                }

                override fun onSuccess(data: FollowsFansResponse?, msg: String?) {
                    when {
                        // A null or empty page ends load-more and appends nothing.
                        data?.relationData.isNullOrEmpty() -> {
                            mAdapter.loadMoreModule.loadMoreEnd()
                        }
                        else -> {
                            mUsers.addAll(data?.relationData!!)
                            mAdapter.loadMoreModule.loadMoreComplete()
                        }
                    }
                    // Runs in both branches, so an empty final page still refreshes the list.
                    mAdapter.notifyDataSetChanged()
                }
            })
    }

    // The adapter holds this same list instance, so appended items appear only after a notify
    // call.
    val mUsers = arrayListOf<UserBean>()

    val mAdapter: UserListAdapter by lazy { UserListAdapter(mUsers) }

    private var page = 1

    private fun onChooseUser(user: UserBean) {
        setResult(
            Activity.RESULT_OK, Intent().apply {
                // The caller reads the chosen UserBean from the "user" extra.
                putExtra("user", user)
            })
        finish()
    }

    private fun shareUser(user: UserBean) {
        // For type 3 the "data" extra must be a UserBean, or the cast throws.
        val data = intent.getSerializableExtra("data") as UserBean
        // Only which == 1 sends and finishes. Any other choice closes the dialog and leaves the
        // list open.
        showConfirmDialog("确认分享给${user.nickName}吗？", "发送") { which, _ ->
            if (which == 1) {
                val card = BusinessCardAttachment(data)
                val msg = MessageBuilder.createCustomMessage(
                    user.imCode, SessionTypeEnum.P2P, card
                )
                NIMClient.getService(MsgService::class.java).sendMessage(msg, false)
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }

    private fun shareToUser(user: UserBean) {
        // Without a "data" extra, tapping a user does nothing.
        if (!intent.hasExtra("data")) {
            return
        }
        ConfirmDialog().apply {
            arguments = bundleOf(
                "msg" to "确认分享给${user.nickName}吗?", "hideTitle" to true
            )
            setDialogListener { which, _ ->
                if (which == 1) {
                    if (type == 2) {
                        // 房间
                        shareRoom(user)
                    } else {
                        createShareMsg(user)
                    }
                    // Runs after either send, so the caller gets RESULT_OK with no extras.
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
            show(supportFragmentManager, "confirm")
        }
    }

    private fun createShareMsg(user: UserBean) {
        val data = intent.getSerializableExtra("data") as DynamicBean
        // The thumbnail is the first resource's URL for image dynamics and the cover URL for
        // videos. Other types get an empty string.
        val url = if (data.isImage) {
            data.firstResource?.resourcesUrl.orEmpty()
        } else if (data.type == DynamicType.VIDEO) {
            data.firstResource?.coverUrl.orEmpty()
        } else {
            ""
        }
        val card = DynamicAttachment(
            data.id, url, data.content, data.type.value
        )
        val msg = MessageBuilder.createCustomMessage(
            user.imCode, SessionTypeEnum.P2P, card
        )
        NIMClient.getService(MsgService::class.java).sendMessage(msg, false)
    }

    private fun shareRoom(user: UserBean) {
        // For type 2 the "data" extra must be a RoomInfo, or the cast throws.
        val data = intent.getSerializableExtra("data") as RoomInfo
        val roomId = data.showId.orEmpty()
        val url = data.listImgUrl.orEmpty()
        // A missing show id or list image becomes an empty string. The invitation text embeds the
        // room's name.
        val attachment = AudioRoomAttachment(
            roomId, data.type.name, url, "我正在${data.name}聊天室,一起来玩～"
        )
        val message = MessageBuilder.createCustomMessage(
            user.imCode, SessionTypeEnum.P2P, attachment
        )
        NIMClient.getService(MsgService::class.java).sendMessage(message, false)
    }
}
