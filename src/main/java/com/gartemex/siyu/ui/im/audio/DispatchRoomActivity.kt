/*
 * Runs the dispatch-room screen of an audio chat room (room type ARRANGE). The screen has a host
 * seat, a boss seat at queue index -2 and a four-column grid of ordinary seats fed by the view
 * model's queue list. Queue updates arrive through parseQueue, initQueue and onQueueChange, which
 * refresh the boss seat, the grid adapter and, via checkSelfState, the order button. That button
 * shows whether the user is seated, queued with a position, or free to order. Room detail loads
 * through getRoomInfo into refreshRoomDetail, which also fetches the current dispatch order to
 * show or hide the boss-demand button and popup.
 */
package com.gartemex.siyu.ui.im.audio

import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import cn.kt.baselib.mynet.ClassRoomVoice
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.invisible
import cn.kt.baselib.utils.log
import cn.kt.baselib.utils.optInt
import cn.kt.baselib.utils.visible

import com.gartemex.siyu.R
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.ChatRoomType
import com.gartemex.siyu.net.QueueType
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.net.StateBoolean
import com.gartemex.siyu.ui.im.audio.adapter.QueueAdapter
import com.gartemex.siyu.ui.im.model.DispatchInfo
import com.gartemex.siyu.ui.im.model.DispatchState
import com.gartemex.siyu.ui.im.model.QueueInfo
import com.gartemex.siyu.ui.im.model.QueueMember
import com.gartemex.siyu.ui.im.model.RoomDetailInfo
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.getLoginUserInfo
import com.gartemex.siyu.util.getDp2px
import com.gartemex.siyu.view.AvatarView
import com.gartemex.siyu.view.WaveView
import com.example.liv_common_renyu.itemdecoratio.GirdItemDecoration
import com.example.zhouwei.library.CustomPopWindow
import com.netease.nimlib.sdk.avchat.model.AVChatParameters
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage
import com.netease.nimlib.sdk.chatroom.model.ChatRoomQueueChangeAttachment
import com.netease.nimlib.sdk.msg.constant.ChatRoomQueueChangeType
import com.netease.nimlib.sdk.msg.model.BroadcastMessage
import com.netease.nimlib.sdk.util.Entry
import com.netease.yunxin.base.thread.ThreadUtils

import com.chad.library.adapter.base.listener.OnItemClickListener

import splitties.toast.toast

/**
 * Reads selfQueue, hostQueue, bossQueue, mQueueList and mViewModel, which are not declared in this
 * class, and overrides hooks called from BaseAudioActivity.
 */
class DispatchRoomActivity : BaseAudioActivity() {
    override val roomType: ChatRoomType
        get() = ChatRoomType.ARRANGE

    /**
     * Last room detail passed to refreshRoomDetail; checkGoldState reads its queue states to
     * decide which apply dialog to open.
     */
    private var mRoomDetail: RoomDetailInfo? = null
    /**
     * Host member taken from roomDetail.boxVo.hostUserVo; left unchanged when either of those is
     * null.
     */
    private var mHost: QueueMember? = null
    /**
     * Member on the boss seat (index -2), set only by refreshBossState; null means the seat is
     * empty, which makes the flBoss click offer an application instead of a profile.
     */
    private var mBoss: QueueMember? = null
    /**
     * The adapter holds mQueueList itself, and the queue observer edits that same list in place
     * before notifying, so the list reference must not be replaced.
     */
    private val queueAdapter: QueueAdapter by lazy { QueueAdapter(mQueueList) }
    /**
     * Latest dispatch order from getNewestInfo, read by the boss-demand popup when it is built.
     */
    private var dispatchInfo: DispatchInfo? = null
    /**
     * Kept so compileBossDemandView(false) can dismiss the open popup and release it.
     */
    var bossDemandPopupWindow: CustomPopWindow? = null
    /**
     * Skill id of the current dispatch order, passed to the boss profile dialog; empty until
     * getNewestInfo succeeds.
     */
    var skill: String = ""

    override fun receiveBroadcast(broadcastMessage: BroadcastMessage?) {

    }

    /**
     * Makes the enterType check in refreshRoomDetail run only on the first refresh.
     */
    private var isFirst = true

    /**
     * Starts with the mic icon in the off state and registers observers bound to the view
     * lifecycle, so they stop with the view.
     */
    override fun onFirstVisibleToUser() {
        super.onFirstVisibleToUser()
        setMicViewMute(ClassRoomVoice.VIEWOFF)
        mViewModel.mQueueList.observe(viewLifecycleOwner, Observer { list ->
            mQueueList.clear()
            // Entries with a negative index (host -1, boss -2) are dropped so only grid seats
            // remain; for example indices -2, -1, 0, 1 leave seats 0 and 1. A null list empties
            // the grid.
            mQueueList.addAll(list?.filter { it.index >= 0 } ?: arrayListOf())
            queueAdapter.notifyDataSetChanged()
        })
        // Resets the host avatar and nickname to the empty placeholder first and overwrites them
        // only when a member is present, so a host leaving clears the seat.
        mViewModel.mHostQueue.observe(viewLifecycleOwner, Observer {
            hostQueue = it
            requireView().findViewById<AvatarView>(R.id.ivHost)
                .setImageURI("", "", R.mipmap.ic_seat_empty)
            requireView().findViewById<TextView>(R.id.tvHostNick).text = "等待上麦"
            val queue = hostQueue
            if (queue != null) {
                val dataMember = queue.queueMember
                if (dataMember != null) {
                    requireView().findViewById<AvatarView>(R.id.ivHost).setImageURI(
                        dataMember.decorateAvatarUrl,
                        dataMember.avatar,
                        R.mipmap.ic_seat_empty
                    )
                    requireView().findViewById<TextView>(R.id.tvHostNick).text = dataMember.nick
                }
            }
        })
        requireView().findViewById<ImageView>(R.id.ivBossDemand)
            .setOnClickListener { onBossDemandButtonClick(it) }
    }

    /**
     * Builds the boss-demand popup from dispatchInfo each time; the arrow icon switches to up when
     * shown, and the dismiss listener switches it back down.
     */
    protected fun onBossDemandButtonClick(view: View) {
        val contentView =
            layoutInflater.inflate(
                R.layout.dialog_audio_room_boss_demand,
                null
            )
        val tvDemandSpecialty =
            contentView.findViewById<TextView>(R.id.tvDemandSpecialty)
        val tvRemark = contentView.findViewById<TextView>(R.id.tvRemark)
        val tvSex = contentView.findViewById<TextView>(R.id.tvSex)
        val tvPrice = contentView.findViewById<TextView>(R.id.tvPrice)
        tvDemandSpecialty.text = dispatchInfo?.skillName
        tvRemark.text = dispatchInfo?.mark
        tvSex.text = dispatchInfo?.gender?.value
        // Price range text, e.g. minMoney 10 and maxMoney 50 give "10-50币".
        tvPrice.text = "${dispatchInfo?.minMoney}-${dispatchInfo?.maxMoney}币"

        //跑马灯
        tvRemark.isSelected = true

        // Anchored below the clicked view, shifted 80 px left; an outside touch dismisses it.
        bossDemandPopupWindow =
            CustomPopWindow.PopupWindowBuilder(context!!)
                .enableOutsideTouchableDissmiss(true)
                .setOnDissmissListener {
                    requireView().findViewById<ImageView>(R.id.ivBossDemand)
                        .setImageResource(R.mipmap.ic_chatroom_boss_demand_down)
                }
                .setView(contentView)
                .create()
                .showAsDropDown(view, -80, 0, Gravity.CENTER)
        requireView().findViewById<ImageView>(R.id.ivBossDemand)
            .setImageResource(R.mipmap.ic_chatroom_boss_demand_up)
    }

    /**
     * Wires the seat grid and every click handler; circle and circle2 are the host and boss wave
     * views that updateStatus uses for indexes -1 and -2.
     */
    override fun setupBaseView() {
        circle = view?.findViewById(R.id.waveView)
        circle2 = view?.findViewById(R.id.waveView2)
        // Four columns lay the eight seats out in two rows, with 6 dp spacing from the item
        // decoration.
        requireView().findViewById<RecyclerView>(R.id.rcyQueueRecyclerView).layoutManager =
            GridLayoutManager(context, 4)
        requireView().findViewById<RecyclerView>(R.id.rcyQueueRecyclerView)
            .addItemDecoration(GirdItemDecoration(4, 6.getDp2px()))
        (requireView().findViewById<RecyclerView>(R.id.rcyQueueRecyclerView).itemAnimator as SimpleItemAnimator).supportsChangeAnimations =
            false
        requireView().findViewById<RecyclerView>(R.id.rcyQueueRecyclerView).adapter = queueAdapter
        // LOCKING seats ignore taps; IDLE or blank seats start an application unless the user
        // already holds a queue entry; occupied seats open the occupant's profile with the seat
        // index.
        queueAdapter.setOnItemClickListener(
            OnItemClickListener { _, _, position ->
                val queueInfo = mQueueList[position]
                if (queueInfo.status == QueueInfo.Status.LOCKING.name) {
                    return@OnItemClickListener
                }
                if (queueInfo.status == QueueInfo.Status.IDLE.name || queueInfo.status.isNullOrEmpty()) {
                    // A non-null selfQueue means the user already has a seat or queue entry, so a
                    // second application is not started.
                    if (selfQueue != null) {
                        return@OnItemClickListener
                    }

                    checkGoldState()
                } else {
                    showUserPageDialog(
                        queueInfo.queueMember?.userId ?: "",
                        position = queueInfo.index.toString()
                    )
                }
            })
        // Opens the host profile with position "-1" only for these occupied statuses; any other
        // status makes the tap do nothing.
        requireView().findViewById<AvatarView>(R.id.ivHost).setOnClickListener {
            if (hostQueue?.status == QueueInfo.Status.ON_VOICE.name ||
                hostQueue?.status == QueueInfo.Status.OFF_VOICE.name

                || hostQueue?.status == QueueInfo.Status.LOCKING.name

                || hostQueue?.status == QueueInfo.Status.HOST.name
                || hostQueue?.status == QueueInfo.Status.BAN_VOICE.name
            ) {
                showUserPageDialog(hostQueue?.queueMember?.userId ?: "", position = "-1")
            }
        }
        // An empty boss seat resets its label and offers a BOOS application unless the user is
        // already queued. A seat held by the user does nothing. Any other occupant opens a profile
        // with the skill and position "-2".
        requireView().findViewById<ConstraintLayout>(R.id.flBoss).setOnClickListener {
            if (mBoss == null) {
                requireView().findViewById<TextView>(R.id.tvMasterNick).text = "等待上麦"
                if (selfQueue != null) {
                    return@setOnClickListener
                }
                showApplyDialog(QueueType.BOOS)
            } else {
                if (mBoss?.userId == loginUser()) {
                    return@setOnClickListener
                }

                showUserPageDialog(
                    mBoss!!.userId ?: "",
                    skill ?: "",
                    position = "-2"
                )
            }
        }
        // Order button: a seated or queued user leaves the mic; anyone else applies for the boss
        // seat.
        requireView().findViewById<TextView>(R.id.tvOrder).setOnClickListener {
            if (selfQueue != null) {
                userOffMic()
            } else {
                showApplyDialog(QueueType.BOOS)
            }
        }


        // Mic toggle compares the icon's selected state with VIEWOFF. Hardware mute and icon
        // always change together, and a BAN_VOICE user is blocked from unmuting with a toast.
        requireView().findViewById<ImageView>(R.id.tvMicState).setOnClickListener {
            if (selfQueue == null) return@setOnClickListener

            if (requireView().findViewById<ImageView>(R.id.tvMicState).isSelected == ClassRoomVoice.VIEWOFF.value) {
                if (selfQueue?.status == QueueInfo.Status.BAN_VOICE.name) {
                    toast("您已被禁言，暂时不能说话")
                    return@setOnClickListener
                }
                setMicHardwareMute(ClassRoomVoice.ON)
                setMicViewMute(ClassRoomVoice.VIEWON)
            } else {
                setMicHardwareMute(ClassRoomVoice.OFF)
                setMicViewMute(ClassRoomVoice.VIEWOFF)
            }
        }
    }

    /**
     * Priority is player queue open, then boss queue open, then the user's own game-apply
     * qualification. For example, if both queue states are YES the PLAYER dialog opens.
     */
    private fun checkGoldState() {
        if (mRoomDetail?.playerQueueState == StateBoolean.YES) {
            showApplyDialog(QueueType.PLAYER)
        } else if (mRoomDetail?.boosQueueState == StateBoolean.YES) {
            showApplyDialog(QueueType.BOOS)
        } else {
            if (getLoginUserInfo()?.gameApplyState == StateBoolean.YES) {
                showApplyDialog(QueueType.PLAYER)
            } else {
                toast("请先开通大神资质")
            }
        }
    }

    /**
     * Shows the loading overlay only when asked; onRequestFinish hides it again.
     */
    override fun getRoomInfo(showLoading: Boolean) {
        if (showLoading) requireView().findViewById<FrameLayout>(R.id.flLoading)?.visible()
        mViewModel.loadDetailInfoRefresh(this, "chat/info/pd")
    }

    override fun refreshRoomDetail(roomDetail: RoomDetailInfo) {
        super.refreshRoomDetail(roomDetail)
        mRoomDetail = roomDetail
        roomDetail.boxVo?.let {
            it.hostUserVo?.let {
                mHost = it
            }
        }
        // Every detail refresh also refetches the dispatch order, keeping the boss-demand button
        // current.
        getNewestInfo()

        if (isFirst) {
            isFirst = false
            // enterType comes from the arguments; no arguments or no key gives 0, and only 1 opens
            // the player apply dialog.
            val enterType = arguments?.run {
                if (containsKey("enterType")) {
                    getInt("enterType")
                } else {
                    0
                }
            } ?: 0
            if (enterType == 1) {
                showApplyDialog(QueueType.PLAYER, 1)
            }
        }
        // A user who already holds a queue entry returns here, leaving the order button as
        // checkSelfState last set it.
        if (selfQueue != null) {
            return
        }

        if (mRoomDetail?.boosQueueState == StateBoolean.YES) {
            requireView().findViewById<TextView>(R.id.tvOrder).visible()
        } else if ((mRoomDetail?.playerQueueState ?: null) == StateBoolean.YES) {
            requireView().findViewById<TextView>(R.id.tvOrder).visible()
        } else {
            requireView().findViewById<TextView>(R.id.tvOrder).visible()
        }
        checkSelfState()
    }

    /**
     * Stores the boss queue entry and member. An empty seat hides avatar and status hint and shows
     * the placeholder. The hint is visible only for BAN_VOICE, and otherwise invisible so the
     * layout keeps its space.
     */
    private fun refreshBossState(queueInfo: QueueInfo?) {
        this.bossQueue = queueInfo
        mBoss = queueInfo?.queueMember
        if (mBoss == null) {
            requireView().findViewById<TextView>(R.id.tvMasterNick).text = "等待上麦"
            requireView().findViewById<AvatarView>(R.id.ivMaster).gone()
            requireView().findViewById<ImageView>(R.id.ivBoosStatusHint).gone()
        } else {
            if (queueInfo?.status == QueueInfo.Status.BAN_VOICE.name) {
                requireView().findViewById<ImageView>(R.id.ivBoosStatusHint).visible()
            } else {
                requireView().findViewById<ImageView>(R.id.ivBoosStatusHint).invisible()
            }
            requireView().findViewById<AvatarView>(R.id.ivMaster).visible()
            requireView().findViewById<AvatarView>(R.id.ivMaster).setImageURI(
                mBoss?.decorateAvatarUrl,
                mBoss?.avatar
            )
            requireView().findViewById<TextView>(R.id.tvMasterNick).text = mBoss?.nick
        }
    }

    /**
     * After the base class parses the queue, the user's role follows their own status: ON_VOICE or
     * OFF_VOICE speak, and any other status becomes audience.
     */
    override fun initQueue(queueList: List<Entry<String, String>>?) {
        super.initQueue(queueList)
        if (selfQueue != null) {
            if ((selfQueue?.status == QueueInfo.Status.ON_VOICE.name)
                || selfQueue?.status == QueueInfo.Status.OFF_VOICE.name
            ) {
                updateRole(false)
            } else {
                updateRole(true)
            }
        }
        queueAdapter.notifyDataSetChanged()
        checkSelfState()
    }

    /**
     * Index -2 is the boss seat. Only OFF_VOICE, BAN_VOICE and ON_VOICE count as occupied, so any
     * other status clears the seat. The base class result is returned unchanged.
     */
    override fun parseQueue(queueInfo: QueueInfo): Boolean {
        if (queueInfo.index == -2) {
            if ((queueInfo?.status == QueueInfo.Status.OFF_VOICE.name)
                || (queueInfo?.status == QueueInfo.Status.BAN_VOICE.name)
                || (queueInfo?.status == QueueInfo.Status.ON_VOICE.name)
            ) {
                refreshBossState(queueInfo)
            } else {
                refreshBossState(null)
            }
        }

        return super.parseQueue(queueInfo)
    }

    /**
     * Captures the wave view of grid positions 0 to 7 after layout; findViewByPosition gives null
     * for positions not laid out, so these fields may stay null.
     */
    override fun onGlobalLayout() {
        super.onGlobalLayout()
        circle_wave_00 = requireView().findViewById<RecyclerView>(R.id.rcyQueueRecyclerView)
            ?.layoutManager?.findViewByPosition(0)?.findViewById(R.id.circle)
        circle_wave_01 = requireView().findViewById<RecyclerView>(R.id.rcyQueueRecyclerView)
            ?.layoutManager?.findViewByPosition(1)?.findViewById(R.id.circle)
        circle_wave_02 = requireView().findViewById<RecyclerView>(R.id.rcyQueueRecyclerView)
            ?.layoutManager?.findViewByPosition(2)?.findViewById(R.id.circle)
        circle_wave_03 = requireView().findViewById<RecyclerView>(R.id.rcyQueueRecyclerView)
            ?.layoutManager?.findViewByPosition(3)?.findViewById(R.id.circle)
        circle_wave_04 = requireView().findViewById<RecyclerView>(R.id.rcyQueueRecyclerView)
            ?.layoutManager?.findViewByPosition(4)?.findViewById(R.id.circle)
        circle_wave_05 = requireView().findViewById<RecyclerView>(R.id.rcyQueueRecyclerView)
            ?.layoutManager?.findViewByPosition(5)?.findViewById(R.id.circle)
        circle_wave_06 = requireView().findViewById<RecyclerView>(R.id.rcyQueueRecyclerView)
            ?.layoutManager?.findViewByPosition(6)?.findViewById(R.id.circle)
        circle_wave_07 = requireView().findViewById<RecyclerView>(R.id.rcyQueueRecyclerView)
            ?.layoutManager?.findViewByPosition(7)?.findViewById(R.id.circle)
    }

    /**
     * A DROP change skips the adapter refresh, but the user's own button state is still
     * recomputed.
     */
    override fun onQueueChange(attachment: ChatRoomQueueChangeAttachment?) {
        super.onQueueChange(attachment)
        if (attachment?.chatRoomQueueChangeType != ChatRoomQueueChangeType.DROP) {
            queueAdapter.notifyDataSetChanged()
        }
        checkSelfState()
    }

    /**
     * Lets the base class handle the single entry first, then updates the boss seat from it.
     */
    override fun onQueueChange(queueInfo: QueueInfo) {
        super.onQueueChange(queueInfo)
        parseQueue(queueInfo)
    }

    var circle_00: TextView? = null
    /**
     * Wave views for grid seats 0 to 7, refreshed by onGlobalLayout and chosen by seat index in
     * updateStatus.
     */
    var circle_wave_00: WaveView? = null
    var circle_01: TextView? = null
    var circle_wave_01: WaveView? = null
    var circle_02: TextView? = null
    var circle_wave_02: WaveView? = null
    var circle_03: TextView? = null
    var circle_wave_03: WaveView? = null
    var circle_04: TextView? = null
    var circle_wave_04: WaveView? = null
    var circle_05: TextView? = null
    var circle_wave_05: WaveView? = null
    var circle_06: TextView? = null
    var circle_wave_06: WaveView? = null
    var circle_07: TextView? = null
    var circle_wave_07: WaveView? = null

    /**
     * Switches to the UI thread before touching views. Indexes 0 to 7 map to grid waves, -1 to the
     * host wave and -2 to the boss wave; any other index is ignored.
     */
    override fun updateStatus(volume: Int, itemIndex: Int) {
        super.updateStatus(volume, itemIndex)
        ThreadUtils.runOnUiThread {
            when (itemIndex) {
                0 -> {
                    //说话动效
                    changeVoiceView(volume, circle_00, circle_wave_00)
                }
                1 -> {
                    changeVoiceView(volume, circle_01, circle_wave_01)
                }
                2 -> {
                    changeVoiceView(volume, circle_02, circle_wave_02)
                }
                3 -> {
                    changeVoiceView(volume, circle_03, circle_wave_03)
                }
                4 -> {
                    changeVoiceView(volume, circle_04, circle_wave_04)
                }
                5 -> {
                    changeVoiceView(volume, circle_05, circle_wave_05)
                }
                6 -> {
                    changeVoiceView(volume, circle_06, circle_wave_06)
                }
                7 -> {
                    changeVoiceView(volume, circle_07, circle_wave_07)
                }
                -1 -> {
                    changeVoiceView(volume, circle_00, circle)
                }
                -2 -> {
                    changeVoiceView(volume, circle_00, circle2)
                }
            }
        }
    }

    /**
     * Volume 0 or below hides and stops the wave, and any positive volume shows and starts it; a
     * null wave view is skipped.
     */
    fun changeVoiceView(volume: Int, textview: TextView?, waveView: WaveView?) {
        if (volume <= 0) {
            waveView?.invisible()
            waveView?.stop()
        } else {
            waveView?.visible()
            waveView?.start()
        }
    }

    /**
     * Recomputes the order button and mic icon from the user's queue state. A seated user gets the
     * leave label and a visible mic toggle.
     */
    private fun checkSelfState() {
        if (selfQueue != null) {//已经上麦
            if (selfQueue?.index == -2) {
                requireView().findViewById<TextView>(R.id.tvOrder)?.text = "下麦"
                requireView().findViewById<TextView>(R.id.tvOrder)
                    ?.setBackgroundResource(R.mipmap.ic_chat_room_oval)
            } else {
                requireView().findViewById<TextView>(R.id.tvOrder)?.text = "下麦"
                requireView().findViewById<TextView>(R.id.tvOrder)
                    ?.setBackgroundResource(R.mipmap.ic_chat_room_oval)
            }
            requireView().findViewById<ImageView>(R.id.tvMicState)?.visible()
        } else {//排队
            // For a user without a seat, nothing happens while the view model has no room detail
            // yet.
            mViewModel.mRoomDetail.value?.apply {
                if (boosQueueState == StateBoolean.YES || playerQueueState == StateBoolean.YES) {
                    // Boss queue takes precedence when both queues are open.
                    var type = QueueType.PLAYER
                    if (boosQueueState == StateBoolean.YES) type =
                        QueueType.BOOS
                    mViewModel.getMicQueueInfo(
                        helper = this@DispatchRoomActivity,
                        queueType = type
                    ) {
                        val index = it.optInt("index")
                        // The server position drives the button. Index 0 or below means the user
                        // is not queued, so the apply state resets to NO. Index 3, for example,
                        // shows "3" on the round background.
                        if (index <= 0) {
                            mViewModel.updateApplyMicState(type, StateBoolean.NO)
                        } else {
                            requireView().findViewById<TextView>(R.id.tvOrder)?.text = "$index"
                            requireView().findViewById<TextView>(R.id.tvOrder)
                                ?.setBackgroundResource(R.mipmap.ic_chat_room_round)
                        }
                    }
                } else {
                    // With both queues closed, the button offers ordering and the mic toggle is
                    // hidden.
                    requireView().findViewById<TextView>(R.id.tvOrder)?.text = "点单"
                    requireView().findViewById<TextView>(R.id.tvOrder)
                        ?.setBackgroundResource(R.mipmap.ic_chat_room_oval)
                    requireView().findViewById<TextView>(R.id.tvOrder)?.visible()
                    requireView().findViewById<ImageView>(R.id.tvMicState)?.gone()
                }
            }
        }
    }

    override fun getRtcParameters(): AVChatParameters {
        val parameters = AVChatParameters()
        // Sets the multi-mode session user role to 1 for the RTC session.
        parameters.setInteger(AVChatParameters.KEY_SESSION_MULTI_MODE_USER_ROLE, 1)
        return parameters
    }

    override fun customMessage(message: ChatRoomMessage) {
        super.customMessage(message)
        // Only the ROOM_REPLACE_ARRANGE code is handled here, by refetching the dispatch order;
        // other codes are left to the base class.
        val code = message.remoteExtension?.get("code")
        when (code) {
            "ROOM_REPLACE_ARRANGE" -> {
                getNewestInfo()
            }
        }
    }

    /**
     * Fetches chat/fmArrange/{roomId}. On success it stores the order and skill. CONDUCT and
     * NOT_SEKECTED show the demand button, and every other state hides it. A null payload changes
     * nothing.
     */
    private fun getNewestInfo() {
        Api.get().get("chat/fmArrange/${roomId}")
            .defaultScheduler()
            .subscribe(object : RespSubscriber<DispatchInfo>(this) {
                override fun onSuccess(data: DispatchInfo?, msg: String?) {
                    data?.apply {
                        dispatchInfo = data
                        skill = skillId ?: ""
                        when (data.state) {
                            DispatchState.CONDUCT, DispatchState.NOT_SEKECTED -> {
                                compileBossDemandView(true)
                            }
                            else -> {
                                compileBossDemandView(false)
                            }
                        }
                    }
                }

                override fun showToast(): Boolean {
                    return true
                }

                override fun onError(code: Int, msg: String?) {
                    super.onError(code, msg)
                }
            })
    }

    /**
     * Showing resets the arrow to down. Hiding also dismisses and releases any open popup, so it
     * cannot outlive the order.
     */
    fun compileBossDemandView(isShow: Boolean) {
        if (isShow) {
            requireView().findViewById<ImageView>(R.id.ivBossDemand)
                .setImageResource(R.mipmap.ic_chatroom_boss_demand_down)
            requireView().findViewById<ImageView>(R.id.ivBossDemand).visible()
        } else {
            requireView().findViewById<ImageView>(R.id.ivBossDemand).gone()
            bossDemandPopupWindow?.dissmiss()
            bossDemandPopupWindow = null
        }
    }

    /**
     * 设置静音标识
     **/
    fun setMicViewMute(mute: ClassRoomVoice) {
        // Only the view values VIEWON and VIEWOFF change the icon; other ClassRoomVoice values are
        // ignored here.
        when (mute) {
            ClassRoomVoice.VIEWON -> {
                requireView().findViewById<ImageView>(R.id.tvMicState).isSelected =
                    ClassRoomVoice.VIEWON.value
            }
            ClassRoomVoice.VIEWOFF -> {
                requireView().findViewById<ImageView>(R.id.tvMicState).isSelected =
                    ClassRoomVoice.VIEWOFF.value
            }
            else -> {
            }
        }
    }

    /**
     * When the user becomes audience while the icon shows the mic on, both hardware and icon are
     * muted so they stay in step.
     */
    override fun updateRole(isAudience: Boolean) {
        super.updateRole(isAudience)
        if (isAudience) {//语音关闭
            if (requireView().findViewById<ImageView>(R.id.tvMicState).isSelected == ClassRoomVoice.VIEWON.value) {
                setMicHardwareMute(ClassRoomVoice.OFF)
                setMicViewMute(ClassRoomVoice.VIEWOFF)
            }
        }
    }

    override fun onRequestFinish() {
        super.onRequestFinish()
        // Hides the loading overlay that getRoomInfo(true) showed.
        requireView().findViewById<FrameLayout>(R.id.flLoading)?.gone()

        log("--------onRequestFinish------>")
    }

    /**
     * Reset messages close the apply list and warn the user only while view.isQueue() holds on the
     * order button. A quit closes it unconditionally. Every type then reloads room info without
     * the overlay.
     */
    override fun dismissApplyListDialog(type: String) {
        when (type) {
            "ROOM_QUEUE_RESET_BOOS", "ROOM_QUEUE_RESET_PLAYER" -> {
                val view = requireView().findViewById<TextView>(R.id.tvOrder)
                if (view.isQueue()) {
                    toast("主持人拒绝了您的上麦请求")
                    super.dismissApplyListDialog(type)
                    // Clearing the tag on tvJoin goes with closing the apply list.
                    requireView().findViewById<TextView>(R.id.tvJoin)?.tag = null
                }
            }
            "ROOM_QUEUE_QUIT" -> {
                super.dismissApplyListDialog(type)
                requireView().findViewById<TextView>(R.id.tvJoin)?.tag = null
            }
        }

        getRoomInfo(false)
    }

    override fun getContentViewID() = R.layout.activity_dispatch_room
    override fun getTopLayoutID() = R.layout.dispatch_room_top_views
}
