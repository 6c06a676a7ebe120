/*
 * Renders an eight-seat voice room with a host seat, a hall seat and a four-column grid of player
 * seats, and keeps their avatars, voice waves, mic button and gift totals current. Though named as
 * an activity, it reaches its views through requireView and observes LiveData with
 * viewLifecycleOwner. setupBaseView wires the grid and click handlers, onFirstVisibleToUser
 * attaches observers on the view model's queue data, and onGlobalLayout caches each grid cell's
 * wave view for updateStatus to animate. Gift totals are replaced wholesale by queryStatisticsInfo
 * and adjusted by onChangeGiftPrice, onClearGiftPrice and onChangePriceState. The selfQueue,
 * hostQueue and hallQueue state and mQueueList are shared with the base class and read by most
 * handlers.
 */
package com.gartemex.siyu.ui.im.audio

import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import cn.kt.baselib.mynet.ClassRoomVoice
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.invisible
import cn.kt.baselib.utils.visible
import com.gartemex.siyu.R
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.QueueType
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.ui.im.audio.adapter.QueueInfoAdapter
import com.gartemex.siyu.ui.im.model.QueueInfo
import com.gartemex.siyu.ui.im.model.RoomDetailInfo
import com.gartemex.siyu.ui.im.model.RoomStatisticsBean
import com.gartemex.siyu.util.getDp2px
import com.gartemex.siyu.util.getGiftNumber
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.view.WaveView
import com.example.liv_common_renyu.itemdecoratio.GirdItemDecoration
import com.netease.nimlib.sdk.avchat.model.AVChatParameters
import com.netease.nimlib.sdk.chatroom.model.ChatRoomQueueChangeAttachment
import com.netease.nimlib.sdk.msg.constant.ChatRoomQueueChangeType
import com.netease.nimlib.sdk.msg.model.BroadcastMessage
import com.netease.nimlib.sdk.util.Entry
import com.netease.yunxin.base.thread.ThreadUtils
import kotlinx.android.synthetic.main.activity_8_seat_room.view.*
import kotlinx.android.synthetic.main.seat_8_room_top_views.view.*

abstract class EightSeatRoomActivity : BaseAudioActivity() {
    // Built on first use around mQueueList. The list is cleared and refilled in place, so the
    // adapter keeps seeing the same instance and only needs notify calls.
    private val queueAdapter by lazy { QueueInfoAdapter(mQueueList, false)}
    var circle_00: TextView? = null
    var circle_01: TextView? = null
    var circle_02: TextView? = null
    var circle_03: TextView? = null
    var circle_04: TextView? = null
    var circle_05: TextView? = null
    var circle_06: TextView? = null
    var circle_07: TextView? = null

    // Filled by onGlobalLayout from grid positions 0 to 7 and read by updateStatus. They stay null
    // for any cell not currently laid out, and the safe calls in changeVoiceView then skip them.
    var circle_wave_00: WaveView? = null
    var circle_wave_01: WaveView? = null
    var circle_wave_02: WaveView? = null
    var circle_wave_03: WaveView? = null
    var circle_wave_04: WaveView? = null
    var circle_wave_05: WaveView? = null
    var circle_wave_06: WaveView? = null
    var circle_wave_07: WaveView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onFirstVisibleToUser() {
        super.onFirstVisibleToUser()
        // The mic button starts in the off state. The tvMicState click handler and updateRole
        // compare against this selection.
        setMicViewMute(ClassRoomVoice.VIEWOFF)
        // The grid list is refilled in place with only the seats that shouldAddQueue accepts. When
        // any seat is occupied, the statistics request then refreshes the totals.
        mViewModel.mQueueList.observe(viewLifecycleOwner, Observer {
            mQueueList.clear()
            mQueueList.addAll(it?.filter { queueInfo -> shouldAddQueue(queueInfo) } ?: arrayListOf())
            queueAdapter.notifyDataSetChanged()
            if (mQueueList.find { it.queueMember != null } != null) queryStatisticsInfo()
        })
        // The hall seat is reset to the empty placeholder and waiting text first, so a vacated
        // seat clears. A member then overwrites the avatar and nick.
        mViewModel.mHallQueue.observe(viewLifecycleOwner, Observer {
            hallQueue = it
            requireView().ivMaster.setImageURI("", "", R.mipmap.ic_seat_empty)
            requireView().tvMasterNick.text = "等待上麦"
            // An occupied hall seat triggers a statistics fetch so tvBossGiftPrice can be filled.
            if (hallQueue?.queueMember != null) queryStatisticsInfo()
            hallQueue?.queueMember?.let {
                requireView().ivMaster.setImageURI(it.decorateAvatarUrl, it.avatar, R.mipmap.ic_seat_empty)
                requireView().tvMasterNick.text = it.nick.toString()
                if (hallQueue?.status == QueueInfo.Status.LEAVE.name) {
                    resources.getDrawable(R.mipmap.chatroom_out).apply {
                        // setCompoundDrawables draws with the drawable's existing bounds, so they
                        // are set to its intrinsic minimum size first, or the leave icon would not
                        // show.
                        setBounds(0, 0, minimumWidth, minimumHeight)
                        requireView().tvMasterNick.setCompoundDrawables(this, null, null, null)
                    }
                } else {
                    requireView().tvMasterNick.setCompoundDrawables(null, null, null, null)
                }
            }
        })
        // Same reset-then-fill pattern as the hall seat, and the host price text also goes back to
        // "0" until statistics arrive.
        mViewModel.mHostQueue.observe(viewLifecycleOwner, Observer {
            hostQueue = it
            requireView().ivHost.setImageURI("", "", R.mipmap.ic_seat_empty)
            requireView().tvHostNick.text = "等待上麦"
            requireView().tvHostGiftPrice.text = "0"
            if (hostQueue?.queueMember != null) queryStatisticsInfo()
            hostQueue?.queueMember?.let {
                requireView().ivHost.setImageURI(it.decorateAvatarUrl, it.avatar, R.mipmap.ic_seat_empty)
                requireView().tvHostNick.text = it.nick.toString()
            }
        })
        requireView().tvHostGiftPrice.setOnClickListener {
            hostQueue?.queueMember?.let {
                showGiftPriceRecordingView(it.userId,it.goldProfit.toString())
            }
        }
    }

    override fun setupBaseView() {
        circle = view?.findViewById(R.id.waveView)
        circle2 = view?.findViewById(R.id.waveView2)
        // Four columns with 6dp gaps, so eight seats lay out as two rows.
        requireView().rcyQueueRecyclerView.layoutManager = GridLayoutManager(context, 4)
        requireView().rcyQueueRecyclerView.addItemDecoration(GirdItemDecoration(4, 6.getDp2px()))
        (requireView().rcyQueueRecyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        requireView().rcyQueueRecyclerView.adapter = queueAdapter
        // A LOCKING seat ignores taps, and any other non-IDLE seat opens that member's page with
        // the seat index as a string. An IDLE seat opens the apply dialog only when the user holds
        // no seat.
        queueAdapter.setOnItemClickListener { adapter, view, position ->
            val info = mQueueList[position]
            if (info.status == QueueInfo.Status.LOCKING.name) {
                return@setOnItemClickListener
            } else if (info.status != QueueInfo.Status.IDLE.name) {
                this.showUserPageDialog(info.queueMember?.userId.orEmpty(), null, info.index.toString())
            } else {
                if (selfQueue != null) return@setOnItemClickListener
                // The chosen type is stored in tvJoin.tag so that dismissApplyListDialog can later
                // tell whether a reset code refers to this request.
                val type = if (info.index == -2) QueueType.BOOS else QueueType.PLAYER
                requireView().tvJoin.tag = type
                this.showApplyDialog(type)
            }
        }
        queueAdapter.setOnItemChildClickListener { adapter, view, position ->
            val queueInfo = mQueueList[position]
            queueInfo.queueMember?.let { member ->
                showGiftPriceRecordingView(member.userId, member.goldProfit.toString())
            }
        }
        // Only seated users can toggle. Turning the mic on is refused with a toast while the seat
        // is BAN_VOICE.
        requireView().tvMicState.setOnClickListener {
            if (selfQueue != null) {
                if (requireView().tvMicState.isSelected == ClassRoomVoice.VIEWOFF.value) {
                    if (selfQueue?.status == QueueInfo.Status.BAN_VOICE.name) {
                        activity?.run {
                            val toast = Toast.makeText(applicationContext, "您已被禁言，暂时不能说话", Toast.LENGTH_SHORT)
                            toast.show()
                        }
                        return@setOnClickListener
                    }
                    // The RTC client role is set to true and then to false, so it ends at false
                    // before the hardware mic is unmuted.
                    swRtcManager?.setClientRole(true)
                    swRtcManager?.setClientRole(false)
                    setMicHardwareMute(ClassRoomVoice.ON)
                    setMicViewMute(ClassRoomVoice.VIEWON)
                } else {
                    setMicHardwareMute(ClassRoomVoice.OFF)
                    setMicViewMute(ClassRoomVoice.VIEWOFF)
                }
            }
        }
        requireView().fvHostGiftPriceGroup.setOnClickListener {
            if (hostQueue != null) {
                hostQueue?.queueMember?.apply { showGiftPriceRecordingView(userId, goldProfit.toString()) }
            }
        }
        requireView().fvBossGiftPriceGroup.setOnClickListener {
            hallQueue?.queueMember?.let { showGiftPriceRecordingView(it.userId, it.goldProfit.toString()) }
        }
        // Opens the hall member's page with seat id "-3". updateStatus also maps -3 to the second
        // top wave view.
        requireView().boss_out_layout.setOnClickListener {
            hallQueue?.queueMember?.let {
                this.showUserPageDialog(it.userId.orEmpty(), null, "-3")
            }
        }
        // Only the five listed host statuses open the host's page, with seat id "-1". Any other
        // status, or a null hostQueue, does nothing.
        requireView().flHost.setOnClickListener {
            if (hostQueue?.status == QueueInfo.Status.ON_VOICE.name
                    || hostQueue?.status == QueueInfo.Status.OFF_VOICE.name
                    || hostQueue?.status == QueueInfo.Status.LOCKING.name
                    || hostQueue?.status == QueueInfo.Status.HOST.name
                    || hostQueue?.status == QueueInfo.Status.BAN_VOICE.name) {
                this.showUserPageDialog(hostQueue?.queueMember?.userId.orEmpty(), null, "-1")
            } else {
                return@setOnClickListener
            }

        }
    }

    // A DROP change is left to the base class without redrawing the grid. Other change types
    // redraw every cell.
    override fun onQueueChange(queueChange: ChatRoomQueueChangeAttachment?) {
        super.onQueueChange(queueChange)
        if(queueChange?.chatRoomQueueChangeType != ChatRoomQueueChangeType.DROP){
            queueAdapter.notifyDataSetChanged()
        }
    }

    // By default only seats with index 0 or more enter the grid, which leaves out the negative
    // indexes such as -1 and -2 used by the top seats. Subclasses may override this to admit more.
    protected open fun shouldAddQueue(queueInfo: QueueInfo): Boolean{
        return queueInfo.index >= 0
    }

    // Only shows the loading overlay. onRequestFinish hides it again.
    override fun getRoomInfo(showLoading: Boolean) {
        if (showLoading) requireView().flLoading.visible()
    }

    override fun refreshRoomDetail(info: RoomDetailInfo) {
        super.refreshRoomDetail(info)
        queueAdapter?.state = info.statisticState
        // A statisticState of 1 shows both price groups. Any other value hides them.
        requireView().fvHostGiftPriceGroup.visibility = if (info.statisticState == 1) View.VISIBLE else View.GONE
        requireView().fvBossGiftPriceGroup.visibility = if (info.statisticState == 1) View.VISIBLE else View.GONE
        queueAdapter?.notifyDataSetChanged()
    }

    // Re-read on every layout pass because grid cells can be created or rebound.
    // findViewByPosition yields null for a position without a laid-out view, leaving that field
    // null.
    override fun onGlobalLayout() {
        super.onGlobalLayout()
        circle_wave_00 =requireView().rcyQueueRecyclerView?.layoutManager?.findViewByPosition(0)?.findViewById<View>(R.id.circle) as? WaveView
        circle_wave_01 =requireView().rcyQueueRecyclerView?.layoutManager?.findViewByPosition(1)?.findViewById<View>(R.id.circle) as? WaveView
        circle_wave_02 =requireView().rcyQueueRecyclerView?.layoutManager?.findViewByPosition(2)?.findViewById<View>(R.id.circle) as? WaveView
        circle_wave_03 =requireView().rcyQueueRecyclerView?.layoutManager?.findViewByPosition(3)?.findViewById<View>(R.id.circle) as? WaveView
        circle_wave_04 =requireView().rcyQueueRecyclerView?.layoutManager?.findViewByPosition(4)?.findViewById<View>(R.id.circle) as? WaveView
        circle_wave_05 =requireView().rcyQueueRecyclerView?.layoutManager?.findViewByPosition(5)?.findViewById<View>(R.id.circle) as? WaveView
        circle_wave_06 =requireView().rcyQueueRecyclerView?.layoutManager?.findViewByPosition(6)?.findViewById<View>(R.id.circle) as? WaveView
        circle_wave_07 =requireView().rcyQueueRecyclerView?.layoutManager?.findViewByPosition(7)?.findViewById<View>(R.id.circle) as? WaveView
    }

    override fun updateStatus(volume: Int, itemIndex: Int) {
        super.updateStatus(volume, itemIndex)
        // Posted to the UI thread because it changes view visibility and animation.
        ThreadUtils.runOnUiThread {
            // Grid index n uses the wave view cached for position n+1, and -2 uses position 0. For
            // example, index 3 drives circle_wave_04. The value -1 maps to the host wave and -3 to
            // the second top wave. Index 7 and any other value match no branch and change nothing.
            when(itemIndex){
                -3 ->{
                    changeVoiceView(volume,circle_00,circle2)
                }
                -2 -> {
                    changeVoiceView(volume,circle_00,circle_wave_00)
                }
                -1 -> {
                    changeVoiceView(volume,circle_00,circle)
                }
                0 -> {
                    changeVoiceView(volume,circle_00,circle_wave_01)
                }
                1->{
                    changeVoiceView(volume,circle_01,circle_wave_02)
                }
                2->{
                    changeVoiceView(volume,circle_02,circle_wave_03)
                }
                3->{
                    changeVoiceView(volume,circle_03,circle_wave_04)
                }
                4->{
                    changeVoiceView(volume,circle_04,circle_wave_05)
                }
                5->{
                    changeVoiceView(volume,circle_05,circle_wave_06)
                }
                6->{
                    changeVoiceView(volume,circle_06,circle_wave_07)
                }
                else->{

                }
            }
        }
    }

    // A volume of 0 or below hides the wave while keeping its space and stops it. Any positive
    // volume shows it and starts it, so the animation does not scale with loudness.
    fun changeVoiceView(volume: Int, textview:TextView?, waveView:WaveView?){
        if (volume <= 0) {
            waveView?.invisible()
            waveView?.stop()
        } else {
            waveView?.visible()
            waveView?.start()
        }
    }

    override fun getContentViewID(): Int {
        return R.layout.activity_8_seat_room
    }

    override fun getTopLayoutID(): Int {
        return R.layout.seat_8_room_top_views
    }

    override fun getRtcParameters(): AVChatParameters? {
        // A new parameter set with only the multi-mode user role key set to 1.
        val parameters = AVChatParameters()
        parameters.setInteger(AVChatParameters.KEY_SESSION_MULTI_MODE_USER_ROLE, 1)
        return parameters
    }

    // Once the base class has built the queues, the grid is redrawn. A user whose seat is ON_VOICE
    // or OFF_VOICE is given the non-audience role, and any other seat status gives the audience
    // role. With no seat, the role is left as it is.
    override fun initQueue(entries: List<Entry<String, String>>?) {
        super.initQueue(entries)
        queueAdapter.notifyDataSetChanged()
        selfQueue?.apply {
            if (status == QueueInfo.Status.ON_VOICE.name
                    || status == QueueInfo.Status.OFF_VOICE.name) {
                updateRole(false)
            } else {
                updateRole(true)
            }
        }
    }

    override fun setMicMute(mute: Boolean) {
        super.setMicMute(mute)
    }

    // Only the two VIEW values change the button's selection. Hardware values such as ON and OFF
    // are ignored here.
    fun setMicViewMute(mute: ClassRoomVoice) {
        when (mute) {
            ClassRoomVoice.VIEWON -> {
                requireView().tvMicState.isSelected = ClassRoomVoice.VIEWON.value
            }
            ClassRoomVoice.VIEWOFF -> {
                requireView().tvMicState.isSelected = ClassRoomVoice.VIEWOFF.value
            }
            else -> {

            }
        }
    }

    // When demoted to audience while the button shows the mic as on, both the hardware mic and the
    // button are turned off so the user does not stay live.
    override fun updateRole(isAudience: Boolean) {
        super.updateRole(isAudience)
        if (isAudience) {
            if (requireView().tvMicState.isSelected == ClassRoomVoice.VIEWON.value) {
                setMicHardwareMute(ClassRoomVoice.OFF)
                setMicViewMute(ClassRoomVoice.VIEWOFF)
            }
        }
    }

    // These codes apply only while tvJoin reports a queued request. A player reset applies only
    // when no type tag is set or the tag is PLAYER, a boss reset only when the tag is BOOS, and a quit always applies.
    // The tag is cleared afterwards.
    override fun dismissApplyListDialog(code:String) {
        if (requireView().tvJoin.isQueue()) {
            when (code) {
                "ROOM_QUEUE_RESET_PLAYER" -> {
                    if (requireView().tvJoin.tag == null || requireView().tvJoin.tag == QueueType.PLAYER) {
                        activity?.run {
                            val toast = Toast.makeText(applicationContext, "主持人拒绝了您的上麦请求", Toast.LENGTH_SHORT)
                            toast.show()
                        }
                        super.dismissApplyListDialog(code)
                        requireView().tvJoin?.tag = null
                    }
                }
                "ROOM_QUEUE_QUIT" -> {
                    super.dismissApplyListDialog(code)
                    requireView().tvJoin?.tag = null
                }
                "ROOM_QUEUE_RESET_BOOS" -> {
                    if (requireView().tvJoin.tag != null && requireView().tvJoin.tag == QueueType.BOOS) {
                        activity?.run {
                            val toast = Toast.makeText(applicationContext, "主持人拒绝了您的上麦请求", Toast.LENGTH_SHORT)
                            toast.show()
                        }
                        super.dismissApplyListDialog(code)
                        requireView().tvJoin?.tag = null
                    }
                }
                else -> {

                }
            }
        }
    }

    // The host seat is checked first, then the hall seat, then the first grid seat with that user.
    // The quota is added to the existing total. For example, a host at 10 receiving 5 becomes 15,
    // and the text shows getGiftNumber(15). Only the matched grid row is redrawn. With no match,
    // nothing changes.
    override fun onChangeGiftPrice(targetId: String, priceQuota: Int) {
        super.onChangeGiftPrice(targetId, priceQuota)
        // 修改礼物数量
        if (hostQueue?.queueMember != null && hostQueue?.queueMember?.userId == targetId) {
            hostQueue!!.queueMember!!.goldProfit = hostQueue!!.queueMember!!.goldProfit + priceQuota
            requireView().tvHostGiftPrice.text = getGiftNumber(hostQueue!!.queueMember!!.goldProfit).toString()
        } else if (hallQueue?.queueMember != null && hallQueue?.queueMember?.userId == targetId) {
            hallQueue!!.queueMember!!.goldProfit = hallQueue!!.queueMember!!.goldProfit + priceQuota
            requireView().tvBossGiftPrice.text = getGiftNumber(hallQueue!!.queueMember!!.goldProfit).toString()
        } else {
            val index = mQueueList.indexOfFirst { it.queueMember?.userId == targetId }
            if (index != -1) {
                mQueueList[index].queueMember?.let {
                    it.goldProfit = it.goldProfit + priceQuota
                    queueAdapter.notifyItemChanged(index)
                }
            }
        }
    }

    // Zeroes only a grid seat's total, and only the first seat with that user. Host and hall
    // totals are not touched here.
    override fun onClearGiftPrice(userId: String) {
        super.onClearGiftPrice(userId)

        val i = mQueueList.indexOfFirst { it.queueMember?.userId == userId }
        if (i >= 0) {
            mQueueList[i].queueMember?.let {
                it.goldProfit = 0f
                queueAdapter.notifyItemChanged(i)
            }
        }
    }

    override fun onChangePriceState(state: Boolean) {
        super.onChangePriceState(state)
        // Enabling refetches totals from the server. Disabling sets the adapter state to 0, zeroes
        // the host and hall totals and hides both price groups. Grid seats keep their goldProfit
        // values.
        if (state) {
            queryStatisticsInfo()
        } else {
            queueAdapter?.state = 0
            queueAdapter?.notifyDataSetChanged()
            hostQueue?.queueMember?.goldProfit = 0f
            hallQueue?.queueMember?.goldProfit = 0f
            requireView().tvHostGiftPrice.text = "0"
            requireView().fvHostGiftPriceGroup.gone()
            requireView().tvBossGiftPrice.text = "0"
            requireView().fvBossGiftPriceGroup.gone()
        }
    }

    // The state is stored on roomDetailInfo. A value of 0 hides lvBoos and any other value shows
    // it.
    override fun onChangeHallMasterState(state: Int) {
        super.onChangeHallMasterState(state)
        roomDetailInfo?.hallState = state
        requireView().lvBoos.visibility = if (state == 0) View.GONE else View.VISIBLE
    }

    // Fetches per-user gift totals for this room as seen by the logged-in user. Unlike
    // onChangeGiftPrice, each matched total is replaced with giftPrice rather than added to.
    private fun queryStatisticsInfo() {
        Api.get().get(
                "/chat/fmBox/statistics",
                mapOf("roomId" to roomId, "userId" to loginUser())
        )
                .defaultScheduler()
                .subscribe(object : RespSubscriber<RoomStatisticsBean>(this, null) {
                    override fun onSuccess(t: RoomStatisticsBean?, msg: String?) {
                        // A null body changes nothing. Otherwise state 1 shows the price groups
                        // and any other value hides them, whether or not a statistic list is
                        // present.
                        t?.let {
                            queueAdapter?.state = it.state
                            requireView().fvHostGiftPriceGroup.visibility = if (it.state == 1) View.VISIBLE else View.GONE
                            requireView().fvBossGiftPriceGroup.visibility = if (it.state == 1) View.VISIBLE else View.GONE
                            it.statistic?.let { statistics ->
                                for (statistic in statistics) {
                                    if (hostQueue?.queueMember != null && hostQueue?.queueMember?.userId == statistic.userId) {
                                        hostQueue?.queueMember?.goldProfit = statistic.giftPrice
                                        requireView().tvHostGiftPrice.text = this@EightSeatRoomActivity.getGiftNumber(hostQueue?.queueMember?.goldProfit).toString()
                                    } else if (hallQueue?.queueMember != null && hallQueue?.queueMember?.userId == statistic.userId) {
                                        hallQueue?.queueMember?.goldProfit = statistic.giftPrice
                                        requireView().tvBossGiftPrice.text = this@EightSeatRoomActivity.getGiftNumber(hallQueue?.queueMember?.goldProfit).toString()
                                    } else {
                                        val index = mQueueList.indexOfFirst { it.queueMember?.userId == statistic.userId }
                                        if (index != -1) {
                                            mQueueList[index].queueMember?.goldProfit = statistic.giftPrice
                                        }
                                    }
                                }
                            }
                            // Grid totals are written into the shared list without per-item
                            // notifies, so a single full redraw here makes them visible. The host
                            // and hall texts were set directly.
                            queueAdapter.notifyDataSetChanged()
                        }
                    }

                    override fun onError(code: Int, message: String?) {
                        super.onError(code, message)
                    }

                    override fun showToast(): Boolean {
                        return true
                    }

                })
    }

    // Hides the overlay shown by getRoomInfo when loading was requested.
    override fun onRequestFinish() {
        super.onRequestFinish()
        requireView().flLoading.gone()
    }

    // The body is empty and super is not called, so broadcast messages have no effect here.
    override fun receiveBroadcast(broadcastMessage: BroadcastMessage?) {

    }
}
