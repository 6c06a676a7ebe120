/*
 * Lets the user pick a recent conversation partner and sends them a custom peer-to-peer NIM
 * message: a business card, a shared dynamic post or an audio room invite. Which one depends on
 * the "type" extra, and the "data" extra supplies the content. Recent contacts load asynchronously
 * into mUsers, which backs the adapter, and a tap routes by type. tvChoose instead opens
 * ChooseFriend1Activity with the same extras. An OK result from there closes this screen with OK
 * too.
 */
package com.gartemex.siyu.ui.msg

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import cn.kt.baselib.activity.TitleActivity
import com.gartemex.siyu.R
import com.gartemex.siyu.bean.UserBean
import com.gartemex.siyu.dialog.ConfirmDialog
import com.gartemex.siyu.net.DynamicType
import com.gartemex.siyu.ui.im.model.RoomInfo
import com.gartemex.siyu.ui.im.session.extension.AudioRoomAttachment
import com.gartemex.siyu.ui.im.session.extension.BusinessCardAttachment
import com.gartemex.siyu.ui.im.session.extension.DynamicAttachment
import com.gartemex.siyu.ui.main.bean.ConversationBean
import com.gartemex.siyu.ui.main.bean.DynamicBean
import com.gartemex.siyu.ui.msg.adapter.ChooseFriendAdapter
import com.gartemex.siyu.util.showConfirmDialog
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallbackWrapper
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.RecentContact
import kotlinx.android.synthetic.main.activity_choose_friend.*

class ChooseFriendActivity : TitleActivity() {
    // 1 shares a DynamicBean and 2 shares a RoomInfo. Any other value sends a UserBean business
    // card, including the default 0 when the extra is absent.
    private val type by lazy {
        intent.getIntExtra("type", 0)
    }
    // getData appends to this list and the click listener reads it by position, so it must stay in
    // step with the adapter's rows.
    private val mUsers = ArrayList<ConversationBean>()
    private val mAdapter by lazy {
        ChooseFriendAdapter(mUsers)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_friend)
        setTitle("选择好友")
        mRecyclerView.setHasFixedSize(true)
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mRecyclerView.adapter = mAdapter
        mAdapter.setOnItemClickListener { adapter, view, position ->
            val user = mUsers[position]
            if (type == 1 || type == 2) {
                shareToUser(user)
            } else
                onChooseUser(user)
        }
        tvChoose.setOnClickListener {
            // Inside apply, intent still resolves to this activity's own intent, so the second
            // picker receives the same type and data extras.
            startActivityForResult(Intent(this, ChooseFriend1Activity::class.java).apply {
                intent.extras?.let {
                    putExtras(it)
                }
            }, 0)
        }
        getData()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 0 matches only the tvChoose launch, and a successful pick there is passed
        // back to this screen's caller.
        if (resultCode == Activity.RESULT_OK && requestCode == 0) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    private fun getData() {
        NIMClient.getService(MsgService::class.java).queryRecentContacts()
            .setCallback(
                object : RequestCallbackWrapper<List<RecentContact>>() {
                    override fun onResult(code: Int, recents: List<RecentContact>?, e: Throwable?) {
                        // A null list adds nothing. A null entry still adds a bean, left
                        // unconverted.
                        recents?.forEach {
                            val bean = ConversationBean()
                            it?.let { it1 ->
                                bean.convertByRecentContact(it1)
                            }
                            mUsers.add(bean)
                        }
                        // Every row is refreshed once the callback has appended the whole batch.
                        mAdapter.notifyDataSetChanged()
                    }

                }
            )
    }

    private fun onChooseUser(user: ConversationBean) {
        // Requires "data" to hold a UserBean; the cast fails otherwise.
        val userBean = intent.getSerializableExtra("data") as UserBean
        showConfirmDialog(
            "确认分享给${user.fromNick}吗？",
            "发送"
        ) { i, _ ->
            // 1 = confirm button
            if (i == 1) {
                val attachment = BusinessCardAttachment(userBean)
                val message = MessageBuilder.createCustomMessage(
                    user.contactId,
                    SessionTypeEnum.P2P,
                    attachment
                )
                NIMClient.getService(MsgService::class.java).sendMessage(message, false)
                // The screen closes right after sendMessage without waiting for the send to
                // finish.
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }

    private fun shareToUser(user: ConversationBean) {
        // Without a "data" extra the tap does nothing and no dialog is shown.
        if (!intent.hasExtra("data")) return
        ConfirmDialog().apply {
            arguments = bundleOf("msg" to "确认分享给${user.fromNick}吗?", "hideTitle" to true)
            setDialogListener { which, _ ->
                // 1 = confirm button
                if (which == 1) {
                    // The type chosen here decides how "data" is cast: RoomInfo for 2, DynamicBean
                    // otherwise.
                    if (type == 2) {
                        shareRoom(user)
                    } else
                        createShareMsg(user)
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
        }.show(supportFragmentManager, "confirm")
    }

    private fun createShareMsg(user: ConversationBean) {
        val dynamicBean = intent.getSerializableExtra("data") as DynamicBean
        // For an image post the cover is the first resource's URL, and for a video it is that
        // resource's cover URL. Any other post type, or a missing resource, gives an empty string.
        val cover = if (dynamicBean.isImage) {
            dynamicBean.firstResource?.resourcesUrl ?: ""
        } else if (dynamicBean.type == DynamicType.VIDEO) {
            dynamicBean.firstResource?.coverUrl ?: ""
        } else {
            ""
        }
        // The post type is sent as its value field, not as the enum itself.
        val attachment = DynamicAttachment(dynamicBean.id, cover, dynamicBean.content, dynamicBean.type.value)
        val message = MessageBuilder.createCustomMessage(
            user.contactId,
            SessionTypeEnum.P2P,
            attachment
        )
        NIMClient.getService(MsgService::class.java).sendMessage(message, false)
    }

    private fun shareRoom(user: ConversationBean) {
        // Null showId or listImgUrl becomes an empty string before it goes into the attachment.
        // The invite text embeds the room name.
        val info = intent.getSerializableExtra("data") as RoomInfo
        val attachment = AudioRoomAttachment(
            info.showId ?: "",
            info.type.name,
            info.listImgUrl ?: "",
            "我正在${info.name}聊天室,一起来玩～"
        )
        val message = MessageBuilder.createCustomMessage(
            user.contactId,
            SessionTypeEnum.P2P,
            attachment
        )
        NIMClient.getService(MsgService::class.java).sendMessage(message, false)
    }
}
