/*
 * Lets the logged-in user join or leave a room's mic queue from a dialog anchored to the bottom of
 * the screen, and lists the queue once the user has joined. It observes two LiveData streams on an
 * activity-scoped RoomDetailViewModel. Room-detail updates run refreshState, which picks the queue
 * to fetch. Line-up events either refresh the queue or end the dialog. The mutable field type
 * decides what the single button does: 0 applies and 1 cancels. parseQueueData sets type to 1 and
 * refills the list that backs the adapter, and onRequestFinish hides the loading overlay.
 */
package com.gartemex.siyu.ui.im.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import cn.kt.baselib.fragment.BaseDialogFragment
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.optInt
import cn.kt.baselib.utils.optJsonArray
import cn.kt.baselib.utils.visible
import com.gartemex.siyu.R
import com.gartemex.siyu.bean.UserBean
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.ChatRoomType
import com.gartemex.siyu.net.QueueType
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.net.StateBoolean
import com.gartemex.siyu.ui.im.audio.adapter.MicQueueAdapter
import com.gartemex.siyu.ui.im.model.RoomDetailInfo
import com.gartemex.siyu.ui.im.view_model.RoomDetailViewModel
import com.gartemex.siyu.util.getLoginUserInfo
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.toRequestBody
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import kotlinx.android.synthetic.main.dialog_audio_room_apply_mic.*
import splitties.toast.toast

class AudioRoomApplyMicDialog : BaseDialogFragment<String>() {

    /**
     * The adapter holds this same list, so parseQueueData clears and refills it and then notifies
     * the adapter rather than creating a new one.
     */
    private val mMicList = arrayListOf<UserBean>()
    private val mAdapter: MicQueueAdapter by lazy {
        MicQueueAdapter(mMicList)
    }
    /**
     * Read from the "roomType" argument; it is null if that argument is absent or is not a
     * ChatRoomType.
     */
    private val roomType: ChatRoomType? by lazy {
        val bundle = arguments
        bundle?.getSerializable("roomType") as? ChatRoomType
    }

    /**
     * Falls back to an empty string when no "id" argument was passed; this value goes out as
     * roomId in both the apply and cancel requests.
     */
    private val roomId: String by lazy {
        arguments?.getString("id") ?: ""
    }
    /**
     * Only parseQueueData sets this to 1, and only refreshState's no-queue branch sets it back to
     * 0, so each click acts on the state that was last shown.
     */
    private var type = 0 // 0=申请上麦 1=取消排队
    private val queueType: QueueType? by lazy {
        val bundle = arguments
        bundle?.getSerializable("queueType") as? QueueType
    }
    /**
     * A value of 1 makes refreshState send one automatic apply request when the room has no active
     * queue; if the argument is missing, the value is 0.
     */
    private val enterType: Int? by lazy {
        arguments?.getInt("enterType", 0)
    }
    private var mRoomDetail: RoomDetailInfo? = null
    /**
     * Scoped to the host activity, so this state is shared with the activity's other screens;
     * activity!! throws if the dialog is detached when this is first read.
     */
    private val mRoomVM: RoomDetailViewModel by lazy {
        ViewModelProvider(activity!!).get(RoomDetailViewModel::class.java)
    }
    /**
     * Limits the automatic apply to once per dialog instance, although refreshState runs on every
     * room-detail update.
     */
    private var isFirst = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.FadeDialog)
    }

    /**
     * The window is sized here, once the dialog's window exists: full width, content height,
     * anchored at the bottom.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )
        dialog?.window?.setGravity(Gravity.BOTTOM)
        dialog?.setCanceledOnTouchOutside(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(
        R.layout.dialog_audio_room_apply_mic,
        container, false
    )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rvList.setHasFixedSize(true)
        rvList.layoutManager = LinearLayoutManager(context)
        rvList.adapter = mAdapter
        getLoginUserInfo()?.let {
            avatar.setImageURI(it.avatar)
            tvNick.text = it.nickName
        }
        tvApplyMic.setOnClickListener {
            if (type == 0) {
                // In ARRANGE rooms entered through the PLAYER queue, the room's current skillId
                // must be among its skillIds before applying. While room detail has not arrived
                // yet, the click does nothing.
                if (roomType == ChatRoomType.ARRANGE && queueType == QueueType.PLAYER) {
                    mRoomDetail?.let {
                        if (it.skillIds?.contains(it.skillId) == true) {
                            applyQueue()
                        } else {
                            toast("请先开通或开启相关技能")
                        }
                    }
                } else {
                    applyQueue()
                }
            } else {
                cancelQueue()
            }
        }
        // An event about another user only re-queries the queue. An event about the logged-in user
        // either closes the dialog because the user is now on the mic, or marks the apply state NO
        // because the user left the queue.
        mRoomVM.lineUpStateChange.observe(viewLifecycleOwner, Observer {
            it ?: return@Observer
            it.run {
                if (userId != loginUser()) {
                    refreshState()
                } else {
                    if (code == "QUEUE_CHANGE") {
                        // 排队结束已上麦
                        dismissAllowingStateLoss()
                    } else if (code == "ROOM_QUEUE_QUIT") {
                        // 排麦已退出
                        mRoomVM.updateApplyMicState(
                            queueType,
                            StateBoolean.NO
                        )
                    }
                }
            }
        })
        mRoomVM.mRoomDetail.observe(viewLifecycleOwner, Observer {
            mRoomDetail = it
            refreshState()
        })
        // The overlay stays visible until a request finishes or refreshState reaches its no-queue
        // branch.
        flLoading.visible()
    }

    /**
     * Checks the queue flags in a fixed order: player, boss, gold guard, guard. Under the player
     * or boss flag, a MALE_PLAYER or FEMALE_PLAYER entry selects a different queue. For example,
     * with playerQueueState YES and queueType MALE_PLAYER, the FEMALE_PLAYER queue is fetched. If
     * mRoomDetail is null, nothing happens.
     */
    private fun refreshState() {
        mRoomDetail?.let { r ->
            if (r.playerQueueState == StateBoolean.YES) { // 陪玩队列
                if (queueType == QueueType.MALE_PLAYER || queueType == QueueType.FEMALE_PLAYER) { // 从播位或者专属位接入
                    getMicQueue(QueueType.FEMALE_PLAYER)
                } else { // 公用位接入
                    getMicQueue(QueueType.PLAYER)
                }
            } else if (r.boosQueueState == StateBoolean.YES) { // BOOS队列
                if (queueType == QueueType.MALE_PLAYER || queueType == QueueType.FEMALE_PLAYER) { // 从播位或者专属位接入
                    getMicQueue(QueueType.MALE_PLAYER)
                } else { // 公用位接入
                    getMicQueue(QueueType.BOOS)
                }
            } else if (r.goldQueueState == StateBoolean.YES) { // 金牌守护队列
                getMicQueue(QueueType.GOLD_GUARD)
            } else if (r.guardQueueState == StateBoolean.YES) { // 普通守护队列
                getMicQueue(QueueType.GUARD)
            } else { // 都没有排队，显示申请按钮
                flLoading.gone()
                type = 0
                tvApplyMic.text = "申请上麦"
                tvTitle.text = "上麦互动"
                rvList.gone()
                rlApply.visible()
                if (enterType == 1) { // 首次显示时自动申请
                    if (isFirst) {
                        isFirst = false
                        applyQueue()
                    }
                }
            }
        }
    }

    /**
     * 申请排麦
     */
    private fun applyQueue() {
        // The progress dialog cannot be cancelled, so the user cannot tap again while the request
        // is pending. The posted type is the queueType taken from the arguments.
        showPD(cancelable = false)
        Api.get().post(
            "chat/fmBox/queue/apply",
            mapOf(
                "userId" to loginUser(),
                "roomId" to roomId,
                "type" to queueType
            ).toRequestBody()
        ).defaultScheduler().subscribe(object : RespSubscriber<JsonObject>(this, null) {

            // Marks the user as queued in the view model, then switches to the queue view if the
            // response carries data.
            override fun onSuccess(t: JsonObject?, msg: String) {
                mRoomVM.updateApplyMicState(queueType, StateBoolean.YES)
                t?.let { parseQueueData(it) }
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
     * 取消申请排麦
     */
    private fun cancelQueue() {
        showPD(cancelable = false)
        // Cancelling is sent as a DELETE. On success the apply state becomes NO and the dialog
        // closes rather than returning to the apply view.
        Api.get().delete(
            "chat/fmBox/queue/cancel",
            mapOf(
                "roomId" to roomId,
                "userId" to loginUser(),
                "cancel" to "1"
            )
        ).defaultScheduler().subscribe(object : RespSubscriber<JsonElement>(this, null) {

            override fun onSuccess(t: JsonElement?, msg: String) {
                mRoomVM.updateApplyMicState(queueType, StateBoolean.NO)
                dismissAllowingStateLoss()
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
     * 获取排麦队列信息
     */
    private fun getMicQueue(type: QueueType) {
        // Passes this fragment and the chosen queue type to the view model, which calls back with
        // the queue JSON.
        mRoomVM.getMicQueueInfo(this, type) {
            parseQueueData(it)
        }
    }

    /**
     * "index" fills the position title; for example, index 3 shows "你当前位置（3）". "userShowVos" is
     * parsed as the list of queued users.
     */
    private fun parseQueueData(json: JsonObject) {
        type = 1
        tvApplyMic.text = "取消排队"
        rvList.visible()
        rlApply.gone()
        mMicList.clear()
        val currIndex = json.optInt("index")
        tvTitle.text = "你当前位置（$currIndex）"
        val arr = json.optJsonArray("userShowVos")
        val list = Gson().fromJson<ArrayList<UserBean>>(
            arr,
            object : TypeToken<ArrayList<UserBean>>() {}.type
        )
        mMicList.addAll(list)
        mAdapter.notifyDataSetChanged()
    }

    /**
     * Hides the loading overlay once a request finishes.
     */
    override fun onRequestFinish() {
        super.onRequestFinish()
        flLoading.gone()
    }
}
