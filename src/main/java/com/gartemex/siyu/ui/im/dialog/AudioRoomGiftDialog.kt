/*
 * Runs a bottom sheet for sending gifts in an audio room: the user picks a gift in a tabbed pager
 * fragment, picks recipients in a horizontal mic-seat list and picks a count, then one batch
 * request is posted. The gift being sent is read from the activity-scoped RoomGiftViewModel
 * through getCheckedGift(), and a local broadcast tells the dialog when the pick changes. The
 * recipient list mQueue is rebuilt in place each time RoomDetailViewModel emits its queue, shaped
 * by the id, avatar, nick, inBoxNum and hallState arguments. The balance comes from
 * WalletInfoViewModel and is then lowered locally after paid sends. mSelectCount set to
 * Int.MAX_VALUE marks the "all" count mode, which tab changes and backpack sends reset to 1.
 */
package com.gartemex.siyu.ui.im.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.core.os.bundleOf
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.format
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.visible

import com.gartemex.siyu.R
import com.gartemex.siyu.db.entity.GiftBean
import com.gartemex.siyu.dialog.base.BaseBottomSheetDialogFragment
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.GiftShowType
import com.gartemex.siyu.net.GiftType
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.ui.im.audio.adapter.GiftMicAdapter
import com.gartemex.siyu.ui.im.model.QueueInfo
import com.gartemex.siyu.ui.im.model.QueueMember
import com.gartemex.siyu.ui.im.view_model.RoomDetailViewModel
import com.gartemex.siyu.ui.im.view_model.RoomGiftViewModel
import com.gartemex.siyu.ui.main.fragment.RoomGiftPagerBagFragment
import com.gartemex.siyu.ui.main.fragment.RoomGiftPagerFragment
import com.gartemex.siyu.ui.mine.RechargeJewelActivity
import com.gartemex.siyu.ui.mine.view_model.WalletInfoViewModel
import com.gartemex.siyu.util.Const
import com.gartemex.siyu.util.getLoginUserInfo
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.obBroadcast
import com.gartemex.siyu.util.toRequestBody
import com.example.zhouwei.library.CustomPopWindow
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.JsonElement

import splitties.bundle.put
import splitties.init.appCtx
import splitties.toast.createToast

/**
 * 礼物弹窗
 */
@SuppressLint("SetTextI18n")
class AudioRoomGiftDialog: BaseBottomSheetDialogFragment() {

    /**
     * Activity-scoped with the same factory as mViewModel, so it resolves to the same
     * RoomGiftViewModel instance; here it is used only after a successful send.
     */
    private val giftViewModel: RoomGiftViewModel by lazy {
        ViewModelProvider(
            requireActivity(),
            ViewModelProvider.AndroidViewModelFactory.getInstance(requireActivity().application)
        ).get(RoomGiftViewModel::class.java)
    }

    /**
     * Lazy and built with requireView(), so it is valid only once the view exists; changeTab
     * compares each of these against the clicked view to set the selected state.
     */
    private val tabViews: Array<TextView> by lazy {
        arrayOf(requireView().findViewById<TextView>(R.id.tvGift), requireView().findViewById<TextView>(R.id.tvPrivilege), requireView().findViewById<TextView>(R.id.tvBox))
    }

    /**
     * The "type" argument, or an empty string when absent, handed to the seat adapter.
     */
    private val roomType: String by lazy {
        arguments?.getString("type") ?: ""
    }

    /**
     * getCheckedGift() on this activity-scoped model is the source of the gift for both the send
     * and the "all" count option.
     */
    private val mViewModel: RoomGiftViewModel by lazy {
        ViewModelProvider(
            requireActivity(),
            ViewModelProvider.AndroidViewModelFactory.getInstance(requireActivity().application)
        ).get(RoomGiftViewModel::class.java)
    }

    /**
     * Supplies roomId for requests and fragment arguments, and mQueueList for the seat list.
     */
    private val mRoomVM: RoomDetailViewModel by lazy {
        ViewModelProvider(requireActivity()).get(RoomDetailViewModel::class.java)
    }

    /**
     * Scoped to this dialog; loadData() is called again on return from the recharge screen.
     */
    private val mWalletViewModel: WalletInfoViewModel by lazy {
        ViewModelProvider(this).get(WalletInfoViewModel::class.java)
    }

    private var popupWindow: CustomPopWindow? = null

    /**
     * Local balance; it is set from the wallet result and then lowered by the cost of each paid
     * send without a fresh fetch.
     */
    private var mDiamond = 0.0

    /**
     * Sent as "number" and parsed with toInt() in the balance check and after success, so for paid
     * gifts it must hold an integer string.
     */
    private var mCount = "1"     // 礼物数量
    /**
     * The last preset count picked, or Int.MAX_VALUE while the "all" option is active.
     */
    private var mSelectCount = 1

    /**
     * Owned by the dialog and shared with mAdapter; selection flags are written straight onto its
     * items, and it is cleared and refilled on every queue emission.
     */
    private val mQueue = arrayListOf<QueueInfo>()

    private val mAdapter by lazy { GiftMicAdapter(mQueue) }

    override fun layoutId(): Int = R.layout.dialog_audio_room_gift

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.setCanceledOnTouchOutside(true)
        // Fixes the collapsed height of the sheet at 385dp.
        if (dialog is BottomSheetDialog) {
            (dialog as BottomSheetDialog).behavior.peekHeight = 385.dp(requireContext())
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The seat list scrolls horizontally; all three tab labels route to changeTab.
        view.findViewById<RecyclerView>(R.id.rvAudioUserList).setHasFixedSize(true)
        view.findViewById<RecyclerView>(R.id.rvAudioUserList).layoutManager =
            LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false)
        view.findViewById<RecyclerView>(R.id.rvAudioUserList).adapter = mAdapter
        mAdapter.roomType = roomType
        view.findViewById<TextView>(R.id.tvGift).setOnClickListener { view ->
            changeTab(view)
        }

        view.findViewById<TextView>(R.id.tvPrivilege).setOnClickListener { view ->
            changeTab(view)
        }

        view.findViewById<TextView>(R.id.tvBox).setOnClickListener { view ->
            changeTab(view)
        }


        // Fired when a gift is picked in the pager; in "all" mode a backpack gift puts its stock
        // into the count label and mCount, so "all" sends the whole quantity.
        obBroadcast("com.gartemex.siyu.action.SELECT_GIFT") { _, intent ->
            if(intent?.action == "com.gartemex.siyu.action.SELECT_GIFT"){
                val gift = intent.getParcelableExtra<GiftBean>("data")
                if (gift.type == GiftType.RUNCKSACK.name && mSelectCount == Int.MAX_VALUE){
                    if (gift?.type == GiftType.RUNCKSACK.name){
                        view.findViewById<TextView>(R.id.tvCount).text =  gift.giftNum
                        mCount = gift.giftNum.toString()
                    }else{
                        view.findViewById<TextView>(R.id.tvCount).text =  "1"
                        mCount = "1"
                    }
                }

                // The free gift hides the normal send group and shows the free button; both
                // buttons end in onClickSendGift.
                if (gift.showId == Const.FREE_ID){
                    view.findViewById<View>(R.id.lvSendGroup).gone()
                    view.findViewById<View>(R.id.tvFreeSend).visible()
                }else{
                    view.findViewById<View>(R.id.lvSendGroup).visible()
                    view.findViewById<View>(R.id.tvFreeSend).gone()
                }
            }
        }

        // The popup opens above the count label with a negative y offset. Its height is 195dp plus
        // the anchor height, plus 27dp when the box tab shows the extra "all" row, plus an 8dp
        // gap. At density 2 with a 40px anchor: 390+40=430, +54=484, so y is -(484+16) = -500.
        view.findViewById<TextView>(R.id.tvCount).setOnClickListener { view ->
            val context = requireContext()
            val contentView = LayoutInflater.from(requireActivity()).inflate(R.layout.dialog_audio_room_choose_gift_count, null)
            // 创建并显示popWindow
            var height = 195.dp(context) + view.height
            val tvBox = this@AudioRoomGiftDialog.view?.findViewById<TextView>(R.id.tvBox)
            if (tvBox?.isSelected == true) {
                contentView.findViewById<View>(R.id.tvAll).visible()
                height += 27.dp(requireContext())
            }
            handlePopupView(contentView)
            popupWindow = CustomPopWindow.PopupWindowBuilder(context)
                .enableOutsideTouchableDissmiss(true)
                .setView(contentView)
                .create()
            popupWindow?.showAsDropDown(view, 0, -(height+ 8.dp(context)))
        }


        view.findViewById<TextView>(R.id.tvSend).setOnClickListener {
            onClickSendGift()
        }

        view.findViewById<TextView>(R.id.tvFreeSend).setOnClickListener {
            onClickSendGift()
        }

        // Null results are ignored, and a missing jewel value counts as 0.
        mWalletViewModel.mResult.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                mDiamond = it.jewel?.toDouble() ?: 0.00
                view.findViewById<TextView>(R.id.tvDiamondCount).text = mDiamond.format()
            }
        })

        // Every emission clears mQueue and rebuilds it in one of three ways before the adapter is
        // told.
        mRoomVM.mQueueList.observe(viewLifecycleOwner, Observer {
            mQueue.clear()
            val id = arguments?.getString("id")
            val avatar = arguments?.getString("avatar")
            val nick = arguments?.getString("nick")

            val inBoxNum = arguments?.getString("inBoxNum")
            val hallState = arguments?.getInt("hallState")

            // With avatar and nick arguments and no inBoxNum, the list holds only one preselected
            // entry for that user at index -4, and the emitted queue is ignored.
            if (inBoxNum.isNullOrEmpty() && !avatar.isNullOrEmpty() && !nick.isNullOrEmpty()) {
                QueueInfo().apply {
                    isSelected = true
                    index = -4
                    queueMember = QueueMember("", nick, avatar).apply {
                        userId = id ?: ""
                    }
                    mQueue.add(this)
                }
            } else {
                // 按麦位状态筛选后加入队列
                mQueue.addAll(
                    it?.filter { queue ->
                        queue.status == QueueInfo.Status.BAN_VOICE.name || queue.status == QueueInfo.Status.ON_VOICE.name || queue.status == QueueInfo.Status.OFF_VOICE.name || queue.status == QueueInfo.Status.HOST.name || queue.status == QueueInfo.Status.LEAVE.name
                    } ?: emptyList()
                )
                // When no seat has one of the five accepted statuses, the logged-in user is added
                // as the single preselected entry at index -4, with empty strings for missing
                // login data.
                if (mQueue.size == 0) {
                    QueueInfo().apply {
                        isSelected = true
                        index = -4
                        val login = this@AudioRoomGiftDialog.getLoginUserInfo()
                        queueMember = QueueMember("", login?.nickName, login?.avatar).apply {
                            this.userId = login?.userId ?: ""
                        }
                        mQueue.add(this)
                    }
                } else {
                    // With hallState 0, the first entry at index -3 is removed; only that one
                    // entry goes.
                    if (hallState != null && hallState == 0) {
                        val index = mQueue.indexOfFirst { it.index == -3 }
                        if (index >= 0) {
                            mQueue.removeAt(index)
                        }
                    }

                    // With an id argument, only entries whose member userId equals it are
                    // selected; with none, every entry starts unselected.
                    if (!id.isNullOrEmpty()) {
                        val myId = arguments?.getString("id") ?: ""
                        mQueue.forEach { queue ->
                            queue.isSelected = queue.queueMember?.userId == myId
                        }
                    } else {
                        mQueue.forEach { queue ->
                            queue.isSelected = false
                        }
                    }
                }
            }
            mAdapter.notifyDataSetChanged()
            // The select-all toggle is shown once more than one entry exists; this observer never
            // hides it again.
            if (mQueue.size > 1) {
                view.findViewById<TextView>(R.id.tvAllMic).visible()
            }
            val selected = mQueue.indexOfFirst { it.isSelected }
            // Scrolls to the first selected entry so the preselected recipient is in view.
            if (selected != -1) {
                view.findViewById<RecyclerView>(R.id.rvAudioUserList).scrollToPosition(selected)
            }
            // The select-all state is selected only when every entry is selected;
            // compileAllMicText then updates its label.
            view.findViewById<TextView>(R.id.tvAllMic).isSelected = mQueue.all { it.isSelected }
            compileAllMicText()
        })
        // 队列选择
        mAdapter.setOnItemClickListener { _, _, position ->
            val selected = mQueue[position].isSelected
            // Toggles one seat and redraws only that row, then recomputes the select-all state
            // from the whole list.
            mQueue[position].isSelected = !selected
            mAdapter.notifyItemChanged(position)
            view.findViewById<TextView>(R.id.tvAllMic).isSelected = mQueue.all { it.isSelected }
            compileAllMicText()
        }
        // 全选/取消
        view.findViewById<TextView>(R.id.tvAllMic).setOnClickListener { view ->
            view.isSelected = !view.isSelected
            // The label is refreshed after the toggle so it shows the new state; entries at index
            // -2 are always deselected, even by select-all.
            compileAllMicText()
            mQueue.forEach { queue ->
                if (queue == null || queue.index != -2) {
                    queue.isSelected = view.isSelected
                } else {
                    queue.isSelected = false
                }
            }
            mAdapter.notifyDataSetChanged()
        }
        view.findViewById<TextView>(R.id.tvExchange).setOnClickListener {
            // Request code 1 reloads the wallet in onActivityResult whatever the result code is.
            startActivityForResult(Intent(context, RechargeJewelActivity::class.java), 1)
        }
        val giftTab = view.findViewById<TextView>(R.id.tvGift)
        // No tab is selected yet at this point, so changeTab goes on to load the first tab's
        // fragment.
        changeTab(giftTab)
        onFirstVisible()
    }

    /**
     * The label changes only while the toggle is visible, so a hidden toggle keeps its old text.
     */
    private fun compileAllMicText() {
        if (view?.findViewById<TextView>(R.id.tvAllMic)?.visibility == View.VISIBLE) {
            view?.findViewById<TextView>(R.id.tvAllMic)?.text = if (view?.findViewById<TextView>(R.id.tvAllMic)!!.isSelected) "取消" else "全选"
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A request code 0 result with RESULT_OK copies its "count" extra into the label and
        // mCount.
        if (resultCode == Activity.RESULT_OK && requestCode == 0) {
            val count = data?.getStringExtra("count")
            view?.findViewById<TextView>(R.id.tvCount)?.text = count
            mCount = count.toString()
        }

        if (requestCode == 1) {
            mWalletViewModel.loadData()
        }
    }

    /**
     * Wires a freshly inflated popup each time it is opened; popupWindow holds the current one so
     * the handlers can dismiss it.
     */
    private fun handlePopupView(contentView: View) {
        contentView.findViewById<TextView>(R.id.tvOther).setOnClickListener {
            // Opens the manual count input, then closes the popup.
            showInputCountDialog()
            popupWindow?.dissmiss()
        }

        // The "all" row enters "all" mode; every other row carries its count in its view tag.
        val onClickListener = View.OnClickListener { view ->
            if (view.id == R.id.tvAll) {
                val gift = mViewModel.getCheckedGift()
                mSelectCount = Int.MAX_VALUE

                // With no gift picked, the label shows the all text while mCount stays "1"; with a
                // gift, both take the gift's giftNum.
                if (gift == null){
                    this@AudioRoomGiftDialog.view?.findViewById<TextView>(R.id.tvCount)?.text = "全部"
                    mCount = "1"
                }else{
                    this@AudioRoomGiftDialog.view?.findViewById<TextView>(R.id.tvCount)?.text = gift?.giftNum
                    mCount = gift.giftNum.toString()
                }
                popupWindow?.dissmiss()

            } else {
                // A tag of "66" sets the label to 66, mSelectCount to 66 and mCount to "66";
                // toInt() needs every tag to be an integer string.
                this@AudioRoomGiftDialog.view?.findViewById<TextView>(R.id.tvCount)?.text = view.tag.toString()
                mSelectCount = view.tag.toString().toInt()
                mCount = view.tag.toString()
                popupWindow?.dissmiss()
            }
        }
        contentView.findViewById<View>(R.id.tv1).setOnClickListener(onClickListener)
        contentView.findViewById<View>(R.id.tv10).setOnClickListener(onClickListener)
        contentView.findViewById<View>(R.id.tv66).setOnClickListener(onClickListener)
        contentView.findViewById<View>(R.id.tv99).setOnClickListener(onClickListener)
        contentView.findViewById<View>(R.id.tv520).setOnClickListener(onClickListener)
        contentView.findViewById<View>(R.id.tv1314).setOnClickListener(onClickListener)
        contentView.findViewById<View>(R.id.tvAll).setOnClickListener(onClickListener)
    }

    /**
     * 显示数量输入框
     */
    private fun showInputCountDialog() {
        // Button 1 copies the typed text into the label and mCount; mSelectCount is left
        // unchanged.
        val dialog = AudioRoomInputCountDialog()
        dialog.setDialogListener { btn, data ->
            if (btn == 1) {
                view?.findViewById<TextView>(R.id.tvCount)?.text = data
                mCount = data.toString()
            }
        }
        dialog.show(childFragmentManager, "inputCount")
    }

    /**
     * Leaving "all" mode happens before the already-selected check, so clicking the current tab
     * also resets the count to 1.
     */
    private fun changeTab(view: View) {
        if (mSelectCount == Int.MAX_VALUE){
            mSelectCount = 1
            mCount = "1"
            this@AudioRoomGiftDialog.view?.findViewById<TextView>(R.id.tvCount)?.text = "1"
        }
        if (view.isSelected) {
            return
        }
        tabViews.forEach {
            it.isSelected = view == it
        }
        // The tab's tag string picks the fragment: "0", "1" or any other number.
        getTabFragment((view.tag as String).toInt())
    }

    /**
     * Type 0 loads ordinary gifts, 1 loads privilege gifts, and any other value loads the backpack
     * fragment.
     */
    private fun getTabFragment(type: Int) {
        val fragment = when (type) {
            0 -> RoomGiftPagerFragment.instance(GiftType.ORDINARY)
            1 -> RoomGiftPagerFragment.instance(GiftType.PRIVILEGE)
            else -> RoomGiftPagerBagFragment.instance(GiftType.RUNCKSACK)
        }
        // An existing arguments bundle gets the room show type and roomId added to it.
        if(fragment.arguments != null){
            fragment.arguments?.put("type", GiftShowType.ROOM)
            fragment.arguments?.put("roomId", mRoomVM.roomId)
        }else{
            fragment.arguments = bundleOf("type" to GiftShowType.ROOM)
            fragment.arguments = bundleOf("roomId" to mRoomVM.roomId)
        }
        // Replaces the content under the tag "content"; commitAllowingStateLoss avoids the
        // exception a plain commit throws after state is saved.
        childFragmentManager.beginTransaction().replace(R.id.flContent, fragment, "content")
            .setMaxLifecycle(fragment, Lifecycle.State.RESUMED)
            .commitAllowingStateLoss()
    }

    /**
     * 点击赠送
     */
    private fun onClickSendGift() {
        // The checks run in order: a gift is picked, it is not the excluded named gift, at least
        // one seat is chosen, and then the type-specific limits.
        val gift = mViewModel.getCheckedGift()
        if (gift == null) {
            createToast(context ?: appCtx, "请选择要赠送的礼物", Toast.LENGTH_SHORT).show()
            return
        }

        if (gift.name == "月光宝盒"){
            createToast(context ?: appCtx, "请选择要赠送的礼物", Toast.LENGTH_SHORT).show()
            return
        }

        // Recipients are the user ids of the selected entries; an entry without a member adds an
        // empty string.
        val checkedList = mQueue.filter { it.isSelected }.map { it.queueMember?.userId ?: "" }
        if (checkedList.isEmpty()) {
            createToast(context ?: appCtx, "请选择要赠送礼物的麦位", Toast.LENGTH_SHORT).show()
            return
        }

        if (gift.type == GiftType.RUNCKSACK.name){
            // Backpack gifts skip the balance and free-stock checks and are sent with luckDrawGift
            // set to 1.
            sendGift(gift, mCount, mRoomVM.roomId, checkedList ,1)
        }else{
            if (gift.showId == Const.FREE_ID) {
                // A free gift is blocked while FREE_GIFT_NUMBER is 0, which a successful free send
                // sets.
                if (Const.FREE_GIFT_NUMBER == 0) {
                    createToast(context ?: appCtx, "${gift.name}送完了,请再等等...", Toast.LENGTH_SHORT).show()
                    return
                }
            } else {
                // Cost is price × count × recipients: price 10, count 66 and 3 seats need 1980. A
                // balance of zero or less also blocks the send, even when the cost is 0.
                if (mDiamond < (gift?.priceQuota ?: 0.0) * mCount.toInt() * checkedList.size || mDiamond <= 0) {
                    createToast(context ?: appCtx, "钻石不足，请先充值", Toast.LENGTH_SHORT).show()
                    return
                }
            }
            sendGift(gift, mCount, mRoomVM.roomId, checkedList)
        }

    }

    /**
     * Posts one batch request for all targets; luckDrawGiftm defaults to 0, and freeGift is "1"
     * only for the free gift id.
     */
    private fun sendGift(giftBean: GiftBean, count: String, roomId: String, user: List<String>, luckDrawGiftm: Int = 0) {
        Api.get().post(
            "chat/giftReceiveLog/batch", mapOf(
                "userId" to loginUser(),
                "giftId" to giftBean.showId,
                "luckDrawGift" to luckDrawGiftm,
                "number" to count,
                "parentId" to roomId,
                "type" to "CHAT",
                "targetIds" to user,
                "freeGift" to if (giftBean.showId == Const.FREE_ID) "1" else "0"
            ).toRequestBody()
        )
            .defaultScheduler()
            .subscribe(object : RespSubscriber<JsonElement>(this) {
                // Lets the subscriber show its toast for response messages.
                override fun showToast(): Boolean = true

                // After each success the bag gifts reload. A free send records the time, zeroes
                // the free count and clears the picked position. A paid send lowers mDiamond by
                // the same cost formula as the check, and a backpack send in "all" mode resets the
                // count to 1.
                override fun onSuccess(t: JsonElement?, message: String) {
                    if (giftBean.showId == Const.FREE_ID) {
                        Const.FREE_GIFT_TIME = System.currentTimeMillis()
                        Const.FREE_GIFT_NUMBER = 0
                        giftViewModel.clearPosition()
                    }
                    giftViewModel.getBagGifts(this@AudioRoomGiftDialog)
                    if(giftBean.type != null && giftBean.type != GiftType.RUNCKSACK.name){
                        mDiamond -= (giftBean?.priceQuota ?: 0.0) * count.toInt() * user.size
                        view?.findViewById<TextView>(R.id.tvDiamondCount)?.text = mDiamond.format()
                    }else if (giftBean.type != null && giftBean.type == GiftType.RUNCKSACK.name && mSelectCount == Int.MAX_VALUE){
                        mCount = "1"
                        this@AudioRoomGiftDialog.view?.findViewById<TextView>(R.id.tvCount)?.text = "1"
                        mSelectCount = 1
                    }
                }

                override fun onError(code: Int, msg: String?) {
                    super.onError(code, msg)
                }
            })
    }

    private fun onFirstVisible() {

    }

    // dp 转 px
    private fun Int.dp(context: Context): Int = (this * context.resources.displayMetrics.density).toInt()
}
