/*
 * Abstract eight-seat voice room screen on top of BaseAudioActivity: a host seat sits above a
 * four-column grid of player seats, and a wave ring is animated around whichever seat is speaking.
 * Queue data flows from the view model's LiveData into the list from getMQueueList, filtered by
 * shouldAddQueue, and the adapter is redrawn with notifyDataSetChanged after queue emissions,
 * queue changes and initQueue. onGlobalLayout caches the wave views of grid positions 0 to 7 so
 * that updateStatus can post volume changes to them on the UI thread. Seat, host and mic clicks
 * open dialogs or toggle the microphone, using getSelfQueue to tell whether the current user
 * already holds a seat.
 */
package com.gartemex.siyu.ui.im.audio

import android.os.Bundle
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.kt.baselib.mynet.ClassRoomVoice
import cn.kt.baselib.utils.invisible
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.log
import cn.kt.baselib.utils.visible

import com.gartemex.siyu.R
import com.gartemex.siyu.net.QueueType
import com.gartemex.siyu.ui.im.audio.adapter.QueueInfoNoBossAdapter
import com.gartemex.siyu.ui.im.model.QueueInfo
import com.gartemex.siyu.util.getDp2px
import com.gartemex.siyu.view.AvatarView
import com.gartemex.siyu.view.WaveView
import com.example.liv_common_renyu.itemdecoratio.GirdItemDecoration
import com.netease.nimlib.sdk.avchat.model.AVChatParameters
import com.netease.nimlib.sdk.chatroom.model.ChatRoomQueueChangeAttachment
import com.netease.nimlib.sdk.msg.constant.ChatRoomQueueChangeType
import com.netease.nimlib.sdk.msg.model.BroadcastMessage
import com.netease.nimlib.sdk.util.Entry
import com.netease.yunxin.base.thread.ThreadUtils

abstract class EightSeatRoomNoBossActivity : BaseAudioActivity() {

    var circle_00: TextView? = null
    var circle_01: TextView? = null
    var circle_02: TextView? = null
    var circle_03: TextView? = null
    var circle_04: TextView? = null
    var circle_05: TextView? = null
    var circle_06: TextView? = null
    var circle_07: TextView? = null

    /**
     * Filled by onGlobalLayout from grid positions 0 to 7; each stays null until a layout pass
     * finds a child at that position, and changeVoiceView uses safe calls so a null wave view is
     * simply skipped.
     */
    var circle_wave_00: WaveView? = null
    var circle_wave_01: WaveView? = null
    var circle_wave_02: WaveView? = null
    var circle_wave_03: WaveView? = null
    var circle_wave_04: WaveView? = null
    var circle_wave_05: WaveView? = null
    var circle_wave_06: WaveView? = null
    var circle_wave_07: WaveView? = null

    /**
     * Built lazily on first use and bound to the same mutable list that getMQueueList returns, so
     * the grid shows whatever that list holds in place after notifyDataSetChanged.
     */
    private val queueAdapter: QueueInfoNoBossAdapter by lazy {
        QueueInfoNoBossAdapter(
            getMQueueList(),
            false
        )
    }


    override fun getContentViewID(): Int {
        return R.layout.activity_8_seat_room
    }

    override fun getTopLayoutID(): Int {
        return R.layout.seat_8_room_top_views
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onFirstVisibleToUser() {
        super.onFirstVisibleToUser()
        // The mic icon starts in its off view state on first visibility, before any seat data has
        // arrived.
        setMicViewMute(ClassRoomVoice.VIEWOFF)

        // 队列变化
        getMViewModel().mQueueList.observe(viewLifecycleOwner) {
            // The list is cleared before refilling, so a null emission leaves the grid empty; with
            // the default shouldAddQueue an entry with index -1 is dropped and one with index 0 is
            // kept.
            getMQueueList().clear()
            it?.let {

                getMQueueList().addAll(it.filter {
                    shouldAddQueue(it)
                }.toList())
            }

            queueAdapter.notifyDataSetChanged()
        }
        getMViewModel().mHostQueue.observe(viewLifecycleOwner) {
            setHostQueue(it)
            // Avatar and nick are reset to the empty-seat placeholder first, so a host queue with
            // no member clears the previous host's picture and name instead of leaving them shown.
            view.findViewById<AvatarView>(R.id.ivHost).setImageURI(
                "", "", R.mipmap.ic_seat_empty
            )
            view.findViewById<TextView>(R.id.tvHostNick).text = ""

            getHostQueue()?.queueMember?.let {
                view.findViewById<AvatarView>(R.id.ivHost).setImageURI(
                    it.decorateAvatarUrl, it.avatar, R.mipmap.ic_seat_empty
                )
                view.findViewById<TextView>(R.id.tvHostNick).text = it.nick
            }
        }

    }

    override fun setupBaseView() {
        // The host wave view is handed to setCircle, and updateStatus later reads it back through
        // getCircle for itemIndex -1.
        setCircle(view?.findViewById<WaveView>(R.id.waveView))

        view.findViewById<RecyclerView>(R.id.rcyQueueRecyclerView).layoutManager =
            GridLayoutManager(context, 4)
        view.findViewById<RecyclerView>(R.id.rcyQueueRecyclerView)
            .addItemDecoration(GirdItemDecoration(4, 6.getDp2px()))
        view.findViewById<RecyclerView>(R.id.rcyQueueRecyclerView).adapter = queueAdapter
        // Locked seats ignore clicks; any other non-IDLE seat opens the user page with its seat
        // index; an IDLE seat opens the apply dialog only when the user holds no seat. For
        // example, position 3 IDLE with getSelfQueue null leads to
        // showApplyDialog(QueueType.PLAYER).
        queueAdapter.setOnItemClickListener { adapter, view, position ->
            val data = getMQueueList()[position]
            if (data.status == QueueInfo.Status.LOCKING.name) {
                return@setOnItemClickListener
            }
            if (data.status != QueueInfo.Status.IDLE.name) {
                showUserPageDialog(data.queueMember?.userId ?: "", index = data.index.toString())
            } else {
                if (getSelfQueue() != null) {
                    return@setOnItemClickListener
                }
                showApplyDialog(QueueType.PLAYER)
            }
        }

        view.findViewById<ImageView>(R.id.tvMicState).setOnClickListener {
            if (getSelfQueue() != null) {
                // The icon's selected flag stands for the current mic view state: when it equals
                // VIEWOFF.value the hardware mic is switched on and the icon set to VIEWON,
                // otherwise both go off, so hardware and icon change together.
                if (view.findViewById<ImageView>(R.id.tvMicState).isSelected ==
                    ClassRoomVoice.VIEWOFF.value) {
                    setMicHardwareMute(ClassRoomVoice.ON)
                    setMicViewMute(ClassRoomVoice.VIEWON)
                } else {
                    setMicHardwareMute(ClassRoomVoice.OFF)
                    setMicViewMute(ClassRoomVoice.VIEWOFF)
                }
            }
        }

        view.findViewById<ConstraintLayout>(R.id.flHost).setOnClickListener {
            // Returns early when the host queue is null or its status is none of the five listed,
            // for example IDLE; the host is passed to the user page with index "-1".
            if (!(getHostQueue()?.status == QueueInfo.Status.ON_VOICE.name || getHostQueue()?.status == QueueInfo.Status.OFF_VOICE.name || getHostQueue()?.status == QueueInfo.Status.LOCKING.name || getHostQueue()?.status == QueueInfo.Status.HOST.name || getHostQueue()?.status == QueueInfo.Status.BAN_VOICE.name)) return@setOnClickListener
            showUserPageDialog(getHostQueue()?.queueMember?.userId ?: "", index = "-1")
        }
    }

    override fun onGlobalLayout() {
        super.onGlobalLayout()
        // findViewByPosition returns null for positions with no laid-out child, so seats past the
        // end of the list keep null wave views; refetching on each layout pass picks up views that
        // were rebound or recycled.
        circle_wave_00 = view.findViewById<RecyclerView>(R.id.rcyQueueRecyclerView)?.layoutManager?.findViewByPosition(0)?.findViewById(
            R.id.circle)
        circle_wave_01 = view.findViewById<RecyclerView>(R.id.rcyQueueRecyclerView)?.layoutManager?.findViewByPosition(1)?.findViewById(
            R.id.circle)
        circle_wave_02 = view.findViewById<RecyclerView>(R.id.rcyQueueRecyclerView)?.layoutManager?.findViewByPosition(2)?.findViewById(
            R.id.circle)
        circle_wave_03 = view.findViewById<RecyclerView>(R.id.rcyQueueRecyclerView)?.layoutManager?.findViewByPosition(3)?.findViewById(
            R.id.circle)
        circle_wave_04 = view.findViewById<RecyclerView>(R.id.rcyQueueRecyclerView)?.layoutManager?.findViewByPosition(4)?.findViewById(
            R.id.circle)
        circle_wave_05 = view.findViewById<RecyclerView>(R.id.rcyQueueRecyclerView)?.layoutManager?.findViewByPosition(5)?.findViewById(
            R.id.circle)
        circle_wave_06 = view.findViewById<RecyclerView>(R.id.rcyQueueRecyclerView)?.layoutManager?.findViewByPosition(6)?.findViewById(
            R.id.circle)
        circle_wave_07 = view.findViewById<RecyclerView>(R.id.rcyQueueRecyclerView)?.layoutManager?.findViewByPosition(7)?.findViewById(
            R.id.circle)
    }

    override fun onQueueChange(queueChange: ChatRoomQueueChangeAttachment?) {
        super.onQueueChange(queueChange)
        // After the base class handles the change, a DROP change leaves the grid untouched and
        // every other change type redraws it.
        if (queueChange?.chatRoomQueueChangeType == ChatRoomQueueChangeType.DROP) {

        } else {
            queueAdapter.notifyDataSetChanged()
        }

    }

    override fun receiveBroadcast(broadcastMessage: BroadcastMessage?) {
    }

    /**
     * Open hook letting subclasses narrow which queue entries reach the grid; the default keeps
     * entries with index zero or above.
     */
    protected open fun shouldAddQueue(queueInfo: QueueInfo): Boolean {
        return queueInfo.index >= 0
    }

    override fun getRoomInfo(showLoading: Boolean) {
        // Only shows the loading overlay here; onRequestFinish hides it again.
        if (showLoading) {
            view.findViewById<FrameLayout>(R.id.flLoading).visible()
        }

    }

    override fun updateStatus(volume: Int, itemIndex: Int) {
        super.updateStatus(volume, itemIndex)

        // Index -1 drives the wave from getCircle, -2 the one from getCircle2, and 0 to 7 the grid
        // seats; any other index does nothing. The work is posted through
        // ThreadUtils.runOnUiThread because it changes view visibility and animation.
        val runnable = Runnable {
            when (itemIndex) {
                -1 -> {
                    changeVoiceView(volume, circle_00, getCircle())
                }

                -2 -> {
                    changeVoiceView(volume, circle_00, getCircle2())
                }

                0 -> {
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
            }
        }
        ThreadUtils.runOnUiThread(runnable)


    }

    fun changeVoiceView(volume: Int, textview: TextView?, waveView: WaveView?) {
        // A volume of zero or below hides and stops the wave, and any positive volume shows and
        // starts it; invisible keeps the view's layout space, so the seat grid does not shift.
        if (volume <= 0) {
            waveView?.invisible()
            waveView?.stop()
        } else {
            log(this,"jdoe 收到语音变化 普通人 $volume")
            waveView?.visible()
            waveView?.start()
        }
    }


    override fun getRtcParameters(): AVChatParameters {
        return AVChatParameters().apply {
            setInteger(AVChatParameters.KEY_SESSION_MULTI_MODE_USER_ROLE, 1)
        }
    }

    override fun initQueue(entries: List<Entry<String, String>>?) {
        super.initQueue(entries)
        queueAdapter.notifyDataSetChanged()
        // The role is updated only when the user holds a seat: ON_VOICE or OFF_VOICE calls
        // updateRole(false), any other status calls updateRole(true), and with no seat updateRole
        // is not called.
        if (getSelfQueue() != null) {
            if (getSelfQueue()?.status == QueueInfo.Status.ON_VOICE.name || getSelfQueue()?.status == QueueInfo.Status.OFF_VOICE.name) {
                updateRole(false)
            }else {
                updateRole(true)
            }

        }
    }


    override fun setMicMute(mute: Boolean) {
        super.setMicMute(mute)
    }

    fun setMicViewMute(mute: ClassRoomVoice) {
        // Only VIEWON and VIEWOFF change the icon's selected flag; any other ClassRoomVoice value,
        // such as ON or OFF, is ignored here.
        when (mute) {
            ClassRoomVoice.VIEWON -> {
                view.findViewById<ImageView>(R.id.tvMicState)
                    .isSelected = ClassRoomVoice.VIEWON.value
            }


            ClassRoomVoice.VIEWOFF -> {
                view.findViewById<ImageView>(R.id.tvMicState).isSelected =
                    ClassRoomVoice.VIEWOFF.value
            }
            else -> {

            }
        }

    }

    override fun onRequestFinish() {
        super.onRequestFinish()
        // Hides the loading overlay that getRoomInfo shows when asked to.
        view.findViewById<FrameLayout>(R.id.flLoading).gone()
    }
}
