/*
 * Receives batches of chat room messages from the NIM SDK and hands each one to BaseAudioActivity.
 * A message is dropped when the activity has no roomInfo, when its session type is set but is not
 * ChatRoom, or when its session id is not the current room id. Notification attachments are split
 * by type: member enter and exit, mute and unmute of the current account, mic queue changes, room
 * mute, and room info updates. All other messages go to customMessage or messageInComing depending
 * on msgType. Text for some events is collected in one buffer and logged once per batch.
 */
package com.gartemex.siyu.ui.im.audio

import android.text.TextUtils
import android.util.Log

import cn.kt.baselib.utils.invisible
import cn.kt.baselib.utils.log
import cn.kt.baselib.utils.visible

import com.gartemex.siyu.ui.im.DemoCache
import com.gartemex.siyu.ui.im.RoomMemberCache
import com.gartemex.siyu.ui.main.bean.UserOrnament
import com.netease.nimlib.sdk.InvocationFuture
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.chatroom.ChatRoomService
import com.netease.nimlib.sdk.chatroom.model.ChatRoomInfo
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage
import com.netease.nimlib.sdk.chatroom.model.ChatRoomNotificationAttachment
import com.netease.nimlib.sdk.chatroom.model.ChatRoomPartClearAttachment
import com.netease.nimlib.sdk.chatroom.model.ChatRoomQueueChangeAttachment
import com.netease.nimlib.sdk.chatroom.model.ChatRoomRoomMemberInAttachment
import com.netease.nimlib.sdk.chatroom.model.ChatRoomTempMuteAddAttachment
import com.netease.nimlib.sdk.chatroom.model.ChatRoomTempMuteRemoveAttachment
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.constant.NotificationType
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum

/**
 * 消息接收的类
 */

internal class MessageObserver(val mActivity: BaseAudioActivity): Observer<List<ChatRoomMessage>>, BaseAudioActivity.MessageObserver { override val audioActivity get() = mActivity
    /**
     * A null or empty batch, or a batch that arrives before roomInfo is set, is ignored as a
     * whole, so no message in it reaches the activity.
     */
    override fun onEvent(messages: List<ChatRoomMessage>?) {
        if (messages == null || messages.isEmpty() || mActivity.roomInfo == null) {
            return
        }
        // Only member enter, member exit, queue change and batch queue change add text here, so a
        // batch of plain chat messages logs nothing at the end.
        val sb = StringBuffer()
        // The label lets the room info branch skip to the next message from inside the when block.
        loop@ for (i in messages.indices) {
            val message = messages[i]
            // These logs run before the filters below, so messages for other sessions are logged
            // too.
            mActivity.log("-----http--messageObserver-0->" + message.attachment + "--content->" + message.content)
            mActivity.log("-----http--messageObserver-1->" + message.chatRoomMessageExtension)
            mActivity.log("-----http--messageObserver-2->" + message.remoteExtension)
            // A null sessionType passes this check; only a type that is set and is not ChatRoom is
            // skipped.
            if (message.sessionType != null && message.sessionType != SessionTypeEnum.ChatRoom) {
                continue
            }
            // TextUtils.equals compares by content and treats two nulls as equal, so a message
            // with no session id passes when the room id is also null.
            if (!TextUtils.equals(message.sessionId, mActivity.roomInfo?.roomId)) {
                continue
            }

            if (message.attachment is ChatRoomNotificationAttachment) {
                val chatRoomNotificationAttachment: ChatRoomNotificationAttachment = message.attachment as ChatRoomNotificationAttachment
                when (chatRoomNotificationAttachment.type) {
                    NotificationType.ChatRoomMemberIn -> {
                        // The cast throws ClassCastException if a member-in notification carries
                        // any other attachment class.
                        val memberInAttachment: ChatRoomRoomMemberInAttachment = message.attachment as ChatRoomRoomMemberInAttachment
                        sb.append("成员进入聊天室：nick =  ").append(memberInAttachment.operatorNick).append(", account = ").append(memberInAttachment.operator)
                        Log.e("zzz", "zzzzzz  " + message.chatRoomMessageExtension?.senderExtension)
                        mActivity.log("-------memberIn--senderExtension--->" + message.chatRoomMessageExtension?.senderExtension)
                        if (message.chatRoomMessageExtension != null) {
                            val senderExtension: Map<String, Any>? = message.chatRoomMessageExtension.senderExtension
                            if(senderExtension != null){
                                // A missing key becomes an empty text, so a missing or empty URL
                                // skips the effect.
                                val decorateEffectUrl = senderExtension["decorateEffectUrl"]?.toString().orEmpty()
                                // Unlike the effect URL, a missing avatar, nickName or
                                // effectDescribe becomes the text "null", because toString on a
                                // null value gives that text.
                                val avatar = senderExtension["avatar"].toString()
                                val nickName = senderExtension["nickName"].toString()
                                val effectDescribe = senderExtension["effectDescribe"].toString()

                                if(decorateEffectUrl.isNotEmpty()){
                                    // Each entering member whose extension has a non-empty effect
                                    // URL appends one UserOrnament before showEnterEffect is
                                    // called. A member without one adds nothing.
                                    mActivity.mEnterEffects.add(
                                        UserOrnament(avatar, nickName, decorateEffectUrl, effectDescribe)
                                    )
                                    mActivity.showEnterEffect()
                                }
                            }
                        }

                        // If the extension or its titleIconUrl key is missing, iconUrl stays null
                        // and memberIn receives the text "null". For example, no extension gives
                        // memberIn(attachment, "null").
                        var iconUrl: Any? = null
                        if (message.chatRoomMessageExtension != null) {
                            val senderExtension: Map<String, Any>? = message.chatRoomMessageExtension.senderExtension
                            if(senderExtension != null){
                                iconUrl =  senderExtension["titleIconUrl"]
                            }
                        }

                        // memberIn runs for every member-in notice, whether or not an enter effect
                        // was queued above.
                        mActivity.memberIn(memberInAttachment, iconUrl.toString())
                    }
                    NotificationType.ChatRoomMemberExit -> {
                        // Exit notices are read as ChatRoomQueueChangeAttachment. memberExit runs
                        // first, then updateRoomInfo refreshes the room data.
                        val memberExitAttachment: ChatRoomQueueChangeAttachment = message.attachment as ChatRoomQueueChangeAttachment

                        sb.append("成员退出聊天室：nick = ").append(memberExitAttachment.operatorNick).append(",  account = ").append(memberExitAttachment.operator)
                        mActivity.memberExit(memberExitAttachment)

                        mActivity.updateRoomInfo()
                    }
                    NotificationType.ChatRoomMemberMuteAdd -> {

                        // Only targets[0] is compared with the account, so other targets in the
                        // same notice are ignored. An empty targets list throws here. When it
                        // matches, beMutedText runs before memberMuteAdd.
                        var queueChangeAttachment: ChatRoomQueueChangeAttachment = message.attachment as ChatRoomQueueChangeAttachment
                        // 判断是否是自己被禁言
                        if (DemoCache.getAccount() != null && DemoCache.getAccount() == queueChangeAttachment.targets.get(0) as String) {
                            mActivity.beMutedText()
                            mActivity.memberMuteAdd(queueChangeAttachment)
                        }
                    }
                    // A temporary mute is handled the same way as a permanent one: the same two
                    // calls, made only when the first target is this account.
                    NotificationType.ChatRoomMemberTempMuteAdd -> {
                        val tempMuteAddAttachment: ChatRoomTempMuteAddAttachment = message.attachment as ChatRoomTempMuteAddAttachment
                        // 判断是否是自己被禁言
                        if (DemoCache.getAccount() != null && DemoCache.getAccount() == tempMuteAddAttachment.targets.get(0) as String) {
                            mActivity.beMutedText()
                            mActivity.memberMuteAdd(tempMuteAddAttachment)
                        }
                    }
                    // Unmute mirrors mute: cancelMute runs before memberMuteRemove, and only when
                    // the first target is this account.
                    NotificationType.ChatRoomMemberMuteRemove -> {
                        val queueChangeAttachment: ChatRoomQueueChangeAttachment = message.attachment as ChatRoomQueueChangeAttachment
                        // 判断是否是自己被解禁
                        if (DemoCache.getAccount() != null && DemoCache.getAccount() == queueChangeAttachment.targets.get(0) as String) {
                            mActivity.cancelMute()
                            mActivity.memberMuteRemove(queueChangeAttachment)
                        }
                    }
                    NotificationType.ChatRoomMemberTempMuteRemove -> {
                        val tempMuteRemoveAttachment: ChatRoomTempMuteRemoveAttachment = message.attachment as ChatRoomTempMuteRemoveAttachment
                        // 判断是否是自己被解禁
                        if (DemoCache.getAccount() != null && DemoCache.getAccount() == tempMuteRemoveAttachment.targets.get(0) as String) {
                            mActivity.cancelMute()
                            mActivity.memberMuteRemove(tempMuteRemoveAttachment)
                        }

                    }
                    // Mic seat changes are the only queue events passed to the activity, through
                    // onQueueChange.
                    NotificationType.ChatRoomQueueChange -> {
                        val queueChangeAttachment2: ChatRoomQueueChangeAttachment = message.attachment as ChatRoomQueueChangeAttachment
                        sb.append("队列变更：type = ").append(queueChangeAttachment2.chatRoomQueueChangeType).append(", key = ").append(queueChangeAttachment2.key).append(", value = ").append(queueChangeAttachment2.content)

                        mActivity.log("麦序变更 上下麦通知");
                        Log.e("zzzz", "zzzz   麦位变更")
                        mActivity.onQueueChange(queueChangeAttachment2)
                    }
                    NotificationType.ChatRoomQueueBatchChange -> {
                        // Batch changes are only written into the log text; each key and its value
                        // are followed by a space.
                        val partClearAttachment: ChatRoomPartClearAttachment = message.attachment as ChatRoomPartClearAttachment
                        sb.append("队列批量变更：").append(partClearAttachment.chatRoomQueueChangeType)
                        for (key in partClearAttachment.contentMap.keys) {
                            // The cast to String? throws if any value in contentMap is not a
                            // String.
                            sb.append("key = ").append(key).append(", value= ").append(partClearAttachment.contentMap[key] as String?)
                            sb.append(" ")
                        }
                    }
                    // A room-wide mute calls beMutedText for every viewer, with no account check.
                    NotificationType.ChatRoomRoomMuted -> {
                            mActivity.beMutedText()
                    }

                    NotificationType.ChatRoomRoomDeMuted -> {
                        // Room unmute fetches the current account's member record for this room.
                        // The fetch is asynchronous, and RoomDeMutedCallback receives this
                        // observer to act on the result.
                        RoomMemberCache.getInstance().fetchMember(mActivity.roomInfo?.roomId,
                            DemoCache.getAccount(),
                            RoomDeMutedCallback(this)
                        )
                    }

                    NotificationType.ChatRoomInfoUpdated -> {
                        // With no chat room service, the room info fetch is skipped, but the
                        // anchorMute extension below is still read.
                        val chatRoomService: ChatRoomService? = mActivity.chatRoomService
                        if (chatRoomService != null) {
                            val future: InvocationFuture<ChatRoomInfo>? =
                                chatRoomService.fetchRoomInfo(mActivity.roomInfo?.roomId)

                            // The fetched room info arrives later through RoomInfoCallback, so it
                            // may come after the rest of this batch has been handled.
                            future?.setCallback(RoomInfoCallback(this))
                        }

                        val chatRoomNotificationAttachment1: ChatRoomNotificationAttachment = message.attachment as ChatRoomNotificationAttachment
                        if (chatRoomNotificationAttachment1.extension == null) {
                            // This skips only the rest of this message; later messages in the same
                            // list and the final log still run.
                            continue@loop
                        }
                        // 扩展字段 anchorMute 控制主播闭麦提示的显示
                        val extension: Map<String, Any> = (message.attachment as ChatRoomNotificationAttachment).extension
                        // Only the "anchorMute" key is acted on; all other keys are ignored.
                        for ((key, value) in extension) {
                            when (key) {
                                "anchorMute" -> {
                                    // The cast throws if the value is not an Int. 0 hides the
                                    // anchor mic-closed hint and 1 shows it, so {"anchorMute": 1}
                                    // makes it visible. Any other number leaves the hint
                                    // unchanged.
                                    when (value as Int) {
                                        0 -> {
                                            mActivity.ivLiverAudioCloseHint?.invisible()
                                        }
                                        1 -> {
                                            mActivity.ivLiverAudioCloseHint?.visible()
                                        }
                                    }
                                }
                            }
                        }
                    }
                    else -> {}
                }
            } else {
                // Messages without a notification attachment go to customMessage when their type
                // is custom, and to messageInComing otherwise.
                if (message.msgType == MsgTypeEnum.custom) {
                    mActivity.customMessage(message)
                } else {
                    mActivity.messageInComing(message)
                }
            }
        }
        // The buffer is written once after the whole batch, so one log line can hold several
        // events.
        if (sb.isNotEmpty()) {
            mActivity.log(sb.toString())
        }

    }

}
