/*
 * Bottom-sheet dialog that lets a seated user pick other seated room members and send them an
 * invitation to the guessing game. The seat list from the shared RoomDetailViewModel is filtered
 * into mQueue, and each update triggers a team-list request on GuessViewModel. The people list it
 * observes is merged with mQueue into mPeople, which backs the RecyclerView adapter. Tapping a row
 * flips its invite mark, and the two buttons post either every re-invitable person or only the
 * marked ones, closing the dialog on success.
 */
package com.gartemex.siyu.ui.im.audio.guess

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import cn.kt.baselib.utils.defaultScheduler
import com.gartemex.siyu.R
import com.gartemex.siyu.dialog.base.BaseBottomSheetDialogFragment
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.ui.im.model.QueueInfo
import com.gartemex.siyu.ui.im.view_model.RoomDetailViewModel
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.toRequestBody
import com.google.gson.JsonObject
import kotlinx.android.synthetic.main.dialog_audio_game_guess_invite.*

class GuessInviteDialog : BaseBottomSheetDialogFragment(), View.OnClickListener {

    // Missing arguments or a missing key give an empty room id, which is still sent in the
    // team-list and invite requests.
    private val roomId: String by lazy { arguments?.getString("id") ?: "" }

    // Both view models are scoped to the host activity, so their LiveData are shared with the room
    // screen; activity!! throws if the fragment is detached when first read.
    private val mGuessVM by lazy { ViewModelProvider(activity!!).get(GuessViewModel::class.java) }

    private val mRoomVM by lazy { ViewModelProvider(activity!!).get(RoomDetailViewModel::class.java) }

    // Seated members kept from the last queue update; the people-list observer walks it, so its
    // order decides row order.
    private val mQueue = ArrayList<QueueInfo>()

    private val mPeople = ArrayList<GuessPeopleBean>()

    private val inviteAdapter by lazy { InviteAdapter(mPeople) }

    override fun layoutId() = R.layout.dialog_audio_game_guess_invite

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rcyPeople.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        rcyPeople.adapter = inviteAdapter
        (rcyPeople.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

        // Only rows with againInvite set can be toggled; other rows keep the flags they were built
        // with.
        inviteAdapter.setOnItemClickListener { _, _, position ->
            if (mPeople[position].againInvite) {
                mPeople[position].isInvite = !mPeople[position].isInvite
                inviteAdapter.notifyItemChanged(position)
            }
        }

        mRoomVM.mQueueList.observe(viewLifecycleOwner, Observer {
            mQueue.clear()
            it?.apply {
                // Keeps seats in the four seated states, skipping any with index -3.
                mQueue.addAll(filter {
                    (it.status == QueueInfo.Status.BAN_VOICE.name ||
                            it.status == QueueInfo.Status.ON_VOICE.name ||
                            it.status == QueueInfo.Status.OFF_VOICE.name ||
                            it.status == QueueInfo.Status.HOST.name) && it.index != -3
                })
            }

            // Close the dialog when the current user is not seated
            mQueue.firstOrNull {
                it.queueMember?.userId == loginUser(this)
            } ?: let {
                dismissAllowingStateLoss()
                return@Observer
            }
            // Refetches the team on every queue change while the current user stays seated.
            mGuessVM.teamList(this, roomId)
        })

        // Rebuilds rows from mQueue: seats found in the fetched list are marked invited and
        // prepended, others get fresh beans appended. For seats A, B, C where only A and C are
        // found, the rows become C, A, B.
        mGuessVM.mGuessPeopleList.observe(viewLifecycleOwner, Observer {
            mPeople.clear()
            mQueue.forEach { info ->
                val bean = it.firstOrNull { people ->
                    info.queueMember?.userId == people.userId
                }

                if (bean != null) {
                    bean.isInvite = true
                    mPeople.add(0, bean)
                } else {
                    // New beans are re-invitable and unmarked, except the current user, whom
                    // getPeopleBean marks invited.
                    mPeople.add(getPeopleBean(info, true, false)!!)
                }
            }
            inviteAdapter.notifyDataSetChanged()

        })

        tvAllInvite.setOnClickListener(this)
        tvInvite.setOnClickListener(this)
    }

    // All-select takes every re-invitable row; otherwise only re-invitable rows that are also
    // marked invited.
    private fun getSelect(isAllSelect: Boolean) =
        if (isAllSelect) mPeople.filter { it.againInvite }
        else mPeople.filter { it.againInvite && it.isInvite }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvAllInvite -> {
                activity?.let { Toast.makeText(it.applicationContext, "全部邀请", Toast.LENGTH_SHORT).show() }
                invite(getSelect(true))
            }
            R.id.tvInvite -> {
                activity?.let { Toast.makeText(it.applicationContext, "邀请", Toast.LENGTH_SHORT).show() }
                invite(getSelect(false))
            }
        }
    }


    @SuppressLint("CheckResult")
    private fun invite(peopleList: List<GuessPeopleBean>?) {
        // An empty selection shows a hint and sends nothing.
        if (peopleList.isNullOrEmpty()) {
            activity?.let { Toast.makeText(it.applicationContext, "请选择要邀请的人", Toast.LENGTH_SHORT).show() }
            return
        }
        val body = mapOf(
            "roomId" to roomId,
            "userId" to loginUser(this),
            "teamInfo" to peopleList
        )
        // The chosen beans are serialized as teamInfo; success closes the dialog, failure keeps it
        // open with an error toast after the base handling.
        Api.get().post("chat/netLess/invite", body.toRequestBody())
            .defaultScheduler()
            .subscribe(object : RespSubscriber<JsonObject>(this, null) {
                override fun showToast() = true
                override fun onSuccess(data: JsonObject?, msg: String?) {
                    dismissAllowingStateLoss()
                }

                override fun onError(code: Int, msg: String?) {
                    super.onError(code, msg)
                    activity?.let { Toast.makeText(it.applicationContext, "邀请失败", Toast.LENGTH_SHORT).show() }
                }
            })
    }

    // Returns null only for null info; a null flag argument leaves the bean's default in place.
    private fun getPeopleBean(info: QueueInfo?, againInvite: Boolean? = null, isInvite: Boolean? = false): GuessPeopleBean? {
        info?.let {
            val bean = GuessPeopleBean()
            isInvite?.let {
                bean.isInvite = isInvite
            }
            val queueMember = info.queueMember
            if (queueMember?.userId == loginUser(this)) {
                bean.isInvite = true
            }
            againInvite?.let {
                bean.againInvite = againInvite
            }
            bean.nickName = queueMember?.nick
            bean.avatar = queueMember?.avatar
            bean.userId = queueMember?.userId
            bean.seatNo = info.index.toString()
            return bean
        }
        return null
    }
}
