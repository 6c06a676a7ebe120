/*
 * A bottom-anchored dialog that puts the logged-in user in a room's mic queue and lets them leave
 * it. The first time its view is created it posts an apply request, and ApplyQueueSubscriber feeds
 * the reply into parseQueueData. Later updates from the activity-scoped RoomDetailViewModel
 * refetch the queue through getMicQueue, which feeds parseQueueData too. That method rewrites
 * mMicList, the list the adapter shows. A loading overlay appears when the view is created and
 * hides in onRequestFinish. Cancelling sends a delete request, and CancelQueueSubscriber dismisses
 * the dialog when it succeeds.
 */
package com.gartemex.siyu.ui.im.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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
import com.gartemex.siyu.net.QueueType
import com.gartemex.siyu.net.StateBoolean
import com.gartemex.siyu.ui.im.audio.adapter.MicQueueAdapter
import com.gartemex.siyu.ui.im.model.RoomDetailInfo
import com.gartemex.siyu.ui.im.view_model.RoomDetailViewModel
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.toRequestBody
import com.google.gson.Gson
import com.google.gson.JsonObject
import kotlinx.android.synthetic.main.dialog_audio_room_apply_mic2.*

/**
 * 申请排麦相关
 */
class AudioRoomApplyMicDialog2 : BaseDialogFragment<String>() {

    private var mRoomDetail: RoomDetailInfo? = null

    // Falls back to an empty string when no "id" argument was given.
    private val roomId by lazy {
        arguments?.getString("id") ?: ""
    }

    // Null when the argument is missing or is not a QueueType, and it is sent unchanged as "type".
    private val queueType by lazy {
        arguments?.getSerializable("queueType") as? QueueType
    }

    private val enterType by lazy {
        arguments?.getInt("enterType", 0)
    }

    // Scoped to the host activity so the dialog shares room state with it, which requires the
    // fragment to be attached.
    private val mRoomVM by lazy {
        ViewModelProvider(activity!!).get(RoomDetailViewModel::class.java)
    }

    // The adapter holds this same instance, so parseQueueData must mutate it in place rather than
    // replace it.
    private val mMicList = ArrayList<UserBean>()

    private val mAdapter by lazy {
        MicQueueAdapter(mMicList)
    }

    // The fragment keeps this field when its view is destroyed, so a recreated view does not send
    // a second apply request.
    private var isFirstApply = true // 是否第一次申请

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.FadeDialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Full width with content height, pinned to the bottom of the screen.
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        dialog?.window?.setGravity(Gravity.BOTTOM)
        dialog?.setCanceledOnTouchOutside(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_audio_room_apply_mic2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        rvList.setHasFixedSize(true)
        rvList.layoutManager = LinearLayoutManager(context)
        rvList.adapter = mAdapter

        if (isFirstApply) {
            isFirstApply = false
            applyQueue() // 申请排麦
        }

        tvApplyMic.setOnClickListener {
            cancelQueue() // 取消排麦
        }

        // A change by another user refetches the queue. For the current user, QUEUE_CHANGE closes
        // the dialog.
        mRoomVM.lineUpStateChange.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                if (it.userId != loginUser()) {
                    refreshState()
                } else {
                    when (it.code) {
                        "QUEUE_CHANGE" -> {
                            dismissAllowingStateLoss()
                        }
                        // 退出排麦时不做处理
                        "ROOM_QUEUE_QUIT" -> {
                        }
                    }
                }
            }
        })
        // Caches the latest room detail so refreshState can choose which queue to fetch.
        mRoomVM.mRoomDetail.observe(viewLifecycleOwner, Observer {
            mRoomDetail = it
            refreshState()
        })

        flLoading.visible()
    }

    // Gold-guard state wins over guard state, so when both are YES, GOLD_GUARD is fetched. With no
    // room detail yet, or neither state YES, nothing is fetched.
    private fun refreshState() {
        mRoomDetail?.apply {
            if (inGoldState == StateBoolean.YES) {
                getMicQueue(QueueType.GOLD_GUARD)
            } else if (inGuardState == StateBoolean.YES) {
                getMicQueue(QueueType.GUARD)
            }
        }
    }

    private fun applyQueue() {
        val params = mapOf("userId" to loginUser(), "roomId" to roomId, "type" to queueType)
        Api.get().post("chat/fmBox/queue/apply", params.toRequestBody())
            .defaultScheduler()
            .subscribe(ApplyQueueSubscriber(true, this, null, this, null, this))
    }

    private fun cancelQueue() {
        val params = mapOf("roomId" to roomId, "userId" to loginUser(), "cancel" to "1")
        // On success, CancelQueueSubscriber dismisses this dialog.
        Api.get().delete("chat/fmBox/queue/cancel", params)
            .defaultScheduler()
            .subscribe(CancelQueueSubscriber(true, this, null, this, null, this))
    }

    private fun getMicQueue(type: QueueType) {
        mRoomVM.getMicQueueInfo(this, type) { parseQueueData(it) }
    }

    // Replaces the list with the server's queue and shows the user's position in the title. For
    // example, an index of 3 gives "你当前位置（3）".
    internal fun parseQueueData(it: JsonObject) {
        tvApplyMic.text = "取消排队"
        rvList.visible()
        mMicList.clear()
        val index = it.optInt("index")
        tvTitle.text = "你当前位置（${index}）"
        // The TypeToken subclass keeps the generic element type, so Gson builds UserBean objects
        // rather than maps.
        val list =
            Gson().fromJson<ArrayList<UserBean>>(
                it.optJsonArray("userShowVos"),
                UserBeanListType().type
            )
        mMicList.addAll(list)
        mAdapter.notifyDataSetChanged()
    }

    // Hides the overlay shown at view creation once a request ends.
    override fun onRequestFinish() {
        super.onRequestFinish()
        flLoading.gone()
    }
}
