package com.gartemex.siyu.ui.main.fragment

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.view.View
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.kt.baselib.fragment.BaseFragment
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.visible
import cn.kt.baselib.widget.SwipeItemLayout
import com.gartemex.siyu.R
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.StateBoolean
import com.gartemex.siyu.ui.im.session.SessionHelper
import com.gartemex.siyu.ui.main.adapter.ConversationAdapter
import com.gartemex.siyu.ui.main.bean.ConversationBean
import com.gartemex.siyu.ui.main.viewmodel.MsgCountViewModel
import com.gartemex.siyu.ui.mine.RobDispatchCenterActivity
import com.gartemex.siyu.ui.msg.InteractMsgActivity
import com.gartemex.siyu.ui.msg.MyFollowsFansActivity
import com.gartemex.siyu.ui.msg.OfficialNoticeActivity
import com.gartemex.siyu.ui.msg.SystemNoticeActivity
import com.gartemex.siyu.util.getDispatchNum
import com.gartemex.siyu.util.getLoginUserInfo
import com.gartemex.siyu.util.saveDispatchNum
import com.gartemex.siyu.util.sendLocalBroadcast
import com.gartemex.siyu.util.startActivity
import com.jeremyliao.liveeventbus.LiveEventBus
import com.netease.nim.avchatkit.common.util.TimeUtil
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nim.uikit.api.model.contact.ContactChangedObserver
import com.netease.nim.uikit.api.model.user.UserInfoObserver
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.RequestCallbackWrapper
import com.netease.nimlib.sdk.ResponseCode
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.MsgServiceObserve
import com.netease.nimlib.sdk.msg.model.RecentContact
import com.tencent.mmkv.MMKV
import kotlinx.android.synthetic.main.fragment_chat_message.*

class ChatMessageFragment : BaseFragment() {

    override fun contentViewId(): Int = R.layout.fragment_chat_message

    internal val mConversations = arrayListOf<ConversationBean>()
    internal val mAdapter by lazy { ConversationAdapter(mConversations) }

    private val mVM by lazy {
        // Scoped to the activity, so the counts are shared with other fragments of it. Only valid
        // while attached.
        ViewModelProvider(activity!!).get(MsgCountViewModel::class.java)
    }

    override fun onFirstVisibleToUser() {
        setStatusBar()
        Api.getUserInfoData()
        mConversations.clear()
        addDefaultConversation()
        addPd()
        if (mConversations.size <= 5)
            getConversationList()
        LiveEventBus.get("qdcg", String::class.java)
            .observeSticky(this, androidx.lifecycle.Observer {
                getLoginUserInfo().apply {
                    if (this != null && gameApplyState == StateBoolean.YES) {
                        RefreshQnum()
                    }
                }

            })
        tvFriends.setOnClickListener {
            startActivity<MyFollowsFansActivity>()
        }
        mRecyclerView.setHasFixedSize(true)
        mRecyclerView.layoutManager = LinearLayoutManager(context)
        mRecyclerView.adapter = mAdapter
        mRecyclerView
            .addOnItemTouchListener(SwipeItemLayout.OnSwipeItemTouchListener(context, object : SwipeItemLayout.SwipeHelper {
                override fun canSwipe(view: View?): Boolean {
                    view?.run {
                        val index = mRecyclerView.getChildAdapterPosition(this)
                        // Rows with an icon are the fixed entries built locally (interact, system,
                        // notice, dispatch), so they cannot be swiped. Chats from recent contacts
                        // have no icon and can be swiped.
                        if (index != RecyclerView.NO_POSITION && !mConversations[index].icon.isNullOrEmpty()) {
                            return false
                        }
                    }
                    return true
                }
            }))
        mAdapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.rlContent -> {
                    // The position mapping relies on the fixed rows sorting first: 0 to 2 are the
                    // default entries. Index 3 is the dispatch row only when gameApplyState is
                    // YES. Otherwise it is the first real chat.
                    when (position) {
                        0 -> {
                            startActivity<InteractMsgActivity>()
                        }
                        1 -> {
                            startActivity<SystemNoticeActivity>()
                        }
                        2 -> {
                            startActivity<OfficialNoticeActivity>()
                        }
                        3 -> {
                            getLoginUserInfo().apply {
                                if (this != null) {
                                    if (gameApplyState == StateBoolean.YES) {

                                        // The dispatch count is stored as a string and parsed with
                                        // toInt, so reset it to "0" rather than empty. Then
                                        // refresh the row's badge before leaving.
                                        saveDispatchNum("0")
                                        RefreshQnum()
                                        startActivity<RobDispatchCenterActivity>(
                                            "current" to 1
                                        )

                                    } else {
                                        SessionHelper.startP2PSession(
                                            context,
                                            mConversations[position].contactId
                                        )
                                    }
                                }
                            }

                        }
                        else -> {
                            SessionHelper.startP2PSession(
                                context,
                                mConversations[position].contactId
                            )
                        }
                    }
                }
                R.id.tv_top -> {
                    //置顶
                    mConversations[position].run {
                        // Toggle pin: a positive tag means pinned. When time is null the tag stays
                        // 0, so the chat cannot be pinned.
                        if (tag > 0) tag = 0
                        else {
                            tag = time ?: 0
                        }
                        recentContact?.tag = tag
                    }
                    // Writes the tag back through the stored RecentContact so the pin survives the
                    // next queryRecentContacts.
                    NIMClient.getService(MsgService::class.java).updateRecent(mConversations[position].recentContact)
                    notifyData()
                }
                R.id.tv_delete -> {
                    //删除
                    val bean = mConversations[position]
                    if (bean != null) {
                        NIMClient.getService(MsgService::class.java).deleteRecentContact(bean.recentContact)
                        mAdapter.removeAt(position)
                        // The broadcast goes out 500 ms after the delete, on the looper of the
                        // click thread.
                        Handler().postDelayed(object : Runnable {
                            override fun run() {
                                sendLocalBroadcast("com.gartemex.siyu.action.ROOM_RECEIVE_MESSAGE")
                            }
                        }, 500)
                    }
                }
            }
        }
        // contactId "-1" to "-3" match the fixed rows made in addDefaultConversation. Rows with
        // other ids are left unchanged.
        mVM.mMsgs.observe(viewLifecycleOwner, {
            if (it != null) {
                mConversations.forEach { bean ->
                    when (bean.contactId) {
                        "-1" -> {
                            bean.unreadCount = it.blogNum ?: 0
                            bean.content = it.newBlogMsgVo?.newsTitle
                        }
                        "-2" -> {
                            bean.unreadCount = it.newsNum ?: 0
                            bean.content = it.systemNoticeVo?.newsTitle
                        }
                        "-3" -> {
                            bean.unreadCount = it.noticeNum ?: 0
                            bean.content = it.newNoticeVo?.newsTitle
                        }
                        "-4" -> {
                            bean.unreadCount = it.orderNum ?: 0
                            bean.content = it.newOrderMsgVo?.newsTitle
                        }
                    }
                }
                mAdapter.notifyDataSetChanged()
            }

        })
        tvStartSetting.setOnClickListener {
            startNotificationSetting()
        }
        ivClose.setOnClickListener {
            //记录一天内不在提示
            val mmkv = MMKV.defaultMMKV()
            // Stores today's yyyy-MM-dd string. onVisibleToUser shows the banner only when the
            // stored value differs from today, so closing it hides it for the rest of the day.
            mmkv.encode("NOTIFICATION", TimeUtil.getNowDateTime("yyyy-MM-dd"))
            gone(rvNotificationSetting)
        }
        // Registered once here and released in onDestroy. Unregistering needs the same observer
        // instances, which the lazy and val properties keep.
        registerObservers(true)
        getMsgInfo()
    }

    internal fun RefreshQnum() {
        // Only touches the row if index 3 really is the dispatch entry, checked by its nickname.
        // This relies on addPd having added it, which happens when gameApplyState is YES.
        val bean = mConversations?.get(3)
        if (bean != null && bean.fromNick == "派单信息") {
            bean.unreadCount = getDispatchNum()?.toInt() ?: 0
        }
    }

    private fun setStatusBar() {
        immersionBar.titleBar(rlTitle).statusBarDarkFont(true).init()
    }

    private fun addDefaultConversation() {
        // Called after a clear as well, so the fixed rows are never duplicated when the fragment
        // becomes visible again.
        mConversations.clear()
        var bean = ConversationBean("-1")
        // Descending tags keep these rows in this order at the top after every notifyData sort.
        bean.tag = Long.MAX_VALUE
        bean.fromNick = "互动消息"
        bean.content = ""
        bean.icon = "res:///" + R.drawable.msg_icon_interact
        mConversations.add(bean)

        bean = ConversationBean("-2")
        bean.tag = Long.MAX_VALUE - 1
        bean.fromNick = "系统通知"
        bean.content = ""
        bean.icon = "res:///" + R.drawable.msg_icon_system
        mConversations.add(bean)

        bean = ConversationBean("-3")
        bean.tag = Long.MAX_VALUE - 2
        bean.fromNick = "官方公告"
        bean.content = ""
        bean.icon = "res:///" + R.drawable.msg_icon_notice
        mConversations.add(bean)
    }

    fun addPd() {
        getLoginUserInfo().apply {
            if (this != null) {
                if (gameApplyState == StateBoolean.YES) {
                    var bean = ConversationBean("-5")
                    // MAX_VALUE - 4 places the dispatch row right after the three default rows.
                    bean.tag = Long.MAX_VALUE - 4
                    bean.fromNick = "派单信息"
                    bean.content = ""
                    bean.icon = "res:///" + R.drawable.pdxx
                    // Throws if the stored dispatch count is not a number.
                    bean.unreadCount = getDispatchNum().toInt()
                    mConversations.add(bean)
                }
            }
        }
        mAdapter.notifyDataSetChanged()
    }

    /**
     * 获取最近联系人列表
     */
    private fun getConversationList() {
        NIMClient.getService(MsgService::class.java).queryRecentContacts()
            .setCallback(object : RequestCallbackWrapper<List<RecentContact>>() {
                override fun onResult(code: Int, recents: List<RecentContact>?, exception: Throwable?) {
                    if (code == ResponseCode.RES_SUCCESS.toInt()) {
                        // Drops only the chat rows. Rows with an icon are the fixed ones and are
                        // kept, so a repeated query replaces chats instead of appending them
                        // twice.
                        mConversations.removeAll { it.icon.isNullOrEmpty() }
                        recents?.apply {
                            forEach {
                                // This contact id is never listed. The same check is in
                                // messageObserver, so keep the two in step.
                                if (it?.contactId != "5389135") {
                                    var bean = ConversationBean()
                                    it?.let { bean.convertByRecentContact(it) }
                                    mConversations.add(bean)
                                }
                            }
                        }
                        notifyData()
                    }
                }
            })
    }

    private fun getMsgInfo() {
        mVM.loadData(this)
    }

    internal fun notifyData() {
        // Sorts by tag, then time, both descending. The fixed rows carry tags near Long.MAX_VALUE,
        // so they always come first. Negating is safe here: -Long.MAX_VALUE is Long.MIN_VALUE + 1.
        // Pinned chats (tag = a millisecond time) come next, and unpinned chats (tag 0) come last,
        // newest first.
        mConversations.sortWith(compareBy({ -it.tag }, { -(it.time ?: 0) }))
        mAdapter.notifyDataSetChanged()
    }

    override fun onVisibleToUser() {
        super.onVisibleToUser()
        Api.getUserInfoData()
        // The list is rebuilt on every visit. Until the recent-contact query returns, only the
        // fixed rows show.
        mConversations.clear()
        addDefaultConversation()
        addPd()
        setStatusBar()
        if (mConversations.size <= 5)
            getConversationList()
        getMsgInfo()

        context?.apply {
            val manager = NotificationManagerCompat.from(this)
            if (manager.areNotificationsEnabled()) {
                gone(rvNotificationSetting)
            } else {
                val mmkv = MMKV.defaultMMKV()
                val date = mmkv.getString("NOTIFICATION", "")
                val nowDateTime = TimeUtil.getNowDateTime("yyyy-MM-dd")
                if (date.isNullOrEmpty() || date != nowDateTime) {
                    visible(rvNotificationSetting)
                }
            }
        }
    }

    /**
     * 前往通知页面
     */
    private fun startNotificationSetting() {
        context?.apply {
            val intent = Intent()
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // Opens this app's details page in system settings, where notifications can be
            // enabled. The else branch uses the older settings component.
            if (Build.VERSION.SDK_INT >= 9) {
                intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                intent.data = Uri.fromParts("package", this.packageName, null)
            } else if (Build.VERSION.SDK_INT <= 8) {
                intent.action = Intent.ACTION_VIEW
                intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails")
                intent.putExtra("com.android.settings.ApplicationPkgName", this.packageName)
            }
            this@ChatMessageFragment.startActivity(intent)
        }
    }

    // 事件监听

    /**
     * 是否注册监听
     */
    private fun registerObservers(register: Boolean) {
        val messageService = NIMClient.getService(MsgServiceObserve::class.java)
        messageService.observeRecentContact(messageObserver, register)
        NimUIKit.getUserInfoObservable().registerObserver(userInfoObserver, register)
        NimUIKit.getContactChangedObservable().registerObserver(friendDataChangedObserver, register)
    }

    /**
     * 消息服务观察者
     */
    private val messageObserver: Observer<List<RecentContact>> = object : Observer<List<RecentContact>> {
        override fun onEvent(messages: List<RecentContact>) {
            for (recentContact in messages) {
                var flag = true
                // Updates a matching row in place, otherwise appends a new one. The list is then
                // re-sorted once for the whole batch.
                mConversations?.apply {
                    forEach {
                        if (recentContact.contactId == it.contactId) {
                            flag = false
                            it.convertByRecentContact(recentContact)
                        }
                    }
                    if (flag && recentContact.contactId != "5389135") {
                        val bean = ConversationBean()
                        bean.convertByRecentContact(recentContact)
                        add(bean)
                    }
                }
            }
            notifyData()
        }
    }

    private val userInfoObserver: UserInfoObserver by lazy {
        UserInfoObserver { mAdapter.notifyDataSetChanged() }
    }

    private val friendDataChangedObserver: ContactChangedObserver by lazy {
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


    override fun onDestroy() {
        registerObservers(false)
        super.onDestroy()
    }
}
