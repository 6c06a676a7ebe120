/*
 * Shows a bottom sheet for a draw-and-guess room game in one of two roles. The initiator picks
 * players from the people seated on the room's mic queue and sends an invite. An invited user gets
 * an accept prompt with a ten-second countdown. Queue updates from RoomDetailViewModel and team
 * lists from GuessViewModel both feed queueChangeToPeople, which rebuilds mPeopleList, the list
 * the grid draws. gameRunType, gamePeopleType and gameInviteState are read from the fragment
 * arguments in onViewCreated; they pick which views show, which request the action button sends,
 * and whether that button is on (at least two entries invited, or at least two ready).
 */
package com.gartemex.siyu.ui.im.audio.guess

import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.visible

import com.gartemex.siyu.R
import com.gartemex.siyu.dialog.base.BaseBottomSheetDialogFragment
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.GameInviteState
import com.gartemex.siyu.net.GamePeopleType
import com.gartemex.siyu.net.GameRunType
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.ui.im.model.QueueInfo
import com.gartemex.siyu.ui.im.view_model.RoomDetailViewModel
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.obBroadcast
import com.gartemex.siyu.util.toRequestBody
import com.facebook.drawee.view.SimpleDraweeView
import com.google.gson.JsonObject

/**
 * 你画我猜游戏邀请弹窗
 */
class GuessInitiateDialog(private var eventListener: GuessInitiateEventListener? = null) :
    BaseBottomSheetDialogFragment(), View.OnClickListener {
    /**
     * Read once from the "id" argument and sent as roomId with every game request and team list
     * load.
     */
    val roomId: String by lazy { arguments?.getString("id") ?: "" }
    var gamePeopleType = GamePeopleType.INVITE //是否是发起人

    var gameInviteState = GameInviteState.ACCEPTING //邀请状态

    private var gameRunType = GameRunType.NOT_INVITED //游戏运行状态

    /**
     * When true, the queue entry whose index is -3 is left out of mQueueList, so it never becomes
     * a player.
     */
    private val isHallQueue: Boolean by lazy {
        arguments?.getBoolean("isHallQueue")
            ?: false
    }

    /**
     * Both view models come from the hosting activity's store, so the dialog observes the same
     * queue and team LiveData the activity holds; they must not be touched before the fragment is
     * attached.
     */
    private val mRoomVM: RoomDetailViewModel by lazy {
        ViewModelProvider(
            activity!! as ViewModelStoreOwner
        ).get(RoomDetailViewModel::class.java)
    }
    private val mGuessVM: GuessViewModel by lazy {
        ViewModelProvider(
            activity!! as ViewModelStoreOwner
        ).get(GuessViewModel::class.java)
    }
    private val mQueueList = arrayListOf<QueueInfo>()//麦上队列数据
    /**
     * User id strings of every seated queue entry, used to tell whether the current user is still
     * on the mic and to drop players who left it. A member without a user id is stored as the
     * string "null".
     */
    private var mShowMicUserList = arrayListOf<String>()

    //当前选中的人
    private var mSelectPeopleMap = mutableMapOf<String, Boolean>()

    //队列麦位上的人映射成游戏人员
    val mPeopleList = arrayListOf<GuessPeopleBean>()
    private val initiateAdapter: InitiateAdapter by lazy {
        InitiateAdapter(
            mPeopleList
        )
    }

    override fun layoutId(): Int {
        return R.layout.dialog_audio_game_guess_initiate
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Five player cells per row.
        requireView().findViewById<RecyclerView>(R.id.rcyPeople).layoutManager =
            GridLayoutManager(activity!!, 5)
        requireView().findViewById<RecyclerView>(R.id.rcyPeople).adapter = initiateAdapter
        initiateAdapter.gamePeopleType = gamePeopleType
        (requireView().findViewById<RecyclerView>(R.id.rcyPeople).itemAnimator as SimpleItemAnimator).supportsChangeAnimations =
            false
        gameRunType = arguments?.getSerializable("gameRunType") as GameRunType
        gamePeopleType = arguments?.getSerializable("type") as GamePeopleType
        initiateAdapter.gamePeopleType = gamePeopleType
        // gameInviteState keeps its ACCEPTING default when this argument is absent.
        if (arguments?.getSerializable("gameInviteState") != null)
            gameInviteState =
                arguments?.getSerializable("gameInviteState") as GameInviteState

        // Must run after the three state fields are set from the arguments, since it picks the
        // views by them and may start the countdown.
        changeDialogView()
        //列表点击监听
        initiateAdapter.setOnItemClickListener { _, _, i ->
            //邀请好友
            if (mPeopleList[i].state == -1) {
                eventListener?.onInvite()
                return@setOnItemClickListener
            }
            // The current user's own entry is forced to invited and cannot be toggled off.
            if (mPeopleList[i].userId == loginUser(this))
                return@setOnItemClickListener

            //是否是发起人
            if (gamePeopleType == GamePeopleType.INITIATOR) {
                // Only the initiator toggles. The choice is also stored by user id so
                // queueChangeToPeople can restore it when the list is rebuilt after a queue
                // change. Example: initiator plus one other selected gives isInvite() a count of 2
                // and the button turns on.
                mPeopleList[i].setInvite(!mPeopleList[i].isInvite())
                mSelectPeopleMap[mPeopleList[i].userId.toString()] = mPeopleList[i].isInvite()
                initiateAdapter.notifyItemChanged(i)
                changeOperating(isInvite())
            }
        }

        /**
         * 监听房间麦位队列
         */
        mRoomVM.setChangeQueue(true)
        // Each queue emission keeps only seated entries (banned, on or off voice, host) and
        // records their user ids. It then rebuilds the people list directly when not yet invited,
        // or reloads the team when preparing so the team observer rebuilds it.
        mRoomVM.mQueueList.observe(viewLifecycleOwner, Observer { list ->
            mQueueList.clear()
            mShowMicUserList.clear()
            list?.let { mQueueList.addAll(it.filter {  queueInfo -> queueInfo.status == QueueInfo.Status.BAN_VOICE.name
                            || queueInfo.status == QueueInfo.Status.ON_VOICE.name
                            || queueInfo.status == QueueInfo.Status.OFF_VOICE.name
                            || queueInfo.status == QueueInfo.Status.HOST.name } )
            }
            mQueueList.forEach {
                if (it.status == QueueInfo.Status.BAN_VOICE.name
                    || it.status == QueueInfo.Status.ON_VOICE.name
                    || it.status == QueueInfo.Status.OFF_VOICE.name
                    || it.status == QueueInfo.Status.HOST.name
                )
                    mShowMicUserList.add(it.queueMember?.userId.toString())
            }
            if (isHallQueue) {
                mQueueList.firstOrNull { it.index == -3 }?.let{ mQueueList.remove(it)}
            }

            //判断自己是否在麦上
            if (mShowMicUserList.contains(loginUser(this))) {
                if (gameRunType == GameRunType.PREPARING) {
                    mGuessVM.teamList(this, roomId)
                } else
                    queueChangeToPeople()
            } else
                dismissAllowingStateLoss()
        })

        /**
         * 监听游戏人数 包括被邀请的人
         */
        mGuessVM.mGuessPeopleList.observe(viewLifecycleOwner, Observer { list ->

            if (gameRunType == GameRunType.PREPARING) {
                // Only in PREPARING is the team list taken as the people list. The initiator goes
                // first and counts as ready; everyone else keeps the ready value the server sent.
                mPeopleList.clear()
                list.forEach {
                    //能获取到该数据都是被邀请的人
                    it.setInvite(true)
                    if (it.isInitiator()) {
                        it.ready = 1
                        mPeopleList.add(0, it)
                    } else
                        mPeopleList.add(it)
                }
                /** 处理 正在请求接玩游戏时麦位上的人数变更*/
                if (!mPeopleList.isEmpty())
                    // Reconciles the fresh team with the current queue, dropping anyone who has
                    // since left the mic.
                    queueChangeToPeople()
            }
        })

        /**
         * 监听游戏准备与邀请广播
         */
        obBroadcast(this, arrayOf("com.gartemex.siyu.action.GAME_READY", "com.gartemex.siyu.action.GAME_INVITER")) { _, data ->
            if (data?.action == "com.gartemex.siyu.action.GAME_READY") {
                // Marks the player named in the broadcast as ready. An id not in the list changes
                // nothing, but the button state is still recomputed.
                val id = data?.getStringExtra("id")
                if (mPeopleList.isEmpty()) return@obBroadcast
                mPeopleList.firstOrNull { it.userId == id }?.let {
                    it.ready = 1
                    initiateAdapter.notifyDataSetChanged()
                }
                changeOperating(isReady())

            } else if (data?.action == "com.gartemex.siyu.action.GAME_INVITER") {
                // An invite change reloads the team, which reaches the list through the
                // mGuessPeopleList observer.
                mGuessVM.teamList(this, roomId)
            }
        }

        requireView().findViewById<TextView>(R.id.tvCloseGame).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.btnOperating).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvCancel).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvAccept).setOnClickListener(this)
        // Select-all flips every entry except the current user's, which stays invited, and records
        // each choice for later rebuilds.
        requireView().findViewById<CheckBox>(R.id.cvSelectAll)
            .setOnCheckedChangeListener { _, isChecked ->
                mPeopleList.forEach {
                    if (it.userId != loginUser(this)) {
                        it.setInvite(isChecked)
                        mSelectPeopleMap[it.userId.toString()] = it.isInvite()
                    }
                }
                initiateAdapter.notifyDataSetChanged()
                changeOperating(isInvite())
            }
    }

    /**
     * 初始化 视图
     */
    fun changeDialogView() {
        // The initiator sees the selection grid and action button and may close the sheet by touch
        // or back; an invitee gets a layout per invite state.
        if (gamePeopleType == GamePeopleType.INITIATOR) {
            requireView().findViewById<RelativeLayout>(R.id.rvInviteGroup).gone()
            requireView().findViewById<CheckBox>(R.id.cvSelectAll).visible()
            requireView().findViewById<TextView>(R.id.btnOperating).visible()
            changeGameRunType(gameRunType)
            changeDialogTouchDismiss(true)
        } else {
            when (gameInviteState) {
                // While waiting for an answer the sheet cannot be dismissed, and the countdown
                // closes it if Accept is not pressed in time.
                GameInviteState.ACCEPTING -> {
                    changeDialogTouchDismiss(false)
                    requireView().findViewById<SimpleDraweeView>(R.id.ivUserIcon).visible()
                    requireView().findViewById<TextView>(R.id.tvUserName).visible()
                    requireView().findViewById<TextView>(R.id.tvCancel).visible()
                    requireView().findViewById<TextView>(R.id.tvAccept).visible()
                    requireView().findViewById<RelativeLayout>(R.id.rvInviteGroup).visible()
                    startDownTimer()
                }
                // After accepting, the inviter header and the Accept and Cancel buttons are hidden
                // and the sheet becomes dismissible.
                GameInviteState.ACCEPTED -> {
                    changeDialogTouchDismiss(true)
                    requireView().findViewById<SimpleDraweeView>(R.id.ivUserIcon).gone()
                    requireView().findViewById<TextView>(R.id.tvUserName).gone()
                    requireView().findViewById<TextView>(R.id.tvCancel).gone()
                    requireView().findViewById<TextView>(R.id.tvAccept).gone()
                    requireView().findViewById<RelativeLayout>(R.id.rvInviteGroup).gone()
                }
                // Same prompt as ACCEPTING with a retry label, but no countdown is started here.
                GameInviteState.NOT_ACCEPTED -> {
                    changeDialogTouchDismiss(false)
                    requireView().findViewById<SimpleDraweeView>(R.id.ivUserIcon).visible()
                    requireView().findViewById<TextView>(R.id.tvUserName).visible()
                    requireView().findViewById<TextView>(R.id.tvCancel).visible()
                    requireView().findViewById<TextView>(R.id.tvAccept).visible()
                    requireView().findViewById<TextView>(R.id.tvAccept).text = "重新接受"
                    requireView().findViewById<RelativeLayout>(R.id.rvInviteGroup).visible()
                }
            }
        }
    }

    /**
     * 修改按钮状态
     */
    fun changeOperating(isEnabled: Boolean) {
        // The background and the enabled flag always change together.
        if (isEnabled) {
            requireView().findViewById<TextView>(R.id.btnOperating)
                .setBackgroundResource(R.drawable.shape_game_draw_guess_button_bg)
            requireView().findViewById<TextView>(R.id.btnOperating).isEnabled = true
        } else {
            requireView().findViewById<TextView>(R.id.btnOperating)
                .setBackgroundResource(R.drawable.shape_game_draw_guess_button_nor_bg)
            requireView().findViewById<TextView>(R.id.btnOperating).isEnabled = false
        }
    }

    /**
     * True once at least two entries are invited; it stops counting at the second. In lists built
     * from the queue the current user's entry is forced to invited, so this means one other player
     * must be chosen.
     */
    private fun isInvite(): Boolean {
        var count = 0
        mPeopleList.forEach {
            if (it.isInvite())
                count++
            if (count >= 2)
                return true
        }
        return false
    }

    /**
     * Counts every ready entry; two or more enable Start. The initiator is marked ready when the
     * team list loads, so one more ready player is enough.
     */
    fun isReady(): Boolean {
        var count = 0
        mPeopleList.forEach {
            if (it.isReady())
                count++
        }
        if (count >= 2)
            return true
        return false
    }


    /**
     * 开始发起邀请
     */
    private fun startInitiate() {
        invite()
    }

    /**
     * Stores the new run type and switches the controls. NOT_INVITED shows the invite label with
     * select-all; any other type shows the start label plus the close-game button.
     */
    fun changeGameRunType(type: GameRunType) {
        gameRunType = type
        if (type == GameRunType.NOT_INVITED) {
            requireView().findViewById<TextView>(R.id.btnOperating).text = "发起邀请"
            requireView().findViewById<TextView>(R.id.tvCloseGame).gone()
            requireView().findViewById<CheckBox>(R.id.cvSelectAll).visible()
        } else {
            requireView().findViewById<TextView>(R.id.btnOperating).text = "开始游戏"
            requireView().findViewById<TextView>(R.id.tvCloseGame).visible()
            requireView().findViewById<CheckBox>(R.id.cvSelectAll).gone()
        }
    }

    /**
     * 开始倒计时 用户接收互动游戏
     */
    private var countDownTimer: CountDownTimer? = null
    private fun startDownTimer() {
        // Runs 11000 ms with a tick each second. The first tick comes with slightly under 11000 ms
        // left, which integer division shows as 10, so the Accept label counts down from 10.
        countDownTimer = object : CountDownTimer((10 * 1000 + 1000), 1000) {
            override fun onTick(p0: Long) {
                requireView().findViewById<TextView>(R.id.tvAccept)?.text =
                    "接受\t\t(" + p0 / 1000 + ")"
            }

            override fun onFinish() {
                // On timeout the user is told, the timer is cleared and the sheet is dismissed.
                activity?.applicationContext?.let { Toast.makeText(it, "接受超时", Toast.LENGTH_SHORT).show() }
                notNotAccepted()
                dismissAllowingStateLoss()
            }
        }
        countDownTimer?.start()
    }

    override fun onDestroyView() {
        // Stops the ticks, which call requireView(), from running after the view is gone.
        countDownTimer?.cancel()
        countDownTimer = null
        super.onDestroyView()
    }

    @Synchronized
    private fun notNotAccepted() {
        // Clearing the timer before dismissing keeps onFinish from firing later. This serves both
        // the Cancel button and the timeout path.
        if (countDownTimer != null) {
            countDownTimer?.cancel()
            countDownTimer = null
        }
        dismissAllowingStateLoss()
    }

    /**
     * 麦位人转换游戏人
     */
    @Synchronized
    private fun queueChangeToPeople() {
        // Rebuilds from mQueueList and mShowMicUserList, so both must already hold the latest
        // queue.
        when (gameRunType) {
            GameRunType.NOT_INVITED -> {//邀请游戏的列表显示

                // First build: current user first, then the other seated entries in queue order,
                // with no one else selected.
                if (mPeopleList.size == 0) {
                    mQueueList.forEach {
                        if (it.queueMember?.userId.equals(loginUser(this))) {
                            mPeopleList.add(0, getPeopleBean(it)!!)
                        } else
                            mPeopleList.add(getPeopleBean(it)!!)
                    }
                } else {
                    // 麦位变更删除 之前选择的人
                    mPeopleList.forEach {
                        // Selections of people who left the mic are forgotten, then the list is
                        // rebuilt from the queue with each remaining user's stored choice. A user
                        // with no stored choice passes null, and getPeopleBean leaves that entry's
                        // invite flag untouched.
                        if (!mShowMicUserList.contains(it.userId))
                            mSelectPeopleMap.remove(it.userId)
                    }

                    mPeopleList.clear()
                    mQueueList.forEach {
                        if (it.queueMember?.userId.equals(loginUser(this))) {
                            mPeopleList.add(
                                0,
                                getPeopleBean(it, mSelectPeopleMap[it.queueMember?.userId.toString()])!!
                            )
                        } else
                            mPeopleList.add(
                                getPeopleBean(
                                    it,
                                    mSelectPeopleMap[it.queueMember?.userId.toString()]
                                )!!
                            )
                    }
                }
            }
            GameRunType.PREPARING -> {//邀请游戏等待玩家准备状态显示

                // An iterator allows removal during the walk. Placeholders and people no longer
                // seated are dropped along with their stored choice, so a placeholder is never
                // duplicated.
                val bean_iterator = mPeopleList.iterator()
                while (bean_iterator.hasNext()) {
                    val bean = bean_iterator.next()
                    if (bean.state == -1 || !mShowMicUserList.contains(bean.userId)) {
                        mSelectPeopleMap.remove(bean.userId)
                        bean_iterator.remove()
                    }
                }

                // An invitee fills the header with the inviter's avatar and name, from the
                // invitePeople argument or else from the team's initiator. It then returns without
                // adding a placeholder.
                if (gamePeopleType == GamePeopleType.INVITE) {
                    when (gameInviteState) {
                        GameInviteState.ACCEPTING, GameInviteState.NOT_ACCEPTED -> {
                            if (arguments?.getSerializable("invitePeople") != null) {
                                val bean =
                                    arguments?.getSerializable("invitePeople") as InvitePeopleBean
                                requireView().findViewById<SimpleDraweeView>(R.id.ivUserIcon)
                                    .setImageURI(bean.avatar)
                                requireView().findViewById<TextView>(R.id.tvUserName).text =
                                    "${bean.nickName} 邀请你玩" + " 你画我猜"
                                initiateAdapter.notifyDataSetChanged()
                            } else {
                                val bean = mPeopleList.firstOrNull { it.isInitiator() }
                                bean?.let {
                                    requireView().findViewById<SimpleDraweeView>(R.id.ivUserIcon)
                                        .setImageURI(it.avatar)
                                    requireView().findViewById<TextView>(R.id.tvUserName).text =
                                        "${it.nickName} 邀请你玩" + " 你画我猜"
                                }
                                initiateAdapter.notifyDataSetChanged()
                            }
                        }
                        else -> {
                            initiateAdapter.notifyDataSetChanged()
                        }
                    }
                    return
                } else {
                    // For the initiator the Start button follows readiness. Example: four seated
                    // entries but only three team members means someone stepped down, so a state
                    // -1 placeholder is appended as the invite cell.
                    changeOperating(isReady())
                    //有人下麦，等待游戏人数不够时显示邀请好友
                    if (mPeopleList.size < mQueueList.size) {
                        val peopleBean = GuessPeopleBean()
                        peopleBean.state = -1
                        peopleBean.setInvite(true)
                        mPeopleList.add(peopleBean)

                    }
                }
            }
        }

        initiateAdapter.notifyDataSetChanged()
    }

    private fun changeDialogTouchDismiss(isDismiss: Boolean) {
        // One flag covers outside touches, the other the back key.
        dialog?.setCanceledOnTouchOutside(isDismiss)
        dialog?.setCancelable(isDismiss)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnOperating -> {
                // The button stays disabled until the request answers, which blocks double
                // submits. Every success and error path sets it again.
                requireView().findViewById<TextView>(R.id.btnOperating)?.isEnabled = false
                // Before the invite is sent the button posts the selection; afterwards it starts
                // the game.
                if (gameRunType == GameRunType.NOT_INVITED) {
                    startInitiate()
                } else {
                    startGame()
                }
            }
            R.id.tvCloseGame -> dissolveGame()
            // Declining only stops the timer and dismisses; no request is sent.
            R.id.tvCancel -> notNotAccepted()
            R.id.tvAccept -> {
                readyGame()
                if (countDownTimer != null) {
                    countDownTimer?.cancel()
                    countDownTimer = null
                }
            }
        }
    }

    //麦位转换
    private fun getPeopleBean(
        queueInfo: QueueInfo?,
        isInvite: Boolean? = false,
        state: Int? = 0
    ): GuessPeopleBean? {
        // Returns null only for a null queueInfo, and callers assert non-null. The current user's
        // entry is always marked invited whatever isInvite says, and seatNo is the queue index as
        // text.
        queueInfo?.let {
            val peopleBean = GuessPeopleBean()
            isInvite?.let { peopleBean.setInvite(it) }
            if (it.queueMember?.userId == loginUser(this)) {
                peopleBean.setInvite(true)
            }
            state?.let { peopleBean.state = it }
            peopleBean.avatar = it.queueMember?.avatar
            peopleBean.userId = it.queueMember?.userId
            peopleBean.seatNo = it.index.toString()
            return peopleBean
        }
        return null
    }

    // <editor-fold desc="---------------- 网络请求 ------------------">

    /**
     * 发起邀请
     */
    private fun invite() {
        // Every invited entry, the current user's included, goes out as a user id and seat number
        // in teamInfo.
        var choiceList = mutableListOf<SubmitInviteBean>()
        choiceList.clear()
        mPeopleList.forEach {
            if (it.isInvite()) {
                choiceList.add(SubmitInviteBean(it.userId, it.seatNo))
            }
        }
        defaultScheduler(
            Api.get().post(
                "chat/netLess/invite",
                mapOf(
                    "roomId" to roomId,
                    "userId" to loginUser(this),
                    "teamInfo" to choiceList
                ).toRequestBody()
            )
        ).subscribe(object : RespSubscriber<JsonObject>(this@GuessInitiateDialog, null) {
            override fun onSuccess(o: JsonObject?, s: String?) {

                // Success moves to PREPARING. The button then waits for readiness, which arrives
                // through ready broadcasts and team reloads.
                changeGameRunType(GameRunType.PREPARING)
                changeOperating(isReady())
                requireView().findViewById<TextView>(R.id.btnOperating)?.isEnabled = isReady()
            }

            override fun showToast(): Boolean {
                return true
            }

            override fun onError(i: Int, s: String?) {
                super.onError(i, s)
                // Shows the server message and re-enables the button so the invite can be retried.
                activity?.let { Toast.makeText(it.applicationContext, s.toString(), Toast.LENGTH_SHORT).show() }
                requireView().findViewById<TextView>(R.id.btnOperating)?.isEnabled = true
            }
        })
    }

    /**
     * 解散游戏
     */
    private fun dissolveGame() {
        defaultScheduler(
            Api.get().post(
                "/chat/netLess/dissolveGame?userId=" + loginUser(this) + "&roomId=" + roomId
            )
        ).subscribe(object : RespSubscriber<JsonObject>(this@GuessInitiateDialog, null) {
            // Only a successful dissolve closes the sheet; on error it stays open.
            override fun onSuccess(o: JsonObject?, s: String?) {
                activity?.let { Toast.makeText(it.applicationContext, "解散成功", Toast.LENGTH_SHORT).show() }
                dismissAllowingStateLoss()
            }

            override fun showToast(): Boolean {
                return true
            }

            override fun onError(i: Int, s: String?) {
                super.onError(i, s)
            }
        })
    }

    /**
     * 准备游戏
     */
    private fun readyGame() {
        if (countDownTimer != null) {
            countDownTimer?.cancel()
            countDownTimer = null
        }
        defaultScheduler(
            Api.get().post(
                "/chat/netLess/ready?userId=" + loginUser(this) + "&roomId=" + roomId
            )
        ).subscribe(object : RespSubscriber<JsonObject>(this@GuessInitiateDialog, null) {
            override fun onSuccess(o: JsonObject?, s: String?) {
                // The first success turns the invite into ACCEPTED and re-reads the role from the
                // user's own entry: initiator 1 makes this user the initiator, 0 an invitee, and
                // other values keep the role. It then redraws the view.
                if (gameInviteState != GameInviteState.ACCEPTED) {
                    gameInviteState = GameInviteState.ACCEPTED
                    val bean = mPeopleList.firstOrNull { it.userId == loginUser(this@GuessInitiateDialog) }
                    bean?.let {
                        when (it.initiator) {
                            0 -> gamePeopleType = GamePeopleType.INVITE
                            1 -> gamePeopleType = GamePeopleType.INITIATOR
                        }
                    }
                    changeDialogView()
                }
                // Every success reloads the team with the extra flag set, so the list shows the
                // new ready state.
                mGuessVM.teamList(this@GuessInitiateDialog, roomId, true)
            }

            override fun showToast(): Boolean {
                return true
            }

            override fun onError(i: Int, s: String?) {
                super.onError(i, s)
            }
        })
    }

    /**
     * 开始游戏
     */
    private fun startGame() {
        defaultScheduler(
            Api.get().post(
                "/chat/netLess/startGame?userId=" + loginUser(this) + "&roomId=" + roomId
            )
        ).subscribe(object : RespSubscriber<JsonObject>(this@GuessInitiateDialog, null) {
            override fun onSuccess(o: JsonObject?, s: String?) {
                // Success only re-enables the button; the sheet stays open.
                requireView().findViewById<TextView>(R.id.btnOperating)?.isEnabled = true
            }

            override fun showToast(): Boolean {
                return true
            }

            override fun onError(i: Int, s: String?) {
                super.onError(i, s)
                requireView().findViewById<TextView>(R.id.btnOperating)?.isEnabled = true
            }
        })
    }
    // </editor-fold>
}
