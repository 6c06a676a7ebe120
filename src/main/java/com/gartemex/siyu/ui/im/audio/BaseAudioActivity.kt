package com.gartemex.siyu.ui.im.audio

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.kt.baselib.fragment.BaseFragment
import cn.kt.baselib.mynet.ClassRoomVoice
import cn.kt.baselib.mynet.RtcManager
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.log
import com.gartemex.siyu.R
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.ChatRoomType
import com.gartemex.siyu.net.QueueType
import com.gartemex.siyu.net.RankType
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.net.StateBoolean
import com.gartemex.siyu.ui.im.DemoCache
import com.gartemex.siyu.ui.im.audio.adapter.MessageListAdapter
import com.gartemex.siyu.ui.im.audio.guess.GameStartBean
import com.gartemex.siyu.ui.im.audio.guess.onGameMessage
import com.gartemex.siyu.ui.im.audio.guess.showGameView
import com.gartemex.siyu.ui.im.audio.guess.showRoomMore
import com.gartemex.siyu.ui.im.dialog.AudioRoomApplyMicDialog
import com.gartemex.siyu.ui.im.dialog.AudioRoomDetailDialog
import com.gartemex.siyu.ui.im.dialog.AudioRoomInputMessageDialog
import com.gartemex.siyu.ui.im.dialog.AudioRoomMessageDialog
import com.gartemex.siyu.ui.im.dialog.AudioRoomOnlineDialog
import com.gartemex.siyu.ui.im.dialog.AudioRoomRankDialog
import com.gartemex.siyu.ui.im.dialog.AudioRoomStickerDialog
import com.gartemex.siyu.ui.im.session.extension.GameAttachment
import com.gartemex.siyu.ui.im.session.extension.GameBean
import com.gartemex.siyu.ui.im.session.extension.StickerAttachment
import com.gartemex.siyu.ui.im.session.extension.StickerBean
import com.gartemex.siyu.ui.im.dialog.AudioRoomGiftPriceDialog
import com.gartemex.siyu.ui.im.dialog.AudioRoomLeaveDialog
import com.gartemex.siyu.ui.im.dialog.AudioRoomUserPageDialog
import com.gartemex.siyu.ui.im.model.CRMessage
import com.gartemex.siyu.ui.im.model.QueueInfo
import com.gartemex.siyu.ui.im.model.RoomDetailInfo
import com.gartemex.siyu.ui.im.model.RoomGiftInfo
import com.gartemex.siyu.ui.im.model.RoomInfo
import com.gartemex.siyu.ui.im.view_model.RoomDetailViewModel
import com.gartemex.siyu.ui.main.bean.UserOrnament
import com.gartemex.siyu.util.getLoginUserInfo
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.obBroadcast
import com.gartemex.siyu.util.toRequestBody
import com.gartemex.siyu.view.ShowEnterEffectView
import com.gartemex.siyu.view.WaveView
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.lzf.easyfloat.EasyFloat
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.avchat.AVChatCallback
import com.netease.nimlib.sdk.avchat.AVChatManager
import com.netease.nimlib.sdk.avchat.constant.AVChatType
import com.netease.nimlib.sdk.avchat.model.AVChatData
import com.netease.nimlib.sdk.avchat.model.AVChatParameters
import com.netease.nimlib.sdk.chatroom.ChatRoomService
import com.netease.nimlib.sdk.chatroom.ChatRoomServiceObserver
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage
import com.netease.nimlib.sdk.chatroom.model.ChatRoomQueueChangeAttachment
import com.netease.nimlib.sdk.chatroom.model.ChatRoomRoomMemberInAttachment
import com.netease.nimlib.sdk.chatroom.model.ChatRoomTempMuteAddAttachment
import com.netease.nimlib.sdk.chatroom.model.ChatRoomTempMuteRemoveAttachment
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomData
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData
import com.netease.nimlib.sdk.msg.MsgServiceObserve
import com.netease.nimlib.sdk.msg.constant.ChatRoomQueueChangeType
import com.netease.nimlib.sdk.msg.model.BroadcastMessage
import com.netease.nimlib.sdk.util.Entry
import splitties.toast.toast

/**
 * Base of every voice-room screen. Despite its name it is a Fragment, shown by AudioRoomActivity
 * ("id" = room showId, "type" = ChatRoomType, "enterType" in the arguments). It enters the room on
 * the backend (chat/fmRoom/getIntoRoom) and in the IM chat room, joins the voice channel, keeps the
 * mic seats (host -1, boss -2/-3, seats 0..n) from the chat-room queue, and hands room events
 * (messages, member in/out, mutes, queue changes, gifts) to the room type's overrides.
 */
abstract class BaseAudioActivity : BaseFragment(), com.gartemex.siyu.ui.im.audio.guess.GameEventListener {

    /** What the room's helper callbacks (RoomInfoCallback, MemberCallback) reach the room through. */
    interface MessageObserver {
        val audioActivity: BaseAudioActivity
    }

    @get:JvmName("mViewModel")
    lateinit var mViewModel: RoomDetailViewModel

    /** The room id shown to users (the backend's id). */
    val roomId: String by lazy { arguments?.getString("id") ?: "" }
    var roomInfo: RoomInfo? = null
    var roomDetailInfo: RoomDetailInfo? = null

    /** The numbered seats shown in the grid (index >= 0); host and boss are held apart. */
    @get:JvmName("mQueueList")
    val mQueueList = ArrayList<QueueInfo>()
    @get:JvmName("hostQueue") @set:JvmName("hostQueue")
    var hostQueue: QueueInfo? = null
    var hallQueue: QueueInfo? = null
    /** The boss place of rooms that keep it apart from the hall owner (dispatch rooms). */
    var bossQueue: QueueInfo? = null
    /** This user's own seat, null while not seated. */
    @get:JvmName("selfQueue")
    var selfQueue: QueueInfo? = null

    /** Speaking waves of the host (circle) and of the boss place (circle2). */
    @get:JvmName("circle") @set:JvmName("circle")
    var circle: WaveView? = null
    @get:JvmName("circle2")
    var circle2: WaveView? = null

    // Accessor-style calls of some room types.
    fun getMViewModel(): RoomDetailViewModel = mViewModel
    fun getMQueueList(): ArrayList<QueueInfo> = mQueueList
    fun getHostQueue(): QueueInfo? = hostQueue
    fun setHostQueue(queue: QueueInfo?) {
        hostQueue = queue
    }
    fun getSelfQueue(): QueueInfo? = selfQueue
    fun getCircle(): WaveView? = circle
    fun setCircle(wave: WaveView?) {
        circle = wave
    }
    fun getCircle2(): WaveView? = circle2

    /** The room's view; room code reads it only while the view exists. */
    override fun getView(): View = super.getView()!!

    /** The view, or null once it is gone. */
    private fun viewOrNull(): View? = super.getView()
    var ivLiverAudioCloseHint: View? = null

    var swRtcManager: RtcManager? = null
    var chatRoomService: ChatRoomService? = null
    private var enteredChatRoom: String? = null
    private val messageObserver by lazy { MessageObserver(this) }
    private val broadcastObserver by lazy { CustomNotificationObserver(this) }
    private var observing = false

    /** The room's info sheet: name, notice, collect, share, report. */
    fun showRoomDetail() {
        val info = roomInfo ?: return
        val dialog = AudioRoomDetailDialog()
        dialog.arguments = bundleOf("id" to roomId, "data" to info)
        dialog.show(childFragmentManager, "detail")
    }

    /** The members in the room; picking one opens the user's card. */
    fun showOnline() {
        val rid = enteredChatRoom ?: return
        val dialog = AudioRoomOnlineDialog(object : AudioRoomOnlineDialog.OnOnlineSelectListener {
            override fun onSelect(data: ChatRoomMember) {
                showUserPageDialog(data.extension?.get("userId")?.toString() ?: data.account)
            }
        })
        dialog.arguments = bundleOf("id" to rid)
        dialog.show(childFragmentManager, "online")
    }

    /** The chat input; what it sent comes back in onActivityResult and is shown here (the chat room does not echo it). */
    fun showInput(draft: String = "") {
        val rid = enteredChatRoom ?: return
        startActivityForResult(Intent(requireContext(), AudioRoomInputMessageDialog::class.java).putExtra("id", rid).putExtra("data", draft), REQUEST_INPUT)
    }

    fun showSticker() {
        val rid = enteredChatRoom ?: return
        val dialog = AudioRoomStickerDialog(object : AudioRoomStickerDialog.AudioRoomStickerListener {
            override fun onSendSticker(stickerBean: StickerBean) = showOwn(CRMessage(type = 5, sticker = stickerBean))
            override fun onSendGame(gameBean: GameBean) = showOwn(CRMessage(type = 8, game = gameBean))
        })
        dialog.arguments = bundleOf("id" to rid)
        dialog.show(childFragmentManager, "sticker")
    }

    private fun showOwn(message: CRMessage) {
        message.userId = DemoCache.getAccount()
        message.nick = getLoginUserInfo()?.nickName
        refreshMessage(message, true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQUEST_INPUT || resultCode != Activity.RESULT_OK || data == null) return
        when (data.getIntExtra("type", 0)) {
            0 -> showOwn(CRMessage(content = data.getStringExtra("msg")))
            1 -> showOwn(CRMessage(type = 5, sticker = data.getSerializableExtra("sticker") as? StickerBean))
            2 -> showOwn(CRMessage(type = 8, game = data.getSerializableExtra("game") as? GameBean))
        }
    }

    /** The room's message list, newest last. */
    val mMessages = ArrayList<CRMessage>()
    private val messageAdapter by lazy {
        MessageListAdapter(mMessages).apply { setOnclickListener(FirstVisibleUserListener(this@BaseAudioActivity)) }
    }
    private var messageList: RecyclerView? = null
    val mEnterEffects = ArrayList<UserOrnament>()
    val mGiftMessages = ArrayList<RoomGiftInfo>()
    private val mGiftNotifications = ArrayList<RoomGiftInfo>()
    var isShowEffect = false
    var isGameDrawing = false
    /** The room may play games (the room's isPlay, YES/NO). */
    var isPlay = false
    var mGameTopic = ""
    var isMuted = false
        private set
    var collectDownTimer: CountDownTimer? = null
    private var mApplyMicDialog: AudioRoomApplyMicDialog? = null
    private var closed = false

    abstract val roomType: ChatRoomType

    companion object {
        private const val REQUEST_INPUT = 7301
    }

    abstract fun getContentViewID(): Int

    abstract fun getTopLayoutID(): Int

    /** Loads the room detail (mViewModel.loadDetailInfo...) from the room type's path. */
    abstract fun getRoomInfo(showLoading: Boolean)

    override fun contentViewId(): Int = getContentViewID()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = super.onCreateView(inflater, container, savedInstanceState)
        // The top bar of the room type goes above its content.
        if (root is ViewGroup && getTopLayoutID() != 0) {
            root.addView(inflater.inflate(getTopLayoutID(), root, false), 0)
        }
        // The room's title bar (name, online list, collect) on top, its chat bar (input, stickers, private chat) below.
        if (root is ViewGroup) root.addView(inflater.inflate(R.layout.room_title_bar, root, false), 0)
        // The room's message list goes below the room type's seats and takes the height that is left above the chat bar.
        if (root is ViewGroup) {
            val list = RecyclerView(inflater.context)
            list.layoutManager = LinearLayoutManager(inflater.context)
            list.adapter = messageAdapter
            root.addView(list, android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
            messageList = list
            root.addView(inflater.inflate(R.layout.room_bottom_bar, root, false))
            // The entry effect of a member coming in slides in over the room (showEnterEffect).
            root.addView(ShowEnterEffectView(inflater.context).apply { id = R.id.showEnterView; visibility = View.GONE })
        }
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Shared with the room dialogs, which read it from the activity.
        mViewModel = ViewModelProvider(requireActivity()).get(RoomDetailViewModel::class.java)
        mViewModel.updateRoomId(roomId)
        view.findViewById<View?>(R.id.iv_collect)?.setOnClickListener(CollectClickListener(this))
        view.findViewById<View>(R.id.tvRoomName).setOnClickListener { showRoomDetail() }
        view.findViewById<View>(R.id.tvRoomOnline).setOnClickListener { showOnline() }
        // The room's rankings of the room type (initRankList).
        view.findViewById<View>(R.id.tvRoomRank).setOnClickListener {
            AudioRoomRankDialog().apply {
                arguments = bundleOf("id" to roomId, "hId" to hostQueue?.queueMember?.userId, "data" to ArrayList(initRankList().map { it.name }))
            }.show(childFragmentManager, "rank")
        }
        view.findViewById<View>(R.id.tvRoomChat).setOnClickListener { showInput() }
        view.findViewById<View>(R.id.tvRoomSticker).setOnClickListener { showSticker() }
        view.findViewById<View>(R.id.tvRoomGift).setOnClickListener { showGiftDialog() }
        view.findViewById<View?>(R.id.tvRoomMore)?.setOnClickListener { showRoomMore() }
        view.findViewById<View>(R.id.tvRoomMessage).setOnClickListener {
            AudioRoomMessageDialog().show(childFragmentManager, "message")
        }
        setupBaseView()
        // A video playing elsewhere in the app silences the room ("switch" true) until it closes (false).
        obBroadcast(com.gartemex.siyu.util.Const.Action.SWITCH_ROOM_SOUND) { _, intent ->
            AVChatManager.getInstance().muteAllRemoteAudio(intent.getBooleanExtra("switch", false))
        }
        view.viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener)
        mViewModel.mRoomDetail.observe(viewLifecycleOwner, Observer { it?.let { info -> refreshRoomDetail(info) } })
        mViewModel.mCollectState.observe(viewLifecycleOwner, Observer { it?.let { s -> refreshCollectState(s) } })
    }

    private val globalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener { if (viewOrNull() != null) onGlobalLayout() }

    override fun onFirstVisibleToUser() {
        super.onFirstVisibleToUser()
        enterRoom()
    }

    /** Enters the room on the backend (with the password it was opened with); the answer names the IM chat room, which is entered next. */
    private fun enterRoom() {
        Api.enterRoom(roomId, arguments?.getString("password")).defaultScheduler().subscribe(object : RespSubscriber<JsonObject>(this) {
            override fun onSuccess(resp: JsonObject?, msg: String?) {
                val info = RoomInfo()
                info.showId = resp.str("showId") ?: roomId
                info.roomId = resp.str("imCode") ?: resp.str("roomId") ?: roomId
                info.name = resp.str("name") ?: resp.str("roomName")
                info.listImgUrl = resp.str("listImgUrl") ?: resp.str("img") ?: ""
                info.type = roomType
                info.noticeContent = resp.str("notice")
                roomInfo = info
                isPlay = resp.str("isPlay") == "YES"
                viewOrNull()?.findViewById<TextView>(R.id.tvRoomName)?.text = info.name
                enterChatRoom(info.roomId ?: roomId)
                getRoomInfo(true)
            }

            override fun onError(code: Int, msg: String?) {
                super.onError(code, msg)
                closeRoom()
            }
        })
    }

    private fun JsonObject?.str(key: String): String? =
        this?.get(key)?.takeIf { it.isJsonPrimitive }?.asString?.takeIf { it.isNotEmpty() }

    private fun enterChatRoom(imRoomId: String) {
        val service = NIMClient.getService(ChatRoomService::class.java)
        chatRoomService = service
        registerObservers(true)
        val data = EnterChatRoomData(imRoomId)
        // What the other members see of me when I come in: my entry effect, my title icon, who I am (MessageObserver, OnlineAdapter).
        getLoginUserInfo(this)?.let { u ->
            data.extension = hashMapOf<String, Any>("avatar" to u.avatar, "nickName" to u.nickName, "decorateEffectUrl" to u.decorateEffectUrl,
                "effectDescribe" to u.effectDescribe, "titleIconUrl" to u.titleIconUrl, "userId" to u.userId, "gender" to u.gender.name)
        }
        service.enterChatRoom(data).setCallback(object : RequestCallback<EnterChatRoomResultData> {
            override fun onSuccess(param: EnterChatRoomResultData?) {
                enteredChatRoom = imRoomId
                joinVoice(imRoomId)
                fetchQueue()
            }

            override fun onFailed(code: Int) {
                log("enter chat room failed: $code")
                activity?.toast("聊天室进入失败，请重新进入房间")
                closeRoom()
            }

            override fun onException(exception: Throwable?) {
                exception?.printStackTrace()
                activity?.toast("聊天室进入失败，请重新进入房间")
                closeRoom()
            }
        })
    }

    private fun registerObservers(register: Boolean) {
        if (observing == register) return
        observing = register
        NIMClient.getService(ChatRoomServiceObserver::class.java).observeReceiveMessage(messageObserver, register)
        NIMClient.getService(MsgServiceObserve::class.java).observeBroadcastMessage(broadcastObserver, register)
    }

    /** Fetches the channel token, then joins the voice channel; no token closes the room (error 101). */
    private fun joinVoice(channel: String) {
        val rtcManager = RtcManager(AudioRtcListener(this))
        swRtcManager = rtcManager
        mViewModel.getSwRtcToekn(this, channel, getLoginUserInfo()?.userCode ?: "0", {
            rtcManager.renewToken(it.get("data")?.takeIf { d -> d.isJsonPrimitive }?.asString)
            if (enteredChatRoom == channel) joinChannel(channel)
        }, { rtcManager.listener?.error(101) })
    }

    private fun joinChannel(channel: String) {
        val rtc = AVChatManager.getInstance()
        rtc.enableRtc()
        getRtcParameters()?.let { rtc.setParameters(it) }
        rtc.joinRoom2(channel, AVChatType.AUDIO, object : AVChatCallback<AVChatData> {
            override fun onSuccess(data: AVChatData?) {
                swRtcManager?.listener?.onJoinChannelSuccess(channel)
                // Listeners join muted; a seat opens the mic (initQueue / onQueueChange).
                updateRole(selfQueue == null)
            }

            override fun onFailed(code: Int) {
                swRtcManager?.listener?.error(code)
            }

            override fun onException(exception: Throwable?) {
                exception?.printStackTrace()
            }
        })
    }

    /** Reads the mic seats from the chat-room queue. */
    fun fetchQueue() {
        val rid = enteredChatRoom ?: return
        chatRoomService?.fetchQueue(rid)?.setCallback(object : RequestCallback<List<Entry<String, String>>> {
            override fun onSuccess(param: List<Entry<String, String>>?) {
                if (viewOrNull() != null) initQueue(param)
            }

            override fun onFailed(code: Int) {}
            override fun onException(exception: Throwable?) {}
        })
    }

    /** RTC parameters of the room type; null keeps the engine's. */
    open fun getRtcParameters(): AVChatParameters? = null

    open fun setupBaseView() {}

    open fun onGlobalLayout() {}

    /** The whole queue, as read after entering: rebuilds host, boss, seats and the own seat. */
    open fun initQueue(entries: List<Entry<String, String>>?) {
        mViewModel.resetQueueNotClearMember()
        entries ?: return
        selfQueue = null
        for (entry in entries) {
            if (entry.key.isNullOrEmpty() || entry.value.isNullOrEmpty()) continue
            val info = QueueInfo(entry.value)
            if (isMine(info)) selfQueue = if (QueueInfo.hasOccupancy(info)) info else null
            mViewModel.updateQueueInfo(info)
            parseQueue(info)
        }
        setMicMute(selfQueue?.status != QueueInfo.Status.ON_VOICE.name)
        updateRole(selfQueue == null)
    }

    /** One seat changed (a queue notification of the chat room). */
    open fun onQueueChange(queueChange: ChatRoomQueueChangeAttachment?) {
        queueChange ?: return
        when (queueChange.chatRoomQueueChangeType) {
            ChatRoomQueueChangeType.DROP -> {
                mViewModel.resetQueue()
                selfQueue = null
                updateRole(true)
            }
            else -> {
                val content = queueChange.content
                if (content.isNullOrEmpty()) return
                val info = QueueInfo(content)
                if (queueChange.chatRoomQueueChangeType == ChatRoomQueueChangeType.POLL) {
                    info.queueMember = null
                    info.status = QueueInfo.Status.IDLE.name
                }
                mViewModel.updateQueueInfo(info)
                parseQueue(info)
                onQueueChange(info)
            }
        }
    }

    /** A seat as it now stands; updates the own seat and the mic. */
    open fun onQueueChange(queueInfo: QueueInfo) {
        if (isMine(queueInfo)) {
            selfQueue = if (QueueInfo.hasOccupancy(queueInfo)) queueInfo else null
        } else if (selfQueue?.index == queueInfo.index) {
            selfQueue = null
        }
        setMicMute(selfQueue?.status != QueueInfo.Status.ON_VOICE.name)
        updateRole(selfQueue == null)
    }

    private fun isMine(info: QueueInfo): Boolean {
        val member = info.queueMember ?: return false
        val account = DemoCache.getAccount()
        return (account != null && member.userCode == account) || (member.userId == loginUser())
    }

    /**
     * Takes the host (-1) and boss (-2, -3) places apart from the grid; true when the entry was
     * such a place.
     */
    open fun parseQueue(queueInfo: QueueInfo): Boolean {
        return when (queueInfo.index) {
            -1 -> {
                hostQueue = queueInfo.takeIf { it.queueMember != null }
                true
            }
            -2, -3 -> {
                hallQueue = queueInfo.takeIf { it.queueMember != null }
                true
            }
            else -> false
        }
    }

    open fun refreshRoomDetail(roomDetail: RoomDetailInfo) {
        roomDetailInfo = roomDetail
        mViewModel.mCollectState.value = roomDetail.collectionState
    }

    open fun updateStatus(volume: Int, itemIndex: Int) {}

    /** Volumes by account (uid); each is shown on the seat the account sits on. */
    fun onAudioVolume(map: MutableMap<String, Int>) {
        for ((account, volume) in map) {
            val seat = allSeats().firstOrNull {
                val m = it.queueMember
                m != null && (m.userCode == account || m.userId == account)
            } ?: continue
            updateStatus(volume, seat.index)
        }
    }

    private fun allSeats(): List<QueueInfo> = listOfNotNull(hostQueue, hallQueue) + mQueueList

    /** Turns the microphone itself on (ON) or off (OFF). */
    fun setMicHardwareMute(voice: ClassRoomVoice) {
        when (voice) {
            ClassRoomVoice.ON -> AVChatManager.getInstance().muteLocalAudio(false)
            ClassRoomVoice.OFF -> AVChatManager.getInstance().muteLocalAudio(true)
            else -> {}
        }
    }

    open fun setMicMute(mute: Boolean) {
        AVChatManager.getInstance().muteLocalAudio(mute || isMuted)
        // the mic icon (selected: on) tells what the sound now is
        viewOrNull()?.findViewById<View?>(R.id.tvMicState)?.isSelected = !(mute || isMuted)
    }

    /** Listener (audience) or speaker in the voice channel. */
    open fun updateRole(isAudience: Boolean) {
        AVChatManager.getInstance().enableAudienceRole(isAudience)
        swRtcManager?.setClientRole(!isAudience)
    }

    /** True while the join button stands for "leave the mic / the queue". */
    fun isQueue(view: View?): Boolean = (view as? TextView)?.text?.toString() == "下麦"

    @JvmName("isQueueView")
    fun View?.isQueue(): Boolean = isQueue(this)

    /** Leaves the own seat. */
    fun userOffMic(block: (Boolean) -> Unit = {}) {
        // Naming oneself leaves the own seat (the host names others to put them on a seat).
        Api.get().put("chat/fmBox/abdicate", mapOf("roomId" to roomId, "userId" to loginUser(), "inBoxNum" to "${selfQueue?.index ?: ""}").toRequestBody())
            .defaultScheduler()
            .subscribe(UserOffMicSubscriber(true, this, JsonElement::class.java, this, block))
    }

    fun showUserPageDialog(userId: String, skill: String? = null, type: String? = null) {
        val dialog = AudioRoomUserPageDialog(roomId, skill ?: "", type ?: "")
        dialog.arguments = bundleOf("id" to userId)
        // "打赏" (0) opens the gift panel for the user alone, "@TA" (1) starts a chat line that names the user.
        dialog.setDialogListener { which, data ->
            if (which == 0) showGiftDialog(bundleOf("id" to userId, "avatar" to data["avatar"], "nick" to data["nike"]))
            if (which == 1) showInput("@${data["nike"]} ")
        }
        dialog.show(childFragmentManager, "userPage")
    }

    fun showUserPageDialog(userId: String, skill: String? = null, position: String, unused: Unit = Unit) =
        showUserPageDialog(userId, skill, position as String?)

    fun showUserPageDialog(userId: String, index: String, unused: Int = 0) =
        showUserPageDialog(userId, null, index as String?)

    fun showUserPageDialog(userId: String, micType: String, unused: Long = 0L) =
        showUserPageDialog(userId, null, micType as String?)

    /** The gift panel: for the seats, or for the one user that [args] names (id, avatar, nick). */
    fun showGiftDialog(args: Bundle = Bundle()) {
        args.putString("type", roomType.value)
        com.gartemex.siyu.ui.im.dialog.AudioRoomGiftDialog().apply { arguments = args }.show(childFragmentManager, "gift")
    }

    /** Opens the mic application list of a queue. */
    open fun showApplyDialog(type: QueueType, enterType: Int = 0) {
        val dialog = AudioRoomApplyMicDialog()
        dialog.arguments = bundleOf("id" to roomId, "queueType" to type, "enterType" to enterType)
        mApplyMicDialog = dialog
        dialog.show(childFragmentManager, "applyMic")
    }

    /** The application list is closed when its queue was reset or left. */
    open fun dismissApplyListDialog(code: String) {
        mApplyMicDialog?.takeIf { it.isAdded }?.dismissAllowingStateLoss()
        mApplyMicDialog = null
    }

    open fun dismissApplyListDialogFM(code: String) {
        dismissApplyListDialog(code)
    }

    /** The gifts a seat member received in this room. */
    fun showGiftPriceRecordingView(userId: String, goldProfit: String) {
        val dialog = AudioRoomGiftPriceDialog()
        dialog.arguments = bundleOf("id" to roomId, "userId" to userId, "data" to goldProfit)
        dialog.show(childFragmentManager, "giftPrice")
    }

    open fun joinChangeFMRoom() {}

    /** The rankings of the room's rank sheet, in the order of its tabs (财富榜, 心动榜). */
    open fun initRankList(): ArrayList<RankType> = arrayListOf(RankType.fortune, RankType.like)

    open fun initGameView(type: Int, bean: GameStartBean?) = showGameView(type, bean)

    /** A right answer of the game is told in the room's messages. */
    override fun onShowAnswerPrompt(prompt: String) = refreshMessage(CRMessage(content = prompt, type = 1), true)

    override fun onCloseGameView() = initGameView(1, null)

    override fun onHideGameView() = initGameView(1, null)

    open fun receiveBroadcast(broadcastMessage: BroadcastMessage?) {}

    open fun customMessage(message: ChatRoomMessage) {
        val code = message.remoteExtension?.get("code")?.toString() ?: return
        val ext = message.chatRoomMessageExtension
        val nick = ext?.senderNick ?: message.fromNick
        when {
            code == "ROOM_CHARTLET_MSG" -> (message.attachment as? StickerAttachment)?.content?.let {
                refreshMessage(CRMessage(userId = message.fromAccount, nick = nick, type = 5, sticker = com.google.gson.Gson().fromJson(it, StickerBean::class.java)), true)
            }
            code == "ROOM_SYSTEM_GAME_MSG" -> (message.attachment as? GameAttachment)?.let {
                refreshMessage(CRMessage(userId = message.fromAccount, nick = nick, type = 8, game = com.google.gson.Gson().fromJson(it.content, GameBean::class.java)), true)
            }
            // a gift given in the room: its receiver's heart value rises by its value, its effect plays
            code == "GIVE_GIFT_ROOM" -> com.google.gson.Gson().fromJson<RoomGiftInfo>(message.remoteExtension?.get("jsonBody")?.toString(), RoomGiftInfoToken1().type)?.let {
                onChangeGiftPrice(it.targetId, it.priceQuota.toFloat().toInt())
                roomOnGift(it)
            }
            code.startsWith("ROOM_QUEUE_") -> {
                dismissApplyListDialog(code)
                dismissApplyListDialogFM(code)
            }
            code == "ROOM_INFO_UPDATE" || code == "ROOM_HANDOVER" -> getRoomInfo(false)
            code.startsWith("GAME_") -> onGameMessage(code, message.remoteExtension?.get("jsonBody")?.toString())
            code == "ROOM_CLOSE" -> {
                activity?.toast("房间已关闭")
                closeRoom()
            }
        }
    }

    /** A chat line from a member. */
    fun messageInComing(message: ChatRoomMessage) {
        val ext = message.chatRoomMessageExtension
        refreshMessage(
            CRMessage(
                userId = message.fromAccount,
                nick = ext?.senderNick ?: message.fromNick,
                content = message.content,
                titleIcon = ext?.senderExtension?.get("titleIconUrl")?.toString() ?: ""
            ), true
        )
    }

    open fun roomOnGift(giftInfo: RoomGiftInfo) {
        mGiftMessages.add(giftInfo)
        if (!isShowEffect) showGiftEffect()
    }

    /** Plays the first queued gift effect; EffectCallback plays the next one when it ends. */
    fun showGiftEffect() {
        if (mGiftMessages.isEmpty()) {
            isShowEffect = false
            return
        }
        isShowEffect = true
        val gift = mGiftMessages[0]
        refreshMessage(CRMessage(nick = gift.fromName, content = "${gift.giftName} x${gift.giveNumber}", type = 2, gift = gift), true)
        EffectCallbackProvider(this).invoke().onFinished()
    }

    fun addToGiftNotificationData(giftInfo: RoomGiftInfo) {
        mGiftNotifications.add(giftInfo)
    }

    /** Shows the queued site-wide gift notices as room messages. */
    fun showSuperGiftNotification() {
        while (mGiftNotifications.isNotEmpty()) {
            val gift = mGiftNotifications.removeAt(0)
            refreshMessage(CRMessage(nick = gift.fromName, content = "${gift.giftName} x${gift.giveNumber}", type = 3, gift = gift), false)
        }
    }

    private var isShowEnterEffect = false

    /** Plays the queued entry effects one after another (the wearer's avatar and effect slide in). */
    fun showEnterEffect() {
        val v = viewOrNull()?.findViewById<ShowEnterEffectView>(R.id.showEnterView) ?: return
        if (isShowEnterEffect || mEnterEffects.isEmpty()) return
        val effect = mEnterEffects.removeAt(0)
        isShowEnterEffect = true
        v.update(effect.avatar, effect.decorateEffectUrl)
        v.visibility = View.VISIBLE
        v.startEnterAnim(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                v.visibility = View.GONE
                isShowEnterEffect = false
                showEnterEffect()
            }
        })
    }

    fun memberIn(attachment: ChatRoomRoomMemberInAttachment, titleIcon: String?) {
        // the tip row shows its content alone (as HTML): the name goes in it
        refreshMessage(CRMessage(userId = attachment.operator, nick = attachment.operatorNick, content = "${android.text.Html.escapeHtml(attachment.operatorNick ?: "")}进入了房间",
            titleIcon = titleIcon.takeIf { it != "null" } ?: "", type = 1), true)
    }

    fun memberExit(attachment: ChatRoomQueueChangeAttachment) {
        log("member exit: ${attachment.operator}")
    }

    fun updateRoomInfo() {
        getRoomInfo(false)
    }

    /** This user was muted in the room. */
    fun beMutedText() {
        isMuted = true
        AVChatManager.getInstance().muteLocalAudio(true)
        refreshMessage(CRMessage(content = "您已被禁言", type = 1), true)
    }

    fun cancelMute() {
        isMuted = false
        setMicMute(selfQueue?.status != QueueInfo.Status.ON_VOICE.name)
    }

    fun memberMuteAdd(attachment: ChatRoomQueueChangeAttachment) {
        log("muted: ${attachment.targets}")
    }

    fun memberMuteAdd(attachment: ChatRoomTempMuteAddAttachment) {
        log("temp muted: ${attachment.targets} ${attachment.muteDuration}")
    }

    fun memberMuteRemove(attachment: ChatRoomQueueChangeAttachment) {
        log("unmuted: ${attachment.targets}")
    }

    fun memberMuteRemove(attachment: ChatRoomTempMuteRemoveAttachment) {
        log("temp unmuted: ${attachment.targets}")
    }

    /** Adds a line to the room's message list. */
    fun refreshMessage(message: CRMessage, scrollToEnd: Boolean) {
        mMessages.add(message)
        messageAdapter.notifyItemInserted(mMessages.size - 1)
        if (scrollToEnd) messageList?.scrollToPosition(mMessages.size - 1)
        log("room message: ${message.nick}: ${message.content ?: message.textList}")
    }

    fun refreshCollectState(state: StateBoolean) {
        viewOrNull()?.findViewById<ImageView?>(R.id.iv_collect)?.let {
            it.isEnabled = true
            it.isSelected = state == StateBoolean.YES
        }
    }

    open fun onChangeGiftPrice(targetId: String, priceQuota: Int) {
        mViewModel.updateRoomStatistics(priceQuota.toFloat())
    }

    open fun onClearGiftPrice(userId: String) {}

    open fun onChangePriceState(state: Boolean) {
        mViewModel.chantQueueState(state)
    }

    open fun onChangeHallMasterState(state: Int) {}

    /** Back: asks whether to leave or to keep the room in a floating window. */
    open fun onBackPressed() {
        val dialog = AudioRoomLeaveDialog()
        val action = CloseButtonAction(this)
        dialog.setDialogListener { which, data -> action(which, data) }
        dialog.show(childFragmentManager, "leave")
    }

    /** Keeps the room running in a floating window and goes back to the app. */
    fun showFloatWindow() {
        val ctx = context ?: return
        EasyFloat.with(ctx)
            .setTag("chatRoom")
            .setGravity(Gravity.END or Gravity.CENTER_VERTICAL)
            .setLayout(R.layout.float_chat_room) { v ->
                floatView = v
                FloatRoomViewInvoker(this).invoke(v)
            }
            .registerCallback(FloatWindowConfig(this))
            .show()
    }

    fun clearEasyFloataAnimation() {
        floatView?.findViewById<View?>(R.id.ivRoom)?.clearAnimation()
        floatView = null
    }

    /** The floating window's view while it is shown. */
    internal var floatView: View? = null

    /** Leaves the room and closes the room screen. */
    fun closeRoom() {
        closeRoom2()
        activity?.finish()
    }

    /** Leaves the room (backend, IM chat room, voice channel) but keeps the screen. */
    fun closeRoom2() {
        if (closed) return
        closed = true
        collectDownTimer?.cancel()
        collectDownTimer = null
        registerObservers(false)
        enteredChatRoom?.let { rid ->
            AVChatManager.getInstance().leaveRoom2(rid, null)
            AVChatManager.getInstance().disableRtc()
            chatRoomService?.exitChatRoom(rid)
        }
        swRtcManager = null
        enteredChatRoom = null
        if (EasyFloat.appFloatIsShow("chatRoom")) EasyFloat.dismissAppFloat("chatRoom")
    }

    override fun onDestroyView() {
        messageList = null
        viewOrNull()?.viewTreeObserver?.removeOnGlobalLayoutListener(globalLayoutListener)
        super.onDestroyView()
    }

    override fun onDestroy() {
        closeRoom2()
        super.onDestroy()
    }
}
