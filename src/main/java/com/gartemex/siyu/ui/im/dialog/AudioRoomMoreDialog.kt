/*
 * Bottom-anchored dialog offering share, dress-up and game actions for an audio room. Each choice
 * is reported to dialogListener with a code (1 share, 2 dress-up, 3 game) and then the dialog
 * dismisses itself. The room id and game permission come from the arguments, and the user's seat
 * state is tracked by observing the activity-scoped RoomDetailViewModel queue. The game button
 * disables itself and fetches team data. GameTeamInfoSubscriber then picks which TYPE_ string to
 * send and re-enables the button.
 */
package com.gartemex.siyu.ui.im.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import cn.kt.baselib.fragment.BaseDialogFragment
import cn.kt.baselib.utils.defaultScheduler

import com.gartemex.siyu.R
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.ui.im.model.QueueInfo
import com.gartemex.siyu.ui.im.view_model.RoomDetailViewModel
import com.gartemex.siyu.util.loginUser

/**
 * 更多
 */
class AudioRoomMoreDialog : BaseDialogFragment<String>() {

    /**
     * Read lazily, so the arguments must be set before first access; a missing id becomes an empty
     * string and is sent as the roomId.
     */
    private val roomId by lazy {
        arguments?.getString("id") ?: ""
    }
    private val isPlay by lazy {
        arguments?.getBoolean("isPlay") ?: false
    }
    private val mQueueList = arrayListOf<QueueInfo>()


    /**
     * Scoped to the activity so the queue LiveData is shared with the room screen; activity!!
     * throws if this is first read while detached.
     */
    private val mRoomVM by lazy {
        ViewModelProvider(activity!!).get(RoomDetailViewModel::class.java)
    }

    /**
     * True while the logged-in user is not found among the seated queue entries; while true, the
     * game button only shows a toast.
     */
    private var isInMike = false

    /**
     * Strings sent with click code 3; GameTeamInfoSubscriber chooses one from the team response.
     */
    val TYPE_INITIATE_GAME = "INITIATE_GAME"
    /**组队发起方 弹出组队窗口*/
    val TYPE_TEAM_INITIATOR = "TYPE_TEAM_INITIATOR"
    /**被邀请方 弹出组队窗口*/
    val TYPE_TEAM_INVITE = "TYPE_TEAM_INVITE"
    /**被邀请方 准备状态 加入队伍 取消准备*/
    val TYPE_TEAM_INVITE_READY = "TYPE_TEAM_INVITE_READY"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.FadeDialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        // Full width and 269 dp tall, for example density 3.0 gives 807 px; without a context the
        // height falls back to WRAP_CONTENT.
        dialog?.window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            (context?.resources?.displayMetrics?.density?.times(269))?.toInt()
                ?: WindowManager.LayoutParams.WRAP_CONTENT
        )
        dialog?.window?.setGravity(Gravity.BOTTOM)
        dialog?.setCanceledOnTouchOutside(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_audio_room_more, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Initial value taken from the "type" argument, used until the queue observer below first
        // fires and overwrites it.
        isInMike = arguments?.getBoolean("type", false) ?: false
        view.findViewById<TextView>(R.id.tvShare).setOnClickListener {
            //分享
            dialogListener?.onClick(1, "")
            dismissAllowingStateLoss()
        }
        view.findViewById<TextView>(R.id.tvDressUp).setOnClickListener {
            //装扮
            dialogListener?.onClick(2, "")
            dismissAllowingStateLoss()
        }
        view.findViewById<TextView>(R.id.tvGame).setOnClickListener {
            if (!isPlay) {//没有权限
                activity?.let { Toast.makeText(it.applicationContext, "该厅没有游戏权限", Toast.LENGTH_SHORT).show() }
                return@setOnClickListener
            }
            if (isInMike) {//请先上麦
                activity?.let { Toast.makeText(it.applicationContext, "请先上麦", Toast.LENGTH_SHORT).show() }
                return@setOnClickListener
            }

            // Disabled to block repeat requests while one is pending; the subscriber re-enables it
            // on both success and error.
            view.findViewById<TextView>(R.id.tvGame).isEnabled=false
            getGameTeamInfo()
        }

        //加载对应状态
        mRoomVM.setChangeQueue(true)
        // Keeps only BAN_VOICE, ON_VOICE, OFF_VOICE and HOST entries, then sets isInMike to true
        // when no kept entry's member id equals loginUser(); an empty or null list therefore gives
        // true.
        mRoomVM.mQueueList.observe(viewLifecycleOwner, Observer {
            mQueueList.clear()
            it?.run {
                mQueueList.addAll(it.filter { info ->
                    info.status == QueueInfo.Status.BAN_VOICE.name ||
                            info.status == QueueInfo.Status.ON_VOICE.name ||
                            info.status == QueueInfo.Status.OFF_VOICE.name ||
                            info.status == QueueInfo.Status.HOST.name
                })
            }
            var flag = true
            for (item in mQueueList) {
                if (item.queueMember?.userId == loginUser()) {
                    flag = false
                    break
                }
            }
            isInMike = flag
        })
    }

    //获取游戏组队数据
    private fun getGameTeamInfo() {
        // Passes this dialog as both request helpers and as both dialog arguments, with no
        // response Type, and with error toasts turned on.
        Api.get().get(
            "/chat/netLess/team",
            mapOf("userId" to loginUser(), "roomId" to roomId)
        ).defaultScheduler()
            .subscribe(GameTeamInfoSubscriber(true, this, null, this, null, this, this))
    }


}
