/*
 * Runs an FM-style voice chat room screen with a host seat and two guard seats. Queue index 0 is
 * the gold guard seat and index 1 is the normal guard seat. The base activity feeds room details,
 * queue snapshots, queue changes, volume levels and gift events into the overrides here. These
 * keep mGoldGuard, mNormalGuard and hostQueue in step with the seat views and gift-price labels.
 * After each room detail, queue init or queue change, checkSelfState rebuilds the join button,
 * whose text and tag record whether the user is seated, queued (with position and QueueType) or
 * idle. Gift totals come from the statistics endpoint and are then adjusted in place by gift
 * events.
 */
package com.gartemex.siyu.ui.im.audio

import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import cn.kt.baselib.mynet.ClassRoomVoice
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.invisible
import cn.kt.baselib.utils.optInt
import cn.kt.baselib.utils.visible
import com.gartemex.siyu.R
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.ChatRoomType
import com.gartemex.siyu.net.QueueType
import com.gartemex.siyu.net.RankType
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.net.StateBoolean
import com.gartemex.siyu.ui.im.dialog.AudioRoomApplyMicDialog2
import com.gartemex.siyu.ui.im.dialog.AudioRoomBeGuardDialog2
import com.gartemex.siyu.ui.im.model.QueueInfo
import com.gartemex.siyu.ui.im.model.QueueMember
import com.gartemex.siyu.ui.im.model.RoomDetailInfo
import com.gartemex.siyu.ui.im.model.RoomStatisticsBean
import com.gartemex.siyu.util.getGiftNumber
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.view.WaveView
import com.netease.nimlib.sdk.avchat.model.AVChatParameters
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage
import com.netease.nimlib.sdk.chatroom.model.ChatRoomQueueChangeAttachment
import com.netease.nimlib.sdk.msg.constant.ChatRoomQueueChangeType
import com.netease.nimlib.sdk.msg.model.BroadcastMessage
import com.netease.nimlib.sdk.util.Entry
import com.netease.yunxin.base.thread.ThreadUtils
import kotlinx.android.synthetic.main.activity_fm_room.*
import kotlinx.android.synthetic.main.fm_room_top_views.*
import splitties.toast.toast

class FMRoomActivity : BaseAudioActivity() {
    /**
     * The room is always reported to the base class as a CHAT room.
     */
    override val roomType: ChatRoomType get() {
        return ChatRoomType.CHAT
    }

    override fun getContentViewID(): Int {
        return R.layout.activity_fm_room
    }

    override fun getTopLayoutID(): Int {
        return R.layout.fm_room_top_views
    }

    /**
     * Latest room detail from refreshRoomDetail; the click handlers read its inGuardState and
     * inGoldState flags, and showApplyLimit needs it to be non-null.
     */
    private var currentRoomDetailInfo: RoomDetailInfo? = null

    /**
     * Setup runs once, on first visibility. The mic toggle starts in the off state, and the
     * observers here map view model queues onto the seats.
     */
    override fun onFirstVisibleToUser() {
        super.onFirstVisibleToUser()
        setMicViewMute(ClassRoomVoice.VIEWOFF)
        // Each emission rebuilds mQueueList from scratch and keeps only index 0 and 1, so other
        // queue indexes never reach the guard logic. An empty seat has its price label reset to
        // "0" because no statistics entry will match it.
        mViewModel.mQueueList.observe(viewLifecycleOwner, Observer { list ->
            mQueueList.clear()
            list?.forEach {
                when (it.index) {
                    0 -> {
                        mGoldGuard = it.queueMember
                        if (mGoldGuard == null) {
                            tvGoldGuardGiftPrice.text = "0"
                        }
                        mQueueList.add(it)
                    }
                    1 -> {
                        mNormalGuard = it.queueMember
                        if (mNormalGuard == null) {
                            tvNormalGuardGiftPrice.text = "0"
                        }
                        mQueueList.add(it)
                    }
                }
            }
            // Statistics run before setUpGuardInfo. The request is asynchronous, so its price
            // labels arrive after the seat views are drawn.
            queryStatisticsInfo()
            setUpGuardInfo()
        })

        // The host views are first reset to the empty-seat look and the host reference in the
        // cached room detail is cleared. Both are filled again only when the new host queue has a
        // member, so a host leaving the seat leaves the empty look behind.
        mViewModel.mHostQueue.observe(viewLifecycleOwner, Observer {
            setHostQueue(it)
            ivHost.setImageURI("", "", R.mipmap.ic_seat_empty)
            tvHostNick.text = "等待上麦"
            tvHostGiftPrice.text = "0"
            // Gift statistics are requested only while the host seat is occupied.
            hostQueue?.let { queue ->
                queue.queueMember?.let { member ->
                    queryStatisticsInfo()
                }
            }
            currentRoomDetailInfo?.let { detailInfo ->
                detailInfo.boxVo?.let { boxVo ->
                    boxVo.hostUserVo = null
                }
            }
            hostQueue?.let { queue ->
                queue.queueMember?.let { member ->
                    ivHost.setImageURI(
                        member.decorateAvatarUrl,
                        member.avatar,
                        R.mipmap.ic_seat_empty
                    )
                    tvHostNick.text = member.nick
                    // Keeps the cached room detail's host in line with the seat, so dialogs built
                    // from currentRoomDetailInfo see the current host.
                    currentRoomDetailInfo?.let { detailInfo ->
                        detailInfo.boxVo?.let { boxVo ->
                            boxVo.hostUserVo = hostQueue?.queueMember
                        }
                    }
                }
            }
        })

        // Each price group opens the gift record view for whoever holds that seat. Tapping an
        // empty seat does nothing.
        fvHostGiftPriceGroup.setOnClickListener {
            hostQueue?.let { queue ->
                queue.queueMember?.let { member ->
                    showGiftPriceRecordingView(member.userId, member.goldProfit.toString())
                }
            }
        }
        fvGoldGuardGiftPriceGroup.setOnClickListener {
            mGoldGuard?.let { member ->
                showGiftPriceRecordingView(member.userId, member.goldProfit.toString())
            }

        }
        fvNormalGuardGiftPriceGroup.setOnClickListener {
            mNormalGuard?.let { member ->
                showGiftPriceRecordingView(member.userId, member.goldProfit.toString())
            }
        }
    }


    override fun receiveBroadcast(broadcastMessage: BroadcastMessage?) {

    }

    /**
     * 初始化UI
     */
    override fun setupBaseView() {
        setCircle(waveView)
        // Only these five statuses open the host's profile. With "-1" as the third argument, an
        // idle or unknown host seat ignores the tap.
        ivHost.setOnClickListener {
            if (hostQueue?.status == QueueInfo.Status.ON_VOICE.name
                || hostQueue?.status == QueueInfo.Status.OFF_VOICE.name
                || hostQueue?.status == QueueInfo.Status.LOCKING.name
                || hostQueue?.status == QueueInfo.Status.HOST.name
                || hostQueue?.status == QueueInfo.Status.BAN_VOICE.name){
                showUserPageDialog(hostQueue?.queueMember?.userId ?: "", null, "-1")
            }
        }
        // The order of checks matters. A locked seat ignores taps and an occupied seat opens its
        // holder's profile. A user already on a seat cannot apply from here. Otherwise the idle
        // join label leads to the apply flow, and an existing guard or gold queue entry reopens
        // that queue's list.
        flGoldGuard.setOnClickListener {
            val data = mQueueList.firstOrNull { it.index == 0 }
            if (data?.status == QueueInfo.Status.LOCKING.name){
                return@setOnClickListener
            }
            if (mGoldGuard != null) {
                showUserPageDialog(mGoldGuard!!.userId ?: "")
            } else if (selfQueue != null){
                return@setOnClickListener
            }else {
                // The join label is the idle text only when checkSelfState found no seat and no
                // queue position; a queued user sees a number there instead.
                if ("上麦".equals(tvJoin.text ?: "")){
                    showApplyLimit()
                }else if (currentRoomDetailInfo?.inGuardState == StateBoolean.YES){
                    showApplyListDialog(roomInfo?.showId ?: "0", QueueType.GUARD)
                }else if (currentRoomDetailInfo?.inGoldState == StateBoolean.YES){
                    showApplyListDialog(roomInfo?.showId ?: "0", QueueType.GOLD_GUARD)
                }else{
                    toast("未获取到上麦排队信息")
                }
            }
        }
        // Mirrors the gold seat handler for seat 1. The one difference is that showApplyLimit
        // receives 1, so the apply dialog knows the normal seat was tapped.
        flNormalGuard.setOnClickListener {
            val data = mQueueList.firstOrNull { it.index == 1 }
            if (data?.status == QueueInfo.Status.LOCKING.name){
                return@setOnClickListener
            }
            if (mNormalGuard != null) {
                showUserPageDialog(mNormalGuard!!.userId ?: "")
            } else if (selfQueue != null){
                return@setOnClickListener
            } else {
                if ("上麦".equals(tvJoin.text ?: "")){
                    showApplyLimit(1)
                }else if (currentRoomDetailInfo?.inGuardState == StateBoolean.YES){
                    showApplyListDialog(roomInfo?.showId ?: "0", QueueType.GUARD)
                }else if (currentRoomDetailInfo?.inGoldState == StateBoolean.YES){
                    showApplyListDialog(roomInfo?.showId ?: "0", QueueType.GOLD_GUARD)
                }else{
                    toast("未获取到上麦排队信息")
                }
            }
        }
        // With a seat, the button takes the user off the mic. Without one, it follows the same
        // idle, guard-queue and gold-queue branches as the seat handlers.
        tvJoin.setOnClickListener {
            if (selfQueue != null) {
                //下麦
                userOffMic()
            } else {
                //上麦
                if ("上麦".equals(tvJoin.text ?: "")){
                    showApplyLimit()
                }else if (currentRoomDetailInfo?.inGuardState == StateBoolean.YES){
                    showApplyListDialog(roomInfo?.showId ?: "0", QueueType.GUARD)
                }else if (currentRoomDetailInfo?.inGoldState == StateBoolean.YES){
                    showApplyListDialog(roomInfo?.showId ?: "0", QueueType.GOLD_GUARD)
                }else{
                    toast("未获取到上麦排队信息")
                }
            }
        }
        // The toggle only works while the user holds a seat. It flips the hardware mute and the
        // selected flag together, so the view always matches the mic.
        tvMicState.setOnClickListener {
            if (selfQueue != null){
                //设置静音
                if (tvMicState.isSelected == ClassRoomVoice.VIEWOFF.value){
                    // A banned user may not unmute, but may still mute.
                    if (selfQueue?.status == QueueInfo.Status.BAN_VOICE.name){
                        toast("您已被禁言，暂时不能说话")
                        return@setOnClickListener
                    }
                    setMicHardwareMute(ClassRoomVoice.ON)
                    setMicViewMute(ClassRoomVoice.VIEWON)
                }else{
                    setMicHardwareMute(ClassRoomVoice.OFF)
                    setMicViewMute(ClassRoomVoice.VIEWOFF)
                }
            }
        }
    }

    /**
     * The one open apply dialog, kept so exitQueue and checkSelfState can dismiss it. Both show
     * functions replace it.
     */
    private var mApplyMicDialog: AudioRoomApplyMicDialog2? = null

    /**
     * Builds the apply dialog from a bundle of show id, queue type and entry type, with 0 as the
     * default entry type, under the tag "applyMic".
     */
    protected fun showApplyListDialog(showId: String, type: QueueType, enterType: Int = 0) {
        mApplyMicDialog = AudioRoomApplyMicDialog2()
        mApplyMicDialog?.arguments = bundleOf("id" to showId, "queueType" to type, "enterType" to enterType)
        mApplyMicDialog?.show(childFragmentManager, "applyMic")
    }

    /**
     * Handles queue codes passed on by the base class. A reset of the guard or gold queue counts
     * as a rejection only when tvJoin's tag, set by checkSelfState, holds that same queue type and
     * isQueue confirms the user is still waiting.
     */
    override fun dismissApplyListDialogFM(code: String) {
        when (code) {
            "ROOM_QUEUE_QUIT" -> exitQueue()
            "ROOM_QUEUE_RESET_GUARD" -> {
                tvJoin?.let {
                    val type = tvJoin?.tag as? QueueType
                    if (type == QueueType.GUARD) {
                        if (isQueue(tvJoin)) {
                            toast("主持人拒绝了您的上麦请求")
                            exitQueue()
                        }
                    }
                }
            }
            "ROOM_QUEUE_RESET_GOLD_GUARD" -> {
                tvJoin?.let {
                    val type = tvJoin?.tag as? QueueType
                    if (type == QueueType.GOLD_GUARD) {
                        if (isQueue(tvJoin)) {
                            toast("主持人拒绝了您的上麦请求")
                            exitQueue()
                        }
                    }
                }
            }
        }
    }

    /**
     * After switching FM rooms, fresh details are loaded without the loading overlay.
     */
    override fun joinChangeFMRoom() {
        super.joinChangeFMRoom()
        getRoomInfo(false)
    }

    /**
     * 退出排队状态
     */
    private fun exitQueue() {
        // The dialog is dismissed and dropped only if it is attached. If it is not attached, the
        // reference is left as it is.
        mApplyMicDialog?.let {
            if (it.isAdded) {
                mApplyMicDialog?.dismiss()
                mApplyMicDialog = null
            }
        }
        // Clearing the tag stops later reset codes from being treated as rejections for this user.
        tvJoin?.tag = null
        getRoomInfo(false)
    }

    /**
     * Shows the guard apply sheet when both the room detail and roomInfo are loaded. If the detail
     * is loaded but roomInfo is missing, nothing appears. whereClick is passed to the sheet: 0 for
     * the gold seat or join button, 1 for the normal seat.
     */
    private fun showApplyLimit(whereClick: Int = 0) {
        if (currentRoomDetailInfo != null) {
            currentRoomDetailInfo?.let { detailInfo ->
                roomInfo?.let { roomInfo->
                    AudioRoomBeGuardDialog2.init(childFragmentManager, detailInfo,roomInfo,whereClick).setOnclickListener { dialog, queueType ->
                            dialog.dismissAllowingStateLoss()
                            if (this.roomInfo != null) {
                                this.roomInfo?.let {
                                    showApplyDialog(it.showId, queueType)
                                }
                            } else {
                                activity?.let {
                                    it.toast("未获取到房间信息")
                                }
                            }
                        }
                        .setAnimStyle(R.style.LDialogScaleAnimation)
                        .setCancelableOutside(true)
                        .setWidthScale(1f)
                        .setHeightScale(0.523F)
                        .setGravity(Gravity.BOTTOM)
                        .show()

                }
            }
        } else {
            toast("未获取到相关信息")
        }
    }

    /**
     * 设置守护信息
     */
    private fun setUpGuardInfo() {
        mQueueList.forEach {
            when (it.index) {
                0 -> {
                    if (it.status == QueueInfo.Status.LOCKING.name){
                        tvGoldGuardName.text = "等待上麦"
                        ivGoldStatusHint.invisible()
                        iv_gold_stats.visible()
                        iv_gold_stats.setBackgroundResource(R.mipmap.ic_mic_locked)
                        ivGoldGuard.gone()
                    }else if (mGoldGuard != null) {
                        ivGoldGuard.setImageURI(mGoldGuard!!.decorateAvatarUrl, mGoldGuard!!.avatar)
                        tvGoldGuardName.text = mGoldGuard!!.nick
                        ivGoldStatusHint.visibility =
                            if (it.status == QueueInfo.Status.BAN_VOICE.name) View.VISIBLE else View.INVISIBLE
                        iv_gold_stats.gone()
                        ivGoldGuard.visible()
                    } else {
                        ivGoldStatusHint.invisible()
                        tvGoldGuardName.text = "等待上麦"
                        iv_gold_stats.visible()
                        iv_gold_stats.setBackgroundResource(R.mipmap.ic_seat_empty)
                        ivGoldGuard.gone()
                    }
                }
                1 -> {
                    if (it.status == QueueInfo.Status.LOCKING.name){
                        tvNormalGuardName.text = "等待上麦"
                        iv_normal_stats.visible()
                        ivNormalGuard.invisible()
                        iv_normal_stats.setBackgroundResource(R.mipmap.ic_mic_locked)
                        ivNormalGuard.gone()
                    }else if (mNormalGuard != null) {
                        ivNormalGuard.setImageURI(mNormalGuard!!.decorateAvatarUrl, mNormalGuard!!.avatar)
                        tvNormalGuardName.text = mNormalGuard!!.nick
                        ivNormalGuard.visibility =
                            if (it.status == QueueInfo.Status.BAN_VOICE.name) View.VISIBLE else View.INVISIBLE
                        iv_normal_stats.gone()
                        ivNormalGuard.visible()
                    } else {
                        ivNormalGuard.invisible()
                        tvNormalGuardName.text = "等待上麦"
                        iv_normal_stats.visible()
                        iv_normal_stats.setBackgroundResource(R.mipmap.ic_seat_empty)
                        ivNormalGuard.gone()
                    }
                }
            }
        }
    }

    /**
     * Copies the limits and detail from the server response. The host is taken from boxVo only
     * when boxVo carries one, so a missing host keeps the earlier mHost. The join button is then
     * recomputed.
     */
    override fun refreshRoomDetail(info: RoomDetailInfo) {
        super.refreshRoomDetail(info)
        priceQuotaTotal = info.priceQuotaTotal
        goldLimit = info.goldLimit
        guardLimit = info.guardLimit
        currentRoomDetailInfo = info
        currentRoomDetailInfo?.let {detailInfo ->
            detailInfo.boxVo?.let { boxVo ->
                boxVo.hostUserVo?.let { user->
                    mHost = user
                }
            }
        }
        checkSelfState()
    }

    /**
     * After the base class loads the initial queue, the join button and guard seats are redrawn.
     */
    override fun initQueue(entries: List<Entry<String, String>>?) {
        super.initQueue(entries)
        checkSelfState()
        setUpGuardInfo()
    }

    /**
     * DROP changes are ignored. For any other change, a seat whose status is IDLE, LOCKING, null
     * or empty counts as vacant, so its guard reference becomes null and its price updates stop.
     */
    override fun onQueueChange(queueChange: ChatRoomQueueChangeAttachment?) {
        super.onQueueChange(queueChange)
        if (queueChange?.chatRoomQueueChangeType != ChatRoomQueueChangeType.DROP) {
            mQueueList.forEach {
                when (it.index) {
                    0 -> {
                        mGoldGuard =
                            if (it.status == QueueInfo.Status.IDLE.name || it.status == QueueInfo.Status.LOCKING.name || it.status.isNullOrEmpty()) null else it.queueMember
                    }
                    1 -> {
                        mNormalGuard =
                            if (it.status == QueueInfo.Status.IDLE.name || it.status == QueueInfo.Status.LOCKING.name || it.status.isNullOrEmpty()) null else it.queueMember
                    }
                }
            }
            setUpGuardInfo()
            checkSelfState()
        }
    }

    /**
     * Requests multi-mode user role 1 for the RTC session.
     */
    override fun getRtcParameters(): AVChatParameters? {
        return AVChatParameters().apply {
            setInteger(
                AVChatParameters.KEY_SESSION_MULTI_MODE_USER_ROLE,
                1
            )
        }
    }

    /**
     * Detail requests go to "chat/info/fm". The overlay shown here is hidden in onRequestFinish.
     */
    override fun getRoomInfo(showLoading:Boolean) {
        if (showLoading){
            flLoading.visible()
        }
        mViewModel.loadDetailInfoRefresh(this, "chat/info/fm")
    }

    override fun onRequestFinish() {
        super.onRequestFinish()
        flLoading.gone()
    }

    /**
     * A custom message whose remote extension code is ROOM_HANDOVER triggers a silent reload of
     * room details.
     */
    override fun customMessage(message: ChatRoomMessage) {
        super.customMessage(message)
        if (message.remoteExtension != null
            && message.remoteExtension["code"] == "ROOM_HANDOVER") {
            getRoomInfo(false)
        }
    }

    private var circle_00Field: TextView? = null
    var circle_00: TextView?
        get() {
            return circle_00Field
        }
        set(value) {
            circle_00Field = value
        }

    /**
     * Volume callbacks may come off the main thread, so view updates are posted to it. Index -2
     * drives circle2, -1 drives circle, and 0 and 1 drive the gold and normal guard waves. Any
     * other index is ignored.
     */
    override fun updateStatus(volume: Int, itemIndex: Int) {
        super.updateStatus(volume, itemIndex)
        ThreadUtils.runOnUiThread {
            when (itemIndex) {
                -2 -> changeVoiceView(volume, circle_00, circle2)
                -1 -> changeVoiceView(volume, circle_00, circle)
                0 -> changeVoiceView(volume, circle_00, waveGoldView)
                1 -> changeVoiceView(volume, circle_00, waveGuardView)
            }
        }

    }

    /**
     * Volume 0 or below hides and stops the wave; any positive volume shows and starts it. For
     * example, 0 hides the wave and 12 animates it. The text view argument is not used.
     */
    fun changeVoiceView(volume: Int, textview: TextView?, waveView: WaveView?) {
        if (volume <= 0) {
            if (waveView != null) {
                waveView?.invisible()
            }
            waveView?.stop()
        } else {
            if (waveView != null) {
                waveView?.visible()
            }
            waveView?.start()
        }

    }

    override fun setMicMute(mute: Boolean) {
        super.setMicMute(mute)
    }

    /**
     * Only VIEWON and VIEWOFF change the selected flag; hardware states are ignored.
     */
    fun setMicViewMute(mute: ClassRoomVoice) {
        when (mute) {
            ClassRoomVoice.VIEWON -> {
                tvMicState.isSelected = ClassRoomVoice.VIEWON.value
            }
            ClassRoomVoice.VIEWOFF -> {
                tvMicState.isSelected = ClassRoomVoice.VIEWOFF.value
            }
            else -> {}
        }
    }

    /**
     * The order here sets the order of the rank tabs: fortune first, then like.
     */
    override fun initRankList(): ArrayList<RankType> {
        val list = ArrayList<RankType>()
        list.add(RankType.fortune)
        list.add(RankType.like)
        return list
    }

    /**
     * Builds the same dialog as showApplyListDialog, and replaces whichever dialog is held in
     * mApplyMicDialog.
     */
    protected fun showApplyDialog(showId: String, type: QueueType, enterType: Int = 0) {
        mApplyMicDialog = AudioRoomApplyMicDialog2()
        mApplyMicDialog?.arguments = bundleOf("id" to showId, "queueType" to type, "enterType" to enterType)
        mApplyMicDialog?.show(childFragmentManager, "applyMic")
    }

    /**
     * When the user becomes an audience member while the mic view is on, both the mic and the view
     * are muted, so the two never disagree.
     */
    override fun updateRole(isAudience: Boolean) {
        super.updateRole(isAudience)
        if (isAudience) {
            if (tvMicState.isSelected == ClassRoomVoice.VIEWON.value) {
                // 旁听时默认不播放自己的麦上声音
                setMicHardwareMute(ClassRoomVoice.OFF)
                setMicViewMute(ClassRoomVoice.VIEWOFF)
            }
        }
    }


    /**
     * 检查排队状态
     */
    private fun checkSelfState() {
        if (selfQueue != null) {
            tvJoin?.text = "下麦"
            tvJoin?.setBackgroundResource(R.mipmap.ic_chat_room_oval)
            tvMicState?.visible()
        } else {
            mViewModel.mRoomDetail.value?.let { roomDetailInfo ->
                if (roomDetailInfo.guardQueueState == StateBoolean.YES || roomDetailInfo.goldQueueState == StateBoolean.YES) {
                    var queueType: QueueType? = null
                    if (roomDetailInfo.inGoldState == StateBoolean.YES) {
                        queueType = QueueType.GOLD_GUARD
                    } else if (roomDetailInfo.inGuardState == StateBoolean.YES) {
                        queueType = QueueType.GUARD
                    }
                    if (queueType == null) {
                        tvJoin?.text = "上麦"
                        tvJoin?.setBackgroundResource(R.mipmap.ic_chat_room_oval)
                        tvMicState?.gone()
                        return
                    }
                    // A position is looked up only while a host is seated. For example, index 3
                    // shows "3" in round style and tags the button with its queue type; index 0 or
                    // a missing index falls back to the idle label.
                    if (hostQueue?.queueMember != null) {
                        mViewModel.getMicQueueInfo(
                            this@FMRoomActivity,
                            queueType
                        ) { jsonObject ->
                            val index = jsonObject.optInt("index")
                            if (index > 0) {
                                tvJoin?.text = index.toString()
                                tvJoin?.tag = queueType
                                tvJoin?.setBackgroundResource(R.mipmap.ic_chat_room_round)
                            } else {
                                tvJoin?.text = "上麦"
                                tvJoin?.setBackgroundResource(R.mipmap.ic_chat_room_oval)
                                tvMicState?.gone()
                            }
                        }
                    } else {
                        tvJoin?.text = "上麦"
                        tvJoin?.setBackgroundResource(R.mipmap.ic_chat_room_oval)
                        tvMicState?.gone()
                        // With no host, queueing stops: the cached host is cleared and any open
                        // apply dialog is closed, with state loss allowed because this can run at
                        // any point in the lifecycle.
                        currentRoomDetailInfo?.let { detailInfo ->
                            detailInfo.boxVo?.let { boxVo ->
                                boxVo.hostUserVo = null
                            }
                        }
                        mApplyMicDialog?.let {
                            if (it.isAdded) {
                                mApplyMicDialog?.dismissAllowingStateLoss()
                                mApplyMicDialog = null
                            }
                        }
                    }
                } else {
                    tvJoin?.text = "上麦"
                    tvJoin?.setBackgroundResource(R.mipmap.ic_chat_room_oval)
                    tvMicState?.gone()
                }
            }
        }
    }

    private var priceQuotaTotal: Double? = 0.0
    private var goldLimit: Double? = 0.0
    private var guardLimit: Double? = 0.0
    /**
     * The members seated at index 0 and 1, or null while a seat is vacant or locked. Gift events
     * change their goldProfit in place.
     */
    var mGoldGuard: QueueMember? = null
    var mNormalGuard: QueueMember? = null
    private var mHost: QueueMember? = null

    /**
     * Adds the gift to each seat holder whose id matches the target. The host counts only while
     * its statistics state is non-zero. For example, a gold guard at 10 who receives 5 shows
     * getGiftNumber of 15. The seats are checked one by one, not as alternatives.
     */
    override fun onChangeGiftPrice(targetId: String, priceQuota: Int) {
        super.onChangeGiftPrice(targetId, priceQuota)
        hostQueue?.let {
            if (it.state != 0) {
                hostQueue?.queueMember?.let { member ->
                    if (member.userId == targetId) {
                        hostQueue?.queueMember?.let { queueMember->
                            queueMember.goldProfit += priceQuota
                            tvHostGiftPrice.text = getGiftNumber(this,queueMember.goldProfit).toString()
                        }
                    }
                }
            }
        }
        mGoldGuard?.let {
            if (it.userId == targetId) {
                it.goldProfit += priceQuota
                tvGoldGuardGiftPrice.text = getGiftNumber(this,it.goldProfit).toString()
            }
        }
        mNormalGuard?.let {
            if (it.userId == targetId) {
                it.goldProfit += priceQuota
                tvNormalGuardGiftPrice.text = getGiftNumber(this,it.goldProfit).toString()
            }
        }
    }

    /**
     * Sets the matching seat holders' totals back to 0 by the same rules as onChangeGiftPrice,
     * including the host's non-zero state check.
     */
    override fun onClearGiftPrice(userId: String) {
        super.onClearGiftPrice(userId)
        hostQueue?.let {
            if (it.state != 0) {
                hostQueue?.queueMember?.let { member ->
                    if (member.userId == userId) {
                        hostQueue?.queueMember?.let { queueMember->
                            queueMember.goldProfit = 0f
                            tvHostGiftPrice.text = getGiftNumber(this,queueMember.goldProfit).toString()
                        }
                    }
                }
            }
        }
        mGoldGuard?.let {
            if (it.userId == userId) {
                it.goldProfit = 0f
                tvGoldGuardGiftPrice.text = getGiftNumber(this,it.goldProfit).toString()
            }
        }
        mNormalGuard?.let {
            if (it.userId == userId) {
                it.goldProfit = 0f
                tvNormalGuardGiftPrice.text = getGiftNumber(this,it.goldProfit).toString()
            }
        }
    }

    /**
     * 查询礼物统计信息
     */
    private fun queryStatisticsInfo() {
        Api.get().get(
            "/chat/fmBox/statistics",
            mapOf("roomId" to roomId, "userId" to loginUser())
        ).defaultScheduler().subscribe(object : RespSubscriber<RoomStatisticsBean>(this) {
            override fun onSuccess(data: RoomStatisticsBean?, msg: String?) {
                data?.let {
                    fvGoldGuardGiftPriceGroup.visibility = if (it.state == 1) View.VISIBLE else View.GONE
                    fvHostGiftPriceGroup.visibility = if (it.state == 1) View.VISIBLE else View.GONE
                    fvNormalGuardGiftPriceGroup.visibility = if (it.state == 1) View.VISIBLE else View.GONE
                    mQueueList.forEach { queueInfo->
                        queueInfo.state = it.state
                    }
                    hostQueue?.state = it.state
                    it.statistic?.let { statisticList ->
                        if (statisticList.isNullOrEmpty()) {
                            return@let
                        }
                        // Each entry updates at most one seat. The host is checked first, then
                        // gold, then normal. Entries that match no current seat holder are
                        // skipped.
                        statisticList.forEach { bean ->
                            if (hostQueue != null && hostQueue?.queueMember != null && hostQueue?.queueMember?.userId == bean.userId) {
                                hostQueue?.queueMember?.let { queueMember ->
                                    queueMember.goldProfit = bean.giftPrice
                                }
                                hostQueue?.state = it.state
                                tvHostGiftPrice.text = getGiftNumber(this@FMRoomActivity,hostQueue?.queueMember?.goldProfit).toString()
                            } else if (mGoldGuard != null && mGoldGuard?.userId == bean.userId) {
                                mGoldGuard?.let {
                                    it.goldProfit = bean.giftPrice
                                }
                                tvGoldGuardGiftPrice.text = getGiftNumber(this@FMRoomActivity,mGoldGuard?.goldProfit).toString()
                            } else if (mNormalGuard != null && mNormalGuard?.userId == bean.userId) {
                                mNormalGuard?.let {
                                    it.goldProfit = bean.giftPrice
                                }
                                tvNormalGuardGiftPrice.text = getGiftNumber(this@FMRoomActivity,mNormalGuard?.goldProfit).toString()
                            }
                        }
                    }
                }
            }

            override fun onError(code: Int, msg: String?) {
                super.onError(code, msg)
            }

            // Returns true to the toast switch of RespSubscriber.
            override fun showToast(): Boolean {
                return true
            }

        })
    }

    /**
     * Forwards the new price state to the view model and resets all three labels to "0". Turning
     * prices on reloads the totals, which also makes the groups visible; turning them off hides
     * the groups.
     */
    override fun onChangePriceState(state: Boolean) {
        super.onChangePriceState(state)
        mViewModel.chantQueueState(state)
        tvHostGiftPrice.text = "0"
        tvGoldGuardGiftPrice.text = "0"
        tvNormalGuardGiftPrice.text = "0"
        if (state) {
            queryStatisticsInfo()
        }else {
            fvGoldGuardGiftPriceGroup.gone()
            fvHostGiftPriceGroup.gone()
            fvNormalGuardGiftPriceGroup.gone()
        }
    }
}
