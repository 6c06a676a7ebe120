/*
 * Keeps the state of one chat room's screen in LiveData: room detail, collection state, running
 * gold profit total, and an eleven-slot mic seat list. updateRoomId stores the room id and clears
 * room-scoped state, and the request methods then send that id with loginUser().
 * loadDetailInfoRefresh also copies seat occupants from the response into the seat list. Most
 * other methods change shared objects in place. Some then set a LiveData to its own value to
 * notify observers, while others leave observers un-notified until a later set.
 */
package com.gartemex.siyu.ui.im.view_model

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import cn.kt.baselib.net.RequestHelper
import cn.kt.baselib.utils.defaultScheduler

import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.QueueType
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.net.StateBoolean
import com.gartemex.siyu.ui.im.model.QueueInfo
import com.gartemex.siyu.ui.im.model.RoomDetailInfo
import com.gartemex.siyu.ui.im.model.RoomMessage
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.toRequestBody
import com.google.gson.JsonObject

class RoomDetailViewModel : ViewModel() {
    /**
     * Running total that updateRoomStatistics adds to; every write to it is mirrored into
     * mRoomDetail and mRoomGoldProfitTotal.
     */
    var mGoldProfitTotal = 0f
    /**
     * Empty until updateRoomId runs; collect, cancelCollect, getMicQueueInfo and both detail loads
     * send it as roomId.
     */
    private var mRoomId = ""
    val mCollectState = MutableLiveData<StateBoolean>()
    val mRoomDetail = MutableLiveData<RoomDetailInfo?>()
    val mRoomGoldProfitTotal = MutableLiveData<Float>()

    /**
     * 麦位信息
     */
    val mQueueList = MutableLiveData<ArrayList<QueueInfo>>()
    /**
     * 主持麦位信息
     */
    val mHostQueue = MutableLiveData<QueueInfo>()

    /**
     * 大厅麦位信息
     */
    val mHallQueue = MutableLiveData<QueueInfo>()


    val lineUpStateChange = MutableLiveData<RoomMessage?>()

    val roomId: String get() {
        return mRoomId
    }

    /**
     * Read only by updateQueueInfo, where true causes a second postValue of the seat list.
     */
    private var isChangeQueue = false

    fun isChangeQueue(): Boolean {
        return isChangeQueue
    }

    fun setChangeQueue(changeQueue: Boolean) {
        isChangeQueue = changeQueue
    }

    init {
        initQueue()
    }

    /**
     * Position n holds seat index n-3: positions 0..3 hold indexes -3..0 and positions 4..10 hold
     * 1..7. For example, position 2 holds index -1, the seat updateQueueInfo also publishes as
     * mHostQueue. A new list replaces the old one, so earlier statuses and members are dropped.
     */
    private fun initQueue() {
        val queue = ArrayList<QueueInfo>().apply {
            for (i in -3..0) {
                val info = QueueInfo().apply {
                    index = i
                }
                add(info)
            }
            for (i in 1..7) {
                val info = QueueInfo().apply {
                    index = i
                }
                add(info)
            }
        }
        mQueueList.value = queue
    }

    /**
     * The id is stored before anything is cleared, so later loads use the new room.
     * mGoldProfitTotal and mRoomGoldProfitTotal are not reset here and keep their values until the
     * next successful load.
     */
    fun updateRoomId(roomId: String) {
        mRoomId = roomId
        mRoomDetail.value = null

        mHostQueue.value = null
        mHallQueue.value = null
        mCollectState.value = null
        lineUpStateChange.value = null
        initQueue()
    }

    /**
     * A null type sets both player and boss states. FEMALE_PLAYER maps to playerQueueState and
     * MALE_PLAYER to boosQueueState. Other types change nothing but still re-emit. Re-setting the
     * same object is what notifies observers of the in-place change; with no detail loaded, null
     * is re-emitted.
     */
    fun updateApplyMicState(queueType: QueueType?, state: StateBoolean) {
        if (queueType == null) {
            mRoomDetail.value?.playerQueueState = state
            mRoomDetail.value?.boosQueueState = state
            mRoomDetail.value = mRoomDetail.value
            return
        }
        when (queueType) {
            QueueType.PLAYER -> mRoomDetail.value?.playerQueueState = state
            QueueType.BOOS -> mRoomDetail.value?.boosQueueState = state
            QueueType.FEMALE_PLAYER -> mRoomDetail.value?.playerQueueState = state
            QueueType.MALE_PLAYER -> mRoomDetail.value?.boosQueueState = state
            else -> {}
        }
        mRoomDetail.value = mRoomDetail.value
    }

    /**
     * A null response is ignored, and a null goldProfitTotal becomes 0. mRoomDetail is set last,
     * so its observers already see the new collection state and total. The seat list is not
     * touched.
     */
    fun loadDetailInfo(requestHelper: RequestHelper, url: String) {
        Api.get().get(
            url, mapOf(
                "roomId" to mRoomId,
                "userId" to loginUser()
            )
        ).defaultScheduler()
            .subscribe(object : RespSubscriber<RoomDetailInfo?>(requestHelper) {
                override fun onSuccess(t: RoomDetailInfo?, msg: String?) {
                    t?.let {
                        mGoldProfitTotal = it.goldProfitTotal ?: 0f
                        mCollectState.value = it.collectionState
                        mRoomGoldProfitTotal.value = mGoldProfitTotal
                        mRoomDetail.value = it
                    }
                }
            })
    }

    /**
     * Unlike loadDetailInfo, convertQueue runs first, so the seat list is filled before
     * mRoomDetail observers fire.
     */
    fun loadDetailInfoRefresh(requestHelper: RequestHelper, url: String) {
        Api.get().get(
            url, mapOf(
                "roomId" to mRoomId,
                "userId" to loginUser()
            )
        ).defaultScheduler()
            .subscribe(object : RespSubscriber<RoomDetailInfo?>(requestHelper) {
                override fun onSuccess(t: RoomDetailInfo?, msg: String?) {
                    t?.let {
                        convertQueue(it)
                        mGoldProfitTotal = it.goldProfitTotal ?: 0f
                        mCollectState.value = it.collectionState
                        mRoomGoldProfitTotal.value = mGoldProfitTotal
                        mRoomDetail.value = it
                    }
                }
            })
    }

    /**
     * Fills positions 1..10: position 1 (index -2) gets the boss, position 2 (index -1) the host,
     * and positions 3..10 (indexes 0..7) seats one to eight. Position 0, the hall seat, is left
     * alone. status is filled only when empty, so a status set earlier by updateQueueInfo
     * survives, but queueMember is always overwritten, even with null. For example, an empty
     * status and a null oneUserVo leave position 3 IDLE with no member. The fixed positions rely
     * on the eleven entries that initQueue creates. A null boxVo changes nothing and sends no
     * notification.
     */
    internal fun convertQueue(detailInfo: RoomDetailInfo) {
        detailInfo.boxVo?.let { box ->

            mQueueList.value?.get(1)?.apply {
                if (status.isNullOrEmpty()) {
                    status = box.bossUserVo?.status?.name ?: QueueInfo.Status.IDLE.name
                }
                queueMember = box.bossUserVo
            }
            mQueueList.value?.get(2)?.apply {
                if (status.isNullOrEmpty()) {
                    status = box.hostUserVo?.status?.name ?: QueueInfo.Status.IDLE.name
                }
                queueMember = box.hostUserVo
            }

            mQueueList.value?.get(3)?.apply {
                if (status.isNullOrEmpty()) {
                    status = box.oneUserVo?.status?.name ?: QueueInfo.Status.IDLE.name
                }
                queueMember = box.oneUserVo
            }

            mQueueList.value?.get(4)?.apply {
                if (status.isNullOrEmpty()) {
                    status = box.twoUserVo?.status?.name ?: QueueInfo.Status.IDLE.name
                }
                queueMember = box.twoUserVo
            }

            mQueueList.value?.get(5)?.apply {
                if (status.isNullOrEmpty()) {
                    status = box.threeUserVo?.status?.name ?: QueueInfo.Status.IDLE.name
                }
                queueMember = box.threeUserVo
            }

            mQueueList.value?.get(6)?.apply {
                if (status.isNullOrEmpty()) {
                    status = box.fourUserVo?.status?.name ?: QueueInfo.Status.IDLE.name
                }
                queueMember = box.fourUserVo
            }

            mQueueList.value?.get(7)?.apply {
                if (status.isNullOrEmpty()) {
                    status = box.fiveUserVo?.status?.name ?: QueueInfo.Status.IDLE.name
                }
                queueMember = box.fiveUserVo
            }

            mQueueList.value?.get(8)?.apply {
                if (status.isNullOrEmpty()) {
                    status = box.sixUserVo?.status?.name ?: QueueInfo.Status.IDLE.name
                }
                queueMember = box.sixUserVo
            }

            mQueueList.value?.get(9)?.apply {
                if (status.isNullOrEmpty()) {
                    status = box.sevenUserVo?.status?.name ?: QueueInfo.Status.IDLE.name
                }
                queueMember = box.sevenUserVo
            }

            mQueueList.value?.get(10)?.apply {
                if (status.isNullOrEmpty()) {
                    status = box.eightUserVo?.status?.name ?: QueueInfo.Status.IDLE.name
                }
                queueMember = box.eightUserVo
            }

            // Setting the same list again tells observers that its slots changed in place.
            mQueueList.value = mQueueList.value
        }

    }

    /**
     * Adds to the running total, for example 10f plus 2.5f gives 12.5f in all three places.
     */
    fun updateRoomStatistics(add: Float) {
        mGoldProfitTotal += add
        mRoomDetail.value?.goldProfitTotal = mGoldProfitTotal
        mRoomGoldProfitTotal.value = mGoldProfitTotal
    }

    /**
     * Replaces the total with num instead of zeroing it.
     */
    fun clearRoomStatistics(num: Float) {
        mGoldProfitTotal = num
        mRoomDetail.value?.goldProfitTotal = mGoldProfitTotal
        mRoomGoldProfitTotal.value = mGoldProfitTotal
    }

    /**
     * Changes the slots in place without setting the LiveData, so observers see the change only
     * after some later set.
     */
    fun resetQueue() {
        mQueueList.value?.forEach {
            it.status = QueueInfo.Status.IDLE.name
            it.queueMember = null
        }
    }

    /**
     * Sets state to 1 or 0 on every slot and zeroes each seated member's goldProfit; no
     * notification is sent.
     */
    fun chantQueueState(state: Boolean) {
        mQueueList.value?.forEach {
            it.state = if (state) 1 else 0
            it.queueMember?.goldProfit = 0f
        }
    }

    /**
     * Like resetQueue, but seated members are kept.
     */
    fun resetQueueNotClearMember() {
        mQueueList.value?.forEach { it.status = QueueInfo.Status.IDLE.name }
    }

    /**
     * Index -1 is also published as mHostQueue and index -3 as mHallQueue. The matching slot is
     * then replaced by the info object itself. An index not in the list updates only those two.
     * postValue delivers on the main thread later, and posts made before delivery are merged, so
     * observers get the latest list once.
     */
    fun updateQueueInfo(info: QueueInfo) {
        if (info.index == -1) {
            mHostQueue.value = info
        }
        if (info.index == -3) {
            mHallQueue.value = info
        }
        val index = mQueueList.value?.indexOfFirst { it.index == info.index } ?: -1
        if (index != -1) {
            mQueueList.value?.set(
                index, info
            )
            mQueueList.postValue(mQueueList.value)
            if (isChangeQueue) {
                mQueueList.postValue(mQueueList.value)
            }
        }
    }

    /**
     * Sends the "FM" type with the stored room id. On success, mCollectState is set and
     * mRoomDetail is changed in place without being re-emitted, then block receives YES.
     */
    fun collect(requestHelper: RequestHelper, block: (collected: StateBoolean) -> Unit = {}) {
        Api.collect(requestHelper, "FM", mRoomId) {
            mCollectState.value = StateBoolean.YES
            mRoomDetail.value?.let {
                it.collectionState = StateBoolean.YES
            }
            block(StateBoolean.YES)
        }
    }

    /**
     * Mirror of collect: on success the state becomes NO in both places and block receives NO.
     */
    fun cancelCollect(requestHelper: RequestHelper, block: (collected: StateBoolean) -> Unit = {}) {
        Api.deleteCollect(requestHelper, "FM", mRoomId) {
            mCollectState.value = StateBoolean.NO
            mRoomDetail.value?.let {
                it.collectionState = StateBoolean.NO
            }
            block(StateBoolean.NO)
        }
    }

    /**
     * YES in any of the four queue states gives true. With no detail loaded, block is never
     * called.
     */
    fun checkApplyState(block: (isApplies: Boolean) -> Unit) {
        mRoomDetail.value?.run {
            when {
                playerQueueState == StateBoolean.YES -> block(true)
                boosQueueState == StateBoolean.YES -> block(true)
                goldQueueState == StateBoolean.YES -> block(true)
                guardQueueState == StateBoolean.YES -> block(true)
                else -> block(false)
            }
        }
    }

    fun lineUpChanged(msg: RoomMessage) {
        lineUpStateChange.value = msg
    }

    /**
     * 获取麦位信息
     */
    fun getMicQueueInfo(helper: RequestHelper, queueType: QueueType?, block: (JsonObject) -> Unit) {
        // Posts a JSON body for page 1 with page size 200; a null queueType is sent as an empty
        // type. block runs only for a non-null result.
        Api.get()
            .post(
                "chat/fmBox/queue/collection",
                mapOf(
                    "userId" to loginUser(), "type" to (queueType?.name ?: ""),
                    "roomId" to mRoomId,
                    "pageNo" to 1,
                    "pageSize" to 200
                ).toRequestBody()
            )
            .defaultScheduler()
            .subscribe(object : RespSubscriber<JsonObject>(helper) {
                override fun onSuccess(t: JsonObject?, msg: String?) {
                    t?.let(block)
                }
            })

    }

    /**
     * Uses the roomId argument, not the stored one. errorblock runs after the base error handling.
     * A null success payload calls neither callback.
     */
    fun getSwRtcToekn(
        helper: RequestHelper,
        roomId: String,
        userCode: String,
        block: (JsonObject) -> Unit,
        errorblock: () -> Unit,
    ) {
        Api.get()
            .get(
                "chat/agora/rtcToken",
                mapOf(
                    "roomId" to roomId,
                    "userCode" to userCode,
                )
            )
            .defaultScheduler()
            .subscribe(object : RespSubscriber<JsonObject>(helper) {
                override fun onSuccess(t: JsonObject?, msg: String?) {
                    t?.let { block(it) }
                }

                override fun onError(errorCode: Int, msg: String?) {
                    super.onError(errorCode, msg)
                    errorblock()
                }
            })

    }

    /**
     * successblock runs on any success, even with a null payload; errorblock runs after the base
     * error handling.
     */
    fun fmRechargeAndRenew(
        helper: RequestHelper,
        guard: String,
        renewDays: String,
        roomId: String,
        targetId: String,
        successblock: () -> Unit,
        errorblock: () -> Unit,
    ) {
        Api.get().post(
            "chat/giftReceiveLog/watch",
            mapOf("guard" to guard, "renewDays" to renewDays,
                "roomId" to roomId, "targetId" to targetId, "userId" to loginUser()).toRequestBody()
        )
            .defaultScheduler()
            .subscribe(object : RespSubscriber<JsonObject>(helper) {
                override fun onSuccess(t: JsonObject?, msg: String?) {
                    successblock()
                }

                override fun onError(errorCode: Int, msg: String?) {
                    super.onError(errorCode, msg)
                    errorblock()
                }
            })

    }
}
