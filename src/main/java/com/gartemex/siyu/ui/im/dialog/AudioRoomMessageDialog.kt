/*
 * Shows recent instant-messaging conversations in a bottom sheet, with tap-to-open, pin and delete
 * actions on each row. The list mConversations is handed to the adapter. It is filled by an
 * initial query in getConversationList and merged with live updates in messageObserver. Both paths
 * end in notifyData, which re-sorts the list and refreshes the adapter. Observers are registered
 * in onViewCreated and released in onDismiss. A notification-settings banner is hidden for the
 * rest of the day once closed, using a date stored in MMKV under "NOTIFICATION".
 */
package com.gartemex.siyu.ui.im.dialog

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.app.NotificationManagerCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.visible
import cn.kt.baselib.widget.SwipeItemLayout
import com.gartemex.siyu.R
import com.gartemex.siyu.dialog.base.BaseBottomSheetDialogFragment
import com.gartemex.siyu.ui.im.audio.adapter.AudioMessageAdapter
import com.gartemex.siyu.ui.im.session.SessionHelper
import com.gartemex.siyu.ui.main.bean.ConversationBean
import com.gartemex.siyu.util.fillIntentArguments
import com.gartemex.siyu.util.sendLocalBroadcast
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.netease.nim.avchatkit.common.util.TimeUtil
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nim.uikit.api.model.contact.ContactChangedObserver
import com.netease.nim.uikit.api.model.user.UserInfoObserver
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.RequestCallbackWrapper
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.MsgServiceObserve
import com.netease.nimlib.sdk.msg.model.RecentContact
import com.tencent.mmkv.MMKV

class AudioRoomMessageDialog : BaseBottomSheetDialogFragment(), DialogInterface.OnDismissListener {

    /**
     * Each entry's tag and time set its sort position, and entries with a non-empty icon cannot be
     * swiped.
     */
    private val mConversations = arrayListOf<ConversationBean>()
    val mAdapter by lazy { AudioMessageAdapter(mConversations) }

    override fun layoutId(): Int {
        return R.layout.dialog_audio_room_message
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.setCanceledOnTouchOutside(true)
        dialog?.dismiss()
        if (dialog is BottomSheetDialog) {
            (dialog as BottomSheetDialog).behavior.peekHeight = (500 * context!!.resources.displayMetrics.density).toInt()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.recyclerMessage).layoutManager = LinearLayoutManager(activity!!, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.recyclerMessage).adapter = mAdapter

        // Swiping is allowed unless the touched row's entry has a non-empty icon. A view with no
        // adapter position (-1) is always swipeable.
        requireView().findViewById<RecyclerView>(R.id.recyclerMessage).addOnItemTouchListener(SwipeItemLayout.OnSwipeItemTouchListener(context, object : SwipeItemLayout.SwipeHelper {
            override fun canSwipe(view: View?): Boolean {
                if (view != null) {
                    val index = requireView().findViewById<RecyclerView>(R.id.recyclerMessage).getChildAdapterPosition(view)
                    if (index != -1) {
                        if (!mConversations[index].icon.isNullOrEmpty()) {
                            return false
                        }
                    }
                }
                return true
            }
        }))

        // Row children are matched by id: rlContent opens the chat, tv_top toggles the pin and
        // tv_delete removes the conversation.
        mAdapter.setOnItemChildClickListener { _, view, position ->
            if (view.id == com.gartemex.siyu.R.id.rlContent) {
                val intent = Intent(context, AudioRoomChatActivity::class.java)
                fillIntentArguments(
                    intent,
                    arrayOf(
                        "account" to mConversations[position].contactId,
                        "customization" to SessionHelper.p2pCustomization
                    )
                )
                // Opens the chat for the row's contactId with the p2p customization and request
                // code 999.
                startActivityForResult(intent, 999)
            } else if (view.id == com.gartemex.siyu.R.id.tv_top) {
                mConversations[position].let {
                    // Toggles the pin. A tag above 0 is cleared to 0; otherwise the tag becomes
                    // the entry's time. For example, tag 0 and time 1700 gives tag 1700, which
                    // sorts first. If time is null, the tag stays 0 and the row stays unpinned.
                    it.tag = if (it.tag > 0L) 0L else it.time ?: 0L
                    // The new tag is copied onto the SDK's RecentContact so that updateRecent
                    // stores the pin state with the contact.
                    it.recentContact?.tag = it.tag
                    NIMClient.getService(MsgService::class.java)
                        .updateRecent(it.recentContact)
                    notifyData()
                }
            } else if (view.id == com.gartemex.siyu.R.id.tv_delete) {
                // The SDK deletion is requested first, then the row is removed from the adapter at
                // the clicked position.
                mConversations[position]?.run {
                    NIMClient.getService(MsgService::class.java)
                        .deleteRecentContact(recentContact)
                    mAdapter.removeAt(position)
                    // The ROOM_RECEIVE_MESSAGE local broadcast is sent 500 ms after the deletion
                    // is issued.
                    Handler().postDelayed({
                        sendLocalBroadcast("com.gartemex.siyu.action.ROOM_RECEIVE_MESSAGE")
                    }, 500)
                }
            }
        }

        // Starts the initial load before the observers are registered, so live changes after this
        // point are merged by messageObserver.
        getConversationList()

        registerObservers(true)

        context?.run {
            if (!NotificationManagerCompat.from(this).areNotificationsEnabled()) {
                val suspendData: String? = MMKV.defaultMMKV().getString("NOTIFICATION", "")
                val now: String = TimeUtil.getNowDateTime("yyyy-MM-dd")
                // The banner shows when no date is stored or the stored date is not today's date
                // in yyyy-MM-dd form. Closing it stores today's date (see ivClose), so it stays
                // hidden until the date changes.
                if (suspendData.isNullOrEmpty() || suspendData != now) {
                    requireView().findViewById<RelativeLayout>(R.id.rvNotificationSetting).visible()
                }
            } else {
                requireView().findViewById<RelativeLayout>(R.id.rvNotificationSetting).gone()
            }
        }
        requireView().findViewById<TextView>(R.id.tvStartSetting).setOnClickListener {
            startNotificationSetting()
        }
        requireView().findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            val now: String = TimeUtil.getNowDateTime("yyyy-MM-dd")
            MMKV.defaultMMKV().encode("NOTIFICATION", now)
            requireView().findViewById<RelativeLayout>(R.id.rvNotificationSetting).gone()
        }
    }

    private fun startNotificationSetting() {
        context?.run {
            val intent = Intent()
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // On GINGERBREAD and later, this opens the app-details settings page for this package;
            // the FROYO branch uses the legacy InstalledAppDetails activity instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                intent.data = Uri.fromParts("package", packageName, null)
            } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                intent.action = Intent.ACTION_VIEW
                intent.setClassName(
                    "com.android.settings",
                    "com.android.settings.InstalledAppDetails"
                )
                intent.putExtra("com.android.settings.ApplicationPkgName", packageName)
            }
            // Launched through the fragment, with FLAG_ACTIVITY_NEW_TASK already set on the
            // intent.
            this@AudioRoomMessageDialog.startActivity(intent)
        }
    }

    private fun getConversationList() {
        NIMClient.getService(MsgService::class.java)
            .queryRecentContacts()
            .setCallback(object : RequestCallbackWrapper<List<RecentContact>>() {
                override fun onResult(code: Int, recents: List<RecentContact>?, e: Throwable?) {
                    // Any result code other than 200 leaves the current list untouched and skips
                    // the refresh.
                    if (code != 200) {
                        return
                    }
                    // Entries without an icon are dropped before the query results are re-added,
                    // which avoids duplicates. Entries with an icon are kept across reloads.
                    mConversations.removeAll {
                        it.icon.isNullOrEmpty()
                    }
                    if (recents != null) {
                        for (r in recents) {
                            // The contact id 5389135 is excluded here and also in messageObserver.
                            if (r?.contactId != "5389135") {
                                val recent = ConversationBean()
                                r?.run {
                                    recent.convertByRecentContact(r)
                                }
                                mConversations.add(recent)
                            }
                        }
                    }
                    notifyData()
                }
            })
    }

    /**
     * Merges changed contacts by contactId: a matching entry is updated in place, and an
     * unmatched, non-excluded contact is appended as a new entry.
     */
    private val messageObserver = object : Observer<List<RecentContact>> {
        override fun onEvent(l: List<RecentContact>) {
            l.forEach {
                var isAdd = true
                // Every entry with the same contactId is updated, not only the first one found.
                mConversations.forEach { conversation ->
                    if (it.contactId == conversation.contactId) {
                        isAdd = false
                        conversation.convertByRecentContact(it)
                    }
                }
                if (isAdd) {
                    if (it.contactId != "5389135") {
                        val recent = ConversationBean()
                        recent.convertByRecentContact(it)
                        mConversations.add(recent)
                    }
                }
            }
            notifyData()
        }
    }

    /**
     * User-profile and friend or blacklist changes only rebind visible rows; they do not re-sort
     * or reload the list.
     */
    private val userInfoObserver by lazy {
        object : UserInfoObserver {
            override fun onUserInfoChanged(accounts: List<String>?) {
                mAdapter.notifyDataSetChanged()
            }
        }
    }

    private val friendDataChangedObserver by lazy {
        object : ContactChangedObserver {
            override fun onAddedOrUpdatedFriends(accounts: List<String>) {
                mAdapter.notifyDataSetChanged()
            }

            override fun onDeletedFriends(accounts: List<String>) {
                mAdapter.notifyDataSetChanged()
            }

            override fun onAddUserToBlackList(account: List<String>) {
                mAdapter.notifyDataSetChanged()
            }

            override fun onRemoveUserFromBlackList(account: List<String>) {
                mAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * The same lazily created observer instances are passed when registering and unregistering, so
     * a call with false releases exactly what a call with true added.
     */
    private fun registerObservers(register: Boolean) {
        NIMClient.getService(MsgServiceObserve::class.java).observeRecentContact(messageObserver, register)
        NimUIKit.getUserInfoObservable().registerObserver(userInfoObserver, register)
        NimUIKit.getContactChangedObservable().registerObserver(friendDataChangedObserver, register)
    }

    /**
     * Unregistering here pairs with the registration in onViewCreated, so no list updates arrive
     * after dismissal.
     */
    override fun onDismiss(dialog: DialogInterface) {
        registerObservers(false)
        super.onDismiss(dialog)
    }

    private fun notifyData() {
        // Sorts descending by tag, then by time, with a null time counted as 0. For example, with
        // A (tag 0, time 50) and B (tag 10, time 5), B comes first; between two unpinned entries,
        // the newer time comes first.
        mConversations.sortWith(compareBy({ -it.tag }, { -(it.time ?: 0L) }))
        mAdapter.notifyDataSetChanged()
    }
}
