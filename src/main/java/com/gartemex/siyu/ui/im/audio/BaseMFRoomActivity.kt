/*
 * Runs the seat area of a pairing voice room: it copies seat queues into a four-column grid of
 * eight seats plus separate host and boss panels, and moves the UI through the pairing phases that
 * room detail reports. Seat data comes from chat-room queue entries through initQueue, or from
 * view-model LiveData, into the shared mQueueList that queueAdapter renders. Gift totals are
 * patched in place from pushes or reloaded from the statistics endpoint. refreshRoomDetail sets
 * the phase tabs, choose mode and the chosen target, and a Handler runs the choice countdown
 * (message 0) and hides the pairing result panel (message 1).
 */
package com.gartemex.siyu.ui.im.audio

import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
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
import com.gartemex.siyu.net.Gender
import com.gartemex.siyu.net.QueueType
import com.gartemex.siyu.net.RoomFriendState
import com.gartemex.siyu.net.StateBoolean
import com.gartemex.siyu.ui.im.DemoCache
import com.gartemex.siyu.ui.im.audio.adapter.MatchUserAdapter
import com.gartemex.siyu.ui.im.audio.adapter.QueueInfoMFAdapter
import com.gartemex.siyu.ui.im.model.MFRoomPushBean
import com.gartemex.siyu.ui.im.model.MatchInfo
import com.gartemex.siyu.ui.im.model.QueueInfo
import com.gartemex.siyu.ui.im.model.RoomChooseInfo
import com.gartemex.siyu.ui.im.model.RoomDetailInfo
import com.gartemex.siyu.ui.im.model.RoomGiftInfo
import com.gartemex.siyu.util.getGiftNumber
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.loginUserInfo
import com.gartemex.siyu.view.AvatarView
import com.gartemex.siyu.view.WaveView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.netease.nimlib.sdk.avchat.model.AVChatParameters
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage
import com.netease.nimlib.sdk.chatroom.model.ChatRoomQueueChangeAttachment
import com.netease.nimlib.sdk.msg.constant.ChatRoomQueueChangeType
import com.netease.nimlib.sdk.msg.model.BroadcastMessage
import com.netease.nimlib.sdk.util.Entry
import com.netease.yunxin.base.thread.ThreadUtils

import splitties.toast.toast

/**
 * Base screen for pairing rooms that subclasses extend through whenPublishMatch. It is its own
 * Handler.Callback, so delayed messages posted to mHandler come back to handleMessage.
 */
abstract class BaseMFRoomActivity : BaseAudioActivity(), Handler.Callback {

    /**
     * Wraps the same mQueueList that the observers and initQueue change in place, so every change
     * to the list only shows after a notify call on this adapter.
     */
    internal val queueAdapter by lazy { QueueInfoMFAdapter(mQueueList) }
    /**
     * Backing list for the rvMatch adapter; customMessage replaces its contents when a SHOW_PAIR
     * push arrives.
     */
    protected val matchInfoList = ArrayList<MatchInfo>()
    /**
     * Created lazily with this class as the callback; message 0 is the countdown tick and message
     * 1 hides the match panel.
     */
    private val mHandler by lazy { Handler(this) }

    /**
     * Latest choiceVo from refreshRoomDetail; the countdown reads its choiceTime and initQueue
     * reads its state.
     */
    internal var mChooseInfo: RoomChooseInfo? = null
    /**
     * User id that the logged-in user has chosen, filled by processChooseInfo; an empty string
     * means no choice, so no seat is marked selected.
     */
    internal var mChooseId: String = ""

    override fun receiveBroadcast(broadcastMessage: BroadcastMessage?) {
    }

    /**
     * Starts with the mic button shown as off, then subscribes to the three queue LiveData sources
     * that fill the grid, the boss panel and the host panel.
     */
    override fun onFirstVisibleToUser() {
        super.onFirstVisibleToUser()
        setMicViewMute(ClassRoomVoice.VIEWOFF)
        mViewModel.mQueueList.observe(this, Observer {
            mQueueList.clear()
            // Only entries with index >= 0 go into the grid, because updateStatus gives the host
            // and boss negative positions.
            if (it != null) mQueueList.addAll(it.filter { return@filter it.index >= 0 })
            // When at least one seat is occupied, the statistics request runs and notifies the
            // adapter on success. Otherwise the elvis branch notifies directly, since let returns
            // Unit (non-null) only when a member exists.
            mQueueList.firstOrNull { it.queueMember != null }
                ?.let { queryStatisticsInfo() } ?: queueAdapter.notifyDataSetChanged()
        })
        mViewModel.mHallQueue.observe(
            viewLifecycleOwner,
            Observer {
                // The boss panel is first reset to the empty-seat icon and waiting text, then
                // filled in only if a member is present.
                hallQueue = it
                val icon = R.mipmap.ic_seat_empty
                requireView().findViewById<AvatarView>(R.id.ivMaster)
                    .setImageURI("", "", icon)
                requireView().findViewById<TextView>(R.id.tvMasterNick).text = "等待上麦"
                if (hallQueue?.queueMember != null) queryStatisticsInfo()
                hallQueue?.queueMember?.apply {
                    requireView().findViewById<AvatarView>(R.id.ivMaster)
                        .setImageURI(decorateAvatarUrl, avatar, icon)
                    requireView().findViewById<TextView>(R.id.tvMasterNick).text = "${nick}"

                    // A boss with LEAVE status gets a left-hand icon beside the nickname.
                    // setCompoundDrawables needs the drawable's bounds set first, which is why
                    // setBounds uses the drawable's minimum size.
                    if (hallQueue?.status == QueueInfo.Status.LEAVE.name) {
                        val drawable =
                            resources.getDrawable(R.mipmap.chatroom_out)
                        drawable.setBounds(
                            0,
                            0,
                            drawable.minimumWidth,
                            drawable.minimumHeight
                        )
                        requireView().findViewById<TextView>(R.id.tvMasterNick)
                            .setCompoundDrawables(drawable, null, null, null)
                    } else {
                        // Clears the icon so a boss who comes back does not keep the left marker.
                        requireView().findViewById<TextView>(R.id.tvMasterNick)
                            .setCompoundDrawables(null, null, null, null)
                    }
                }
            })
        mViewModel.mHostQueue.observe(viewLifecycleOwner, Observer {
            log(
                "-----mHostQueue-->${it?.queueMember}---->${it?.status}"
            )
            // Same reset-then-fill pattern as the boss panel. When the host seat is empty, the
            // host wave animation is stopped and hidden so it does not keep pulsing.
            hostQueue = it
            requireView().findViewById<AvatarView>(R.id.ivHost)
                .setImageURI("", "", R.mipmap.ic_seat_empty)
            requireView().findViewById<TextView>(R.id.tvHostNick).text = "等待上麦"
            if (hostQueue?.queueMember != null) queryStatisticsInfo()

            hostQueue?.queueMember?.apply {
                requireView().findViewById<AvatarView>(R.id.ivHost)
                    .setImageURI(decorateAvatarUrl, avatar, R.mipmap.ic_seat_empty)
                requireView().findViewById<TextView>(R.id.tvHostNick).text = nick
            }

            if (hostQueue == null) {
                circle?.stop()
                circle?.invisible()
            }
        })
    }

    /**
     * Binds the two wave views, both lists and every click handler. It must run before the
     * observers fire, because they read queueAdapter's list and the panels it sets up.
     */
    override fun setupBaseView() {
        circle = view?.findViewById<WaveView>(R.id.waveView)
        circle2 = view?.findViewById<WaveView>(R.id.waveView2)
        requireView().findViewById<RecyclerView>(R.id.rcyQueueRecyclerView)
            .layoutManager = GridLayoutManager(context, 4)
        requireView().findViewById<RecyclerView>(R.id.rcyQueueRecyclerView)
            .adapter = queueAdapter

        requireView().findViewById<RecyclerView>(R.id.rvMatch).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.rvMatch).isNestedScrollingEnabled = false
        requireView().findViewById<RecyclerView>(R.id.rvMatch)
            .layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.rvMatch)
            .adapter = MatchUserAdapter(matchInfoList)

        (requireView().findViewById<RecyclerView>(R.id.rcyQueueRecyclerView).itemAnimator as SimpleItemAnimator).supportsChangeAnimations =
            false
        // Tapping a seat picks a partner only in choose mode. Empty seats, seats held by the host
        // or boss, and every tap made while the logged-in user is host or boss are ignored; a
        // valid tap asks for confirmation, then calls confirmChoose.
        queueAdapter.setOnItemClickListener { _, _, position ->
            if (queueAdapter.chooseMode) {
                val item = mQueueList[position]
                if (item.queueMember == null) {
                    return@setOnItemClickListener
                }
                val queueInfo = item.queueMember
                if (hostQueue?.queueMember?.userId == queueInfo?.userId
                    || hallQueue?.queueMember?.userId == queueInfo?.userId
                    || hostQueue?.queueMember?.userId == loginUser()
                    || hallQueue?.queueMember?.userId == loginUser()
                ) {
                    // 主持人和自己不允许选
                    return@setOnItemClickListener
                }
                if (queueInfo != null) {
                    val msgContent =
                        "是否要将 ${queueInfo.nick} 添加为心动对象？"
                    ConfirmDialog(
                        context, msgContent, null
                    ) {
                        confirmChoose(queueInfo.userId)
                    }.show()
                }
            }
        }
        // A tapped child view in a seat opens the gift price record for that seat's member, if the
        // seat is occupied.
        queueAdapter.setOnItemChildClickListener { _, _, position ->
            val queue = mQueueList[position]
            val queueMember = queue.queueMember
            if (queueMember != null) {
                showGiftPriceRecordingView(
                    queueMember.userId,
                    "${queueMember.goldProfit}"
                )
            }
        }
        // The mic toggle works only while the user holds a seat. Unmuting is refused for BAN_VOICE
        // status, and the hardware mute and the button's selected state are always changed
        // together.
        requireView().findViewById<ImageView>(R.id.tvMicState).setOnClickListener {
            var userMyself = selfQueue
            if (userMyself != null) {
                if (requireView().findViewById<ImageView>(R.id.tvMicState).isSelected == ClassRoomVoice.VIEWOFF.value) {
                    if (userMyself.status == QueueInfo.Status.BAN_VOICE.name) {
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

        // Only the listed host statuses open the host's profile dialog (type "-1"); any other
        // status, including no host queue, does nothing.
        requireView().findViewById<ConstraintLayout>(R.id.flHost).setOnClickListener {
            when (hostQueue?.status) {
                QueueInfo.Status.ON_VOICE.name,
                QueueInfo.Status.OFF_VOICE.name,
                QueueInfo.Status.HOST.name,
                QueueInfo.Status.LOCKING.name,
                QueueInfo.Status.BAN_VOICE.name,
                -> {
                    val id = hostQueue?.queueMember?.userId ?: ""
                    showUserPageDialog(id, type = "-1")
                }
            }
        }

        // With no seat, the join button applies for a queue matched to the user's gender and
        // stores that QueueType in its tag, which dismissApplyListDialog later compares with reset
        // pushes. With a seat, it leaves the mic, unless the user is in the boss seat.
        requireView().findViewById<TextView>(R.id.tvJoin).setOnClickListener {
            if (selfQueue == null) {
                var type = if (loginUserInfo?.gender == Gender.FEMALE) {
                    QueueType.FEMALE_PLAYER
                } else QueueType.MALE_PLAYER
                requireView().findViewById<TextView>(R.id.tvJoin).tag = type
                showApplyDialog(type)
            } else {
                // 自己在老板位时不下麦
                if (hallQueue?.queueMember != null && hallQueue?.queueMember?.userId == loginUser()) {
                    return@setOnClickListener
                }
                userOffMic()
            }
        }


        requireView().findViewById<FrameLayout>(R.id.fvHostGiftPriceGroup).setOnClickListener {
            hostQueue?.queueMember?.let {
                showGiftPriceRecordingView(it.userId, "${it.goldProfit}")
            }
        }

        // Opens the boss's profile with type "-3", matching the boss value used in updateStatus.
        requireView().findViewById<ConstraintLayout>(R.id.boss_out_layout).setOnClickListener {
            if (hallQueue?.queueMember != null) {
                showUserPageDialog(hallQueue?.queueMember?.userId ?: "", type = "-3")
            }
        }
        requireView().findViewById<FrameLayout>(R.id.fvBossGiftPriceGroup).setOnClickListener {
            hallQueue?.queueMember?.let {
                showGiftPriceRecordingView(it.userId, "${it.goldProfit}")
            }
        }
    }

    /**
     * Rebuilds seat state from the chat-room queue entries. The view-model queue is reset even
     * when entrys is null, but selfQueue and the grid are left unchanged in that case.
     */
    override fun initQueue(entrys: List<Entry<String, String>>?) {

        log("----initQueue-->$entrys")
        mViewModel.resetQueueNotClearMember()
        if (entrys == null) return
        selfQueue = null
        entrys.forEach {
            log("----initQueue-->${it.key}---->${it.value}")
            // Entries with an empty key or value are skipped, not parsed.
            if (TextUtils.isEmpty(it.key) || TextUtils.isEmpty(it.value)) return@forEach
            val queueInfo = QueueInfo(it.value)
            // The user's own seat is found by userCode matching DemoCache.account. It counts only
            // if QueueInfo.hasOccupancy accepts it; otherwise selfQueue is set back to null.
            if (queueInfo.queueMember != null
                && TextUtils.equals(queueInfo.queueMember?.userCode, DemoCache.account)
            ) {
                selfQueue =
                    if (QueueInfo.hasOccupancy(queueInfo)) queueInfo else null
            }
            mViewModel.updateQueueInfo(queueInfo)
            // Entries that the base parseQueue does not handle and that have a seat index replace
            // that grid slot. The old gold profit is carried into the new entry first, so a queue
            // update does not reset a seat's gift total to zero.
            if (!parseQueue(queueInfo) && queueInfo.index >= 0) {
                queueInfo.queueMember?.goldProfit =
                    mQueueList[queueInfo.index].queueMember?.goldProfit ?: 0F
                mQueueList[queueInfo.index] = queueInfo
            }
        }
        // Only ON_VOICE leaves the mic unmuted; any other status, or having no seat, mutes it.
        if (selfQueue?.status == QueueInfo.Status.ON_VOICE.name) setMicMute(false) else setMicMute(
            true
        )
        // Choose mode is on only when the user holds a seat and the current pairing state is
        // CONDUCT.
        if (selfQueue != null) {
            if (mChooseInfo?.state == RoomFriendState.CONDUCT) {
                queueAdapter.chooseMode(true)
            } else queueAdapter.chooseMode(false)
        } else queueAdapter.chooseMode(false)
        queueAdapter.notifyDataSetChanged()
        checkSelfState()
    }


    /**
     * A DROP change skips the full adapter refresh, but the join button state is still checked
     * again.
     */
    override fun onQueueChange(message: ChatRoomQueueChangeAttachment?) {
        super.onQueueChange(message)
        if (message?.chatRoomQueueChangeType != ChatRoomQueueChangeType.DROP) {
            queueAdapter.notifyDataSetChanged()
        }
        checkSelfState()
    }

    /**
     * Only VIEWON and VIEWOFF change the button; any other ClassRoomVoice value leaves it as it
     * is.
     */
    fun setMicViewMute(mute: ClassRoomVoice) {
        when (mute) {
            ClassRoomVoice.VIEWON -> {
                requireView().findViewById<ImageView>(R.id.tvMicState)
                    .isSelected = ClassRoomVoice.VIEWON.value
            }
            ClassRoomVoice.VIEWOFF -> {
                requireView().findViewById<ImageView>(R.id.tvMicState)
                    .isSelected = ClassRoomVoice.VIEWOFF.value
            }
            else -> {

            }
        }
    }

    /**
     * Caches the wave view in each of the first eight grid cells for updateStatus.
     * findViewByPosition gives null for a cell that is not laid out, which leaves that field null
     * so later animation calls on it do nothing.
     */
    override fun onGlobalLayout() {
        super.onGlobalLayout()
        circle_wave_00 =
            requireView().findViewById<RecyclerView>(R.id.rcyQueueRecyclerView)?.layoutManager?.findViewByPosition(
                0
            )?.findViewById(R.id.circle)
        circle_wave_01 =
            requireView().findViewById<RecyclerView>(R.id.rcyQueueRecyclerView)?.layoutManager?.findViewByPosition(
                1
            )?.findViewById(R.id.circle)
        circle_wave_02 =
            requireView().findViewById<RecyclerView>(R.id.rcyQueueRecyclerView)?.layoutManager?.findViewByPosition(
                2
            )?.findViewById(R.id.circle)
        circle_wave_03 =
            requireView().findViewById<RecyclerView>(R.id.rcyQueueRecyclerView)?.layoutManager?.findViewByPosition(
                3
            )?.findViewById(R.id.circle)
        circle_wave_04 =
            requireView().findViewById<RecyclerView>(R.id.rcyQueueRecyclerView)?.layoutManager?.findViewByPosition(
                4
            )?.findViewById(R.id.circle)
        circle_wave_05 =
            requireView().findViewById<RecyclerView>(R.id.rcyQueueRecyclerView)?.layoutManager?.findViewByPosition(
                5
            )?.findViewById(R.id.circle)
        circle_wave_06 =
            requireView().findViewById<RecyclerView>(R.id.rcyQueueRecyclerView)?.layoutManager?.findViewByPosition(
                6
            )?.findViewById(R.id.circle)
        circle_wave_07 =
            requireView().findViewById<RecyclerView>(R.id.rcyQueueRecyclerView)?.layoutManager?.findViewByPosition(
                7
            )?.findViewById(R.id.circle)
    }

    var circle_00: TextView? = null
    var circle_01: TextView? = null
    var circle_02: TextView? = null
    var circle_03: TextView? = null
    var circle_04: TextView? = null
    var circle_05: TextView? = null
    var circle_06: TextView? = null
    var circle_07: TextView? = null

    var circle_wave_00: WaveView? = null
    var circle_wave_01: WaveView? = null
    var circle_wave_02: WaveView? = null
    var circle_wave_03: WaveView? = null
    var circle_wave_04: WaveView? = null
    var circle_wave_05: WaveView? = null
    var circle_wave_06: WaveView? = null
    var circle_wave_07: WaveView? = null

    /**
     * Maps a seat position from the volume callback to its wave view: -1 is the host wave and -2
     * and -3 use circle2, while 0 to 7 are grid seats. Any other index is ignored.
     */
    override fun updateStatus(volume: Int, itemIndex: Int) {
        super.updateStatus(volume, itemIndex)
        //回调可能不在主线程，切回主线程更新界面
        ThreadUtils.runOnUiThread {
            when (itemIndex) {
                //麦序位置，房主和老板为负数
                -1 -> { //===房主
                    changeVoiceView(volume, circle_00, circle)
                }
                -2 -> {
                    changeVoiceView(volume, circle_00, circle2)
                }
                -3 -> { //===老板
                    changeVoiceView(volume, circle_00, circle2)
                }
                0 -> {//==1麦
                    changeVoiceView(volume, circle_00, circle_wave_00)
                }
                1 -> {//==2麦
                    changeVoiceView(volume, circle_01, circle_wave_01)
                }
                2 -> {//==3麦
                    changeVoiceView(volume, circle_02, circle_wave_02)
                }
                3 -> {//==4麦
                    changeVoiceView(volume, circle_03, circle_wave_03)
                }
                4 -> {//==5麦
                    changeVoiceView(volume, circle_04, circle_wave_04)
                }
                5 -> {//==6麦
                    changeVoiceView(volume, circle_05, circle_wave_05)
                }
                6 -> {//==7麦
                    changeVoiceView(volume, circle_06, circle_wave_06)
                }
                7 -> {//==8麦
                    changeVoiceView(volume, circle_07, circle_wave_07)
                }
            }
        }
    }

    /**
     * Shows and starts the wave for any positive volume; zero or negative volume hides and stops
     * it.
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
     * Applies room detail: the gift-statistics switch, the current pairing phase, choose mode and
     * the user's chosen target, then refreshes the join button.
     */
    override fun refreshRoomDetail(roomDetail: RoomDetailInfo) {
        super.refreshRoomDetail(roomDetail)
        // A statisticState of 1 shows the host and boss gift totals; any other value hides them.
        queueAdapter.state = roomDetail.statisticState
        requireView().findViewById<FrameLayout>(R.id.fvHostGiftPriceGroup)
            .setVisibility(if (roomDetail.statisticState == 1) View.VISIBLE else View.GONE)
        requireView().findViewById<FrameLayout>(R.id.fvBossGiftPriceGroup)
            .setVisibility(if (roomDetail.statisticState == 1) View.VISIBLE else View.GONE)
        queueAdapter.notifyDataSetChanged()
        mChooseInfo = roomDetail.choiceVo

        // Cancels any pending countdown tick before the phase is read again, so only one tick
        // chain runs, and resets the label so no old time stays on it.
        mHandler.removeMessages(0)
        requireView().findViewById<TextView>(R.id.rbChoosing).text = "心动选择"
        log("当前阶段 ${roomDetail.playState?.name}")
        when (roomDetail.playState) {
            // The three tabs show progress: waiting alone, then waiting plus choosing in CONDUCT,
            // then all three in SHOW_PAIR.
            RoomFriendState.WAIT_FOR, RoomFriendState.GET_READY -> {
                log("准备阶段")
                mChooseId = ""
                requireView().findViewById<TextView>(R.id.rbWaiting).isSelected = true
                requireView().findViewById<TextView>(R.id.rbChoosing).isSelected = false
                requireView().findViewById<TextView>(R.id.rbShow).isSelected = false
                processChooseInfo(roomDetail)
                queueAdapter.chooseMode(false)
            }
            RoomFriendState.CONDUCT -> {
                log("进行阶段")
                mChooseId = ""
                requireView().findViewById<TextView>(R.id.rbWaiting).isSelected = true
                requireView().findViewById<TextView>(R.id.rbChoosing).isSelected = true
                requireView().findViewById<TextView>(R.id.rbShow).isSelected = false
                // Only CONDUCT starts the countdown, and it enables choosing only for a user who
                // holds a seat.
                mHandler.sendEmptyMessage(0)
                processChooseInfo(roomDetail)
                queueAdapter.chooseMode(selfQueue != null)
            }
            RoomFriendState.SHOW_PAIR -> {
                log("公布阶段")
                mChooseId = ""
                requireView().findViewById<TextView>(R.id.rbWaiting).isSelected = true
                requireView().findViewById<TextView>(R.id.rbChoosing).isSelected = true
                requireView().findViewById<TextView>(R.id.rbShow).isSelected = true
                processChooseInfo(roomDetail)
            }
            // PUBLISH only marks the last tab; choose mode, mChooseId and seat selections keep
            // their previous values.
            RoomFriendState.PUBLISH -> {
                requireView().findViewById<TextView>(R.id.rbShow).isSelected = true
            }
            else -> {
                log("其他阶段")
                requireView().findViewById<TextView>(R.id.rbWaiting).isSelected = false
                requireView().findViewById<TextView>(R.id.rbChoosing).isSelected = false
                requireView().findViewById<TextView>(R.id.rbShow).isSelected = false
                queueAdapter.chooseMode(false)
                processChooseInfo(roomDetail)
            }
        }
        // Reads mQueueList[0] directly, so the list needs at least one entry by the time room
        // detail arrives.
        log("renyu list ${mQueueList[0].queueMember?.goldProfit}")
        queueAdapter.notifyDataSetChanged()
        checkSelfState()
    }

    /**
     * Goes through the eight numbered slots of choiceVo to find the logged-in user's own choice,
     * then marks that chosen member as selected in the grid.
     */
    private fun processChooseInfo(roomDetail: RoomDetailInfo) {
        roomDetail.choiceVo?.let {
            updateQueueItemInfo(
                roomDetail.playState,
                it.oneBoxId,
                0,
                it.oneGoldProfit,
                it.oneChoiceId
            )
            updateQueueItemInfo(
                roomDetail.playState,
                it.twoBoxId,
                1,
                it.twoGoldProfit,
                it.twoChoiceId
            )
            updateQueueItemInfo(
                roomDetail.playState,
                it.threeBoxId,
                2,
                it.threeGoldProfit,
                it.threeChoiceId
            )
            updateQueueItemInfo(
                roomDetail.playState,
                it.fourBoxId,
                3,
                it.fourGoldProfit,
                it.fourChoiceId
            )
            updateQueueItemInfo(
                roomDetail.playState,
                it.fiveBoxId,
                4,
                it.fiveGoldProfit,
                it.fiveChoiceId
            )
            updateQueueItemInfo(
                roomDetail.playState,
                it.sixBoxId,
                5,
                it.sixGoldProfit,
                it.sixChoiceId
            )
            updateQueueItemInfo(
                roomDetail.playState,
                it.sevenBoxId,
                6,
                it.sevenGoldProfit,
                it.sevenChoiceId
            )
            updateQueueItemInfo(
                roomDetail.playState,
                it.eightBoxId,
                7,
                it.eightGoldProfit,
                it.eightChoiceId
            )
        }
        // Example: if twoBoxId is the logged-in user and twoChoiceId is "u9", mChooseId becomes
        // "u9" and only the member with userId "u9" is selected. An empty mChooseId selects
        // nobody.
        mQueueList.forEach {
            it.queueMember?.selected =
                it.queueMember?.userId == mChooseId && mChooseId.length > 0
        }
    }


    /**
     * Sets mChooseId from chooseId when seat position idx exists in the grid and uid is the
     * logged-in user. A later slot that matches overwrites an earlier one, and a null chooseId
     * becomes an empty string.
     */
    private fun updateQueueItemInfo(
        state: RoomFriendState?,
        uid: String?,
        idx: Int,
        profit: Double?,
        chooseId: String?
    ) {
        val index = mQueueList.indexOfFirst { it.index == idx }
        if (index != -1 && uid == loginUser()) {
            mChooseId = chooseId ?: ""
        }
    }

    /**
     * Handles custom room pushes keyed by the "code" extension; messages with no remote extension
     * are ignored.
     */
    override fun customMessage(message: ChatRoomMessage) {
        super.customMessage(message)
        if (message.remoteExtension == null) return
        when (message.remoteExtension?.get("code")) {
            "ROOM_MAKE_FRIENDS_CHOICE" -> {
                // The JSON body is taken as a string from the extension and parsed with Gson into
                // MFRoomPushBean.
                val jsonBody = "${message.remoteExtension?.get("jsonBody")}"
                val body: MFRoomPushBean =
                    Gson().fromJson(jsonBody, object : TypeToken<MFRoomPushBean>() {}.type)
                // A SHOW_PAIR push replaces the match list; a non-empty list shows the result
                // panel, and message 1 hides it after 5000 ms.
                if (body.state == RoomFriendState.SHOW_PAIR) {
                    val matchingVos = body.matchingVos
                    matchInfoList.clear()
                    if (matchingVos != null) matchInfoList.addAll(matchingVos)
                    requireView().findViewById<RecyclerView>(R.id.rvMatch).adapter?.notifyDataSetChanged()
                    if (matchInfoList.isNotEmpty()) {
                        requireView().findViewById<LinearLayout>(R.id.llMatchInfo)
                            .visible()
                        mHandler.sendEmptyMessageDelayed(1, 5000)
                    }
                }

                // Room info is reloaded for every choice push, whatever its state, so the phase UI
                // follows refreshRoomDetail.
                getRoomInfo(false)
            }
            "ROOM_RESET_RANKING" -> {
            }
        }
    }

    override fun roomOnGift(giftInfo: RoomGiftInfo) {
        super.roomOnGift(giftInfo)
    }

    /**
     * Builds RTC parameters with the multi-mode user role key set to 1.
     */
    override fun getRtcParameters(): AVChatParameters {
        var parameters = AVChatParameters()
        parameters.setInteger(
            AVChatParameters.KEY_SESSION_MULTI_MODE_USER_ROLE,
            1
        )
        return parameters
    }

    /**
     * When the user becomes audience while the mic button shows on, both the hardware mic and the
     * button are switched off.
     */
    override fun updateRole(isAudience: Boolean) {
        super.updateRole(isAudience)
        if (isAudience) {
            if (requireView().findViewById<ImageView>(R.id.tvMicState)
                    .isSelected == ClassRoomVoice.VIEWON.value
            ) {
                setMicHardwareMute(ClassRoomVoice.OFF)
                setMicViewMute(ClassRoomVoice.VIEWOFF)
            }
        }
    }

    /**
     * Sets the join button text and mic toggle visibility. A seated user gets the leave-mic label;
     * otherwise the result depends on whether the room has an open queue. If no room detail is
     * loaded yet, nothing changes.
     */
    private fun checkSelfState() {
        if (selfQueue != null) {
            requireView().findViewById<TextView>(R.id.tvJoin)?.text = "下麦"
            requireView().findViewById<TextView>(R.id.tvJoin)
                ?.setBackgroundResource(R.mipmap.ic_chat_room_oval)
            requireView().findViewById<ImageView>(R.id.tvMicState)?.visible()
        } else {
            mViewModel.mRoomDetail.value?.let {
                if (it.boosQueueState == StateBoolean.YES || it.playerQueueState == StateBoolean.YES) {
                    // When the boss queue is open, the male player queue is checked; otherwise the
                    // female player queue is checked.
                    var type = if (it.boosQueueState == StateBoolean.YES) {
                        QueueType.MALE_PLAYER
                    } else QueueType.FEMALE_PLAYER
                    // The answer arrives asynchronously, which is why selfQueue is checked again.
                    // An index of 0 or less counts as not queued, so 0 shows the join label unless
                    // the user is seated.
                    mViewModel.getMicQueueInfo(this, type) { isQueue ->
                        // queued, or seated since it was asked (the seat is known by now)
                        if (isQueue.optInt("index") > 0 || selfQueue != null) {
                            requireView().findViewById<TextView>(R.id.tvJoin).text = "下麦"
                            requireView().findViewById<TextView>(R.id.tvJoin)
                                .setBackgroundResource(R.mipmap.ic_chat_room_oval)
                            requireView().findViewById<ImageView>(R.id.tvMicState).visible()
                        } else {
                            requireView().findViewById<TextView>(R.id.tvJoin).text = "参加"
                            requireView().findViewById<TextView>(R.id.tvJoin)
                                .setBackgroundResource(R.mipmap.ic_chat_room_oval)
                            requireView().findViewById<ImageView>(R.id.tvMicState).gone()
                        }
                    }
                } else {
                    requireView().findViewById<TextView>(R.id.tvJoin)?.text = "参加"
                    requireView().findViewById<TextView>(R.id.tvJoin)
                        ?.setBackgroundResource(R.mipmap.ic_chat_room_oval)
                    requireView().findViewById<ImageView>(R.id.tvMicState)?.gone()
                }
            }
        }
    }

    override fun onRequestFinish() {
        super.onRequestFinish()
        requireView().findViewById<FrameLayout>(R.id.flLoading).gone()
    }

    /**
     * Returns true for every message, so the Handler treats each one as handled.
     */
    override fun handleMessage(msg: Message): Boolean {
        when (msg.what) {
            0 -> {
                mChooseInfo?.let {
                    // Seconds left until choiceTime, using truncating division. Example: 125500 ms
                    // left gives 125 s, shown as 02:05 with another tick in 1 s. Anything from
                    // -999 ms to 0 gives 0 and shows 00:00; the next tick gives -1 and the plain
                    // label comes back.
                    val thanTime = ((it.choiceTime ?: 0L) - System.currentTimeMillis()) / 1000
                    if (thanTime < 0) {
                        requireView().findViewById<TextView>(R.id.rbChoosing).text = "心动选择"
                    } else {
                        val minute = thanTime / 60
                        val second = thanTime % 60
                        requireView().findViewById<TextView>(R.id.rbChoosing).text =
                            String.format("心动选择:%02d:%02d", minute, second)
                        mHandler.sendEmptyMessageDelayed(0, 1000)
                    }
                }
            }

            // Fires 5 s after a SHOW_PAIR push: runs the subclass hook, then hides the match
            // panel.
            1 -> {
                whenPublishMatch()
                requireView().findViewById<LinearLayout>(R.id.llMatchInfo).gone()
            }
        }
        return true
    }

    /**
     * Sends the user's partner choice as a PUT with the room, the logged-in user and the chosen
     * id, behind a blocking progress dialog. The success handler changes no local state.
     */
    internal fun confirmChoose(userId: String) {
        showDialog(null, false)
        Api.get().put(
            "chat/fmChat/choice/confirm", mapOf(
                "roomId" to roomId,
                "userId" to loginUser(),
                "choiceId" to userId
            )
        ).defaultScheduler()
            .subscribe(object : CustomObserver<Any>(this@BaseMFRoomActivity, true) {
                override fun doOnSucceeded(t: Any?) {
                }

                override fun doOnComplete() {
                    hideDialog()
                }
            })
    }

    /**
     * Handles queue replies only while isQueue accepts the join button. A quit always closes the
     * apply dialog. A reset closes it, with a rejection toast, only when the reset type matches
     * the QueueType stored in the button's tag, so a reset of the other gender's queue is ignored.
     * Room info is reloaded either way.
     */
    override fun dismissApplyListDialog(code: String) {
        if (isQueue(requireView().findViewById(R.id.tvJoin))) {
            when (code) {
                "ROOM_QUEUE_QUIT" -> {
                    super.dismissApplyListDialog(code)
                    requireView().findViewById<TextView>(R.id.tvJoin)?.tag = null
                }
                "ROOM_QUEUE_RESET_MALE_PLAYER" -> {
                    if (requireView().findViewById<TextView>(R.id.tvJoin).tag != null && requireView().findViewById<TextView>(
                            R.id.tvJoin
                        ).tag == QueueType.MALE_PLAYER
                    ) {
                        toast("主持人拒绝了您的上麦请求")
                        super.dismissApplyListDialog(code)
                        requireView().findViewById<TextView>(R.id.tvJoin)?.tag = null
                    }
                }
                "ROOM_QUEUE_RESET_FEMALE_PLAYER" -> {
                    if (requireView().findViewById<TextView>(R.id.tvJoin).tag != null && requireView().findViewById<TextView>(
                            R.id.tvJoin
                        ).tag == QueueType.FEMALE_PLAYER
                    ) {
                        toast("主持人拒绝了您的上麦请求")
                        super.dismissApplyListDialog(code)
                        requireView().findViewById<TextView>(R.id.tvJoin)?.tag = null
                    }
                }
            }
        }
        getRoomInfo(false)
    }

    /**
     * Adds priceQuota to the target's gold profit, looking first at the host, then the boss, then
     * the grid seats; only the first match changes. Example: 120 + 30 becomes 150, shown through
     * getGiftNumber, and a seat refreshes only its own item.
     */
    override fun onChangeGiftPrice(targetId: String, priceQuota: Int) {
        super.onChangeGiftPrice(targetId, priceQuota)
        if (hostQueue?.queueMember != null && hostQueue?.queueMember?.userId == targetId) {
            hostQueue?.queueMember?.let {
                it.goldProfit = it.goldProfit + priceQuota
                requireView().findViewById<TextView>(R.id.tvHostGiftPrice)
                    .text = "${getGiftNumber(it.goldProfit)}"
            }
        } else if (hallQueue?.queueMember != null && hallQueue?.queueMember?.userId == targetId) {
            hallQueue?.queueMember?.let {
                it.goldProfit = it.goldProfit + priceQuota
                requireView().findViewById<TextView>(R.id.tvBossGiftPrice)
                    .text = "${getGiftNumber(it.goldProfit)}"
            }
        } else {
            val indexOfFirst =
                mQueueList.indexOfFirst { it?.queueMember?.userId == targetId }
            if (indexOfFirst != -1) {
                mQueueList[indexOfFirst].queueMember?.let {
                    it.goldProfit = it.goldProfit + priceQuota
                    queueAdapter.notifyItemChanged(indexOfFirst)
                }
            }
        }
    }

    /**
     * Sets only a grid seat's total to zero; the host and boss totals are not touched here.
     */
    override fun onClearGiftPrice(userId: String) {
        super.onClearGiftPrice(userId)
        var findIndex = mQueueList.indexOfFirst { it.queueMember?.userId == userId }
        if (findIndex >= 0) {
            mQueueList[findIndex].queueMember?.let {
                it.goldProfit = 0F
                queueAdapter.notifyItemChanged(findIndex)
            }
        }
    }

    /**
     * Turning statistics on reloads the totals from the server. Turning them off sets the adapter
     * state to 0, zeroes the host and boss totals and hides their price groups.
     */
    override fun onChangePriceState(state: Boolean) {
        super.onChangePriceState(state)
        if (state) {
            queryStatisticsInfo()
        } else {
            queueAdapter.state = 0
            queueAdapter.notifyDataSetChanged()
            hostQueue?.queueMember?.goldProfit = 0F
            hallQueue?.queueMember?.goldProfit = 0F
            requireView().findViewById<TextView>(R.id.tvHostGiftPrice)
                .setText("0")
            requireView().findViewById<FrameLayout>(R.id.fvHostGiftPriceGroup).gone()
            requireView().findViewById<TextView>(R.id.tvBossGiftPrice)
                .setText("0")
            requireView().findViewById<FrameLayout>(R.id.fvBossGiftPriceGroup).gone()
        }
    }

    /**
     * A hall master state of 0 hides the boss panel; any other value shows it.
     */
    override fun onChangeHallMasterState(state: Int) {
        super.onChangeHallMasterState(state)
        roomDetailInfo?.hallState = state
        requireView().findViewById<LinearLayout>(R.id.lvBoos)
            .setVisibility(if (state == 0) View.GONE else View.VISIBLE)
    }


    /**
     * Loads gift totals for the room. The host label takes boosGoldProfit and the boss label takes
     * hallGoldProfit. Each seat member gets the boxVos entry whose paramId equals its userId, or 0
     * if there is none, so seats missing from the reply are reset.
     */
    private fun queryStatisticsInfo() {
        Api.get().get(
            "/chat/fmBox/statistics",
            mapOf(
                "roomId" to roomId,
                "userId" to loginUser()
            )
        ).defaultScheduler()
            .subscribe(object : CustomObserver<RoomStatistic>(this@BaseMFRoomActivity, true) {
                override fun doOnSucceeded(t: RoomStatistic?) {
                    requireView().findViewById<TextView>(R.id.tvHostGiftPrice)
                        .text = "${getGiftNumber(t?.boosGoldProfit)}"
                    requireView().findViewById<TextView>(R.id.tvBossGiftPrice)
                        .text = "${getGiftNumber(t?.hallGoldProfit)}"
                    mQueueList.forEach {
                        it.queueMember?.goldProfit =
                            t?.boxVos?.firstOrNull { vo -> vo.paramId == "${it.queueMember?.userId}" }?.goldProfit
                                ?: 0F
                    }
                    queueAdapter.notifyDataSetChanged()
                }
            })
    }

    /**
     * Removes both pending message types before the view is destroyed; otherwise a later tick or
     * hide would call requireView, which throws once the view is gone.
     */
    override fun onDestroyView() {
        mHandler.removeMessages(0)
        mHandler.removeMessages(1)
        super.onDestroyView()
    }

    /**
     * Subclass hook called when the pairing result panel closes; the default does nothing.
     */
    protected open fun whenPublishMatch() {}
    override fun getContentViewID(): Int {
        return R.layout.activity_make_friends_room
    }

    override fun getTopLayoutID(): Int {
        return R.layout.make_friends_room_top_views
    }

}
