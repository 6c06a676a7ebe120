/*
 * Shows a bottom sheet listing the members of a chat room and reports the member the user taps.
 * When the seat queue in the activity-wide RoomDetailViewModel changes, the dialog keeps the
 * occupied seats and hands their user ids to the adapter as showMicUserList. It then fetches the
 * room's members into mOnline, the same list the adapter renders. Tapping a row passes that member
 * to the listener and dismisses the dialog.
 */
package com.gartemex.siyu.ui.im.dialog

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gartemex.siyu.R
import com.gartemex.siyu.dialog.base.BaseBottomSheetDialogFragment
import com.gartemex.siyu.ui.im.RoomMemberCache
import com.gartemex.siyu.ui.im.audio.adapter.OnlineAdapter
import com.gartemex.siyu.ui.im.model.QueueInfo
import com.gartemex.siyu.ui.im.view_model.RoomDetailViewModel
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember

class AudioRoomOnlineDialog(
    var listener: OnOnlineSelectListener? = null
) : BaseBottomSheetDialogFragment() {
    /**
     * Scoped to the host activity, so the queue LiveData is shared with that activity; creating it
     * needs an attached activity.
     */
    private val mRoomVM: RoomDetailViewModel by lazy { ViewModelProvider(activity!!).get(RoomDetailViewModel::class.java) }
    private val mQueue = ArrayList<QueueInfo>()
    /**
     * The adapter holds this exact list, so it is refilled in place rather than replaced.
     */
    private val mOnline = ArrayList<ChatRoomMember>()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.setCanceledOnTouchOutside(true)
    }

    override fun layoutId(): Int {
        return R.layout.dialog_audio_room_online
    }

    interface OnOnlineSelectListener {
        fun onSelect(data: ChatRoomMember)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.rcyOnlineList)
        recyclerView.layoutManager = LinearLayoutManager(activity!!, LinearLayoutManager.VERTICAL, false)
        recyclerView.adapter = onlineAdapter
        onlineAdapter.setOnItemClickListener { _, _, position ->
            listener?.onSelect(mOnline[position])
            dismiss()
        }
        // Each emission rebuilds mQueue from scratch and refetches members; a null emission leaves
        // mQueue empty.
        mRoomVM.mQueueList.observe(viewLifecycleOwner, Observer {
            mQueue.clear()
            it?.let {
                // Keep only seats that are occupied
                val occupied = ArrayList<QueueInfo>()
                it.forEach {
                    // Four statuses count as occupied; a seat whose status is none of them is
                    // dropped.
                    if (it.status == QueueInfo.Status.BAN_VOICE.name || it.status == QueueInfo.Status.ON_VOICE.name ||
                        it.status == QueueInfo.Status.OFF_VOICE.name || it.status == QueueInfo.Status.HOST.name
                    ) {
                        occupied.add(it)
                    }
                }
                mQueue.addAll(occupied)
            }
            getOnline()
        })

    }

    private fun getOnline() {
        val onlineAccid = ArrayList<String>()
        mQueue.forEach {
            if (it.status == QueueInfo.Status.BAN_VOICE.name || it.status == QueueInfo.Status.ON_VOICE.name ||
                it.status == QueueInfo.Status.OFF_VOICE.name || it.status == QueueInfo.Status.HOST.name
            ) {
                // A seat with no queueMember adds the string "null", since toString on a null
                // receiver returns it.
                onlineAccid.add(it.queueMember?.userId.toString())
            }
        }
        onlineAdapter.showMicUserList = onlineAccid
        // The room id comes from the "id" argument and is null if none was set.
        RoomMemberCache.getInstance().fetchMembers(arguments?.getString("id"),
            0,
            1000,
            object : RequestCallback<List<ChatRoomMember>> {
                override fun onSuccess(data: List<ChatRoomMember>?) {
                    mOnline.clear()
                    data?.let {
                        mOnline.addAll(it)
                        // getView() is null once the view is destroyed, so a late callback skips
                        // the title; 12 members give "在线列表(12)".
                        val view = getView()?.findViewById<TextView>(R.id.tvOnlineNumber)
                        view?.text = "在线列表(${it.size})"
                    }
                    onlineAdapter.notifyDataSetChanged()
                }

                // Failures are ignored, so the list keeps whatever it showed before.
                override fun onFailed(code: Int) {}
                override fun onException(exception: Throwable?) {}
            })
    }

    val onlineAdapter: OnlineAdapter by lazy {
        OnlineAdapter(mOnline)
    }
}
