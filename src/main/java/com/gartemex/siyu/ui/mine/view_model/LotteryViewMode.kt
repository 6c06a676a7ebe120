/*
 * Wraps the raffle endpoints for one screen. Each public method sends one request for the
 * logged-in user, applies ioScheduler and then defaultScheduler, and writes the decoded body into
 * its own SingleLiveEvent. The events are independent, so a caller observes the event that matches
 * the method it calls. A success publishes the server data, which may itself be null. A failure
 * first runs RespSubscriber's own onError and then publishes null, so observers must treat null as
 * no result. Paging is driven entirely by the caller through current and size.
 */
package com.gartemex.siyu.ui.mine.view_model

import androidx.lifecycle.ViewModel
import cn.kt.baselib.net.RequestHelper
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.ioScheduler
import com.gartemex.siyu.event.SingleLiveEvent
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.ui.im.model.ScrollGiffNotify
import com.gartemex.siyu.ui.mine.bean.LotteryGiffBean
import com.gartemex.siyu.ui.mine.bean.LotteryGiffDhJgBean
import com.gartemex.siyu.ui.mine.bean.LotteryLuckyBean
import com.gartemex.siyu.ui.mine.bean.Records
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.toRequestBody

class LotteryViewMode() : ViewModel() {

    //当前幸运榜单
   val lotteryOhLive = SingleLiveEvent<List<LotteryLuckyBean>>()
    //当前转盘的数据
    val lotteryCjLive = SingleLiveEvent<List<LotteryGiffBean>>()
    //兑换礼物
    val lotteryDh = SingleLiveEvent<LotteryGiffDhJgBean>()
    //将记录
    val lotteryJlLive = SingleLiveEvent<List<LotteryLuckyBean>>()
    //滚动条数据
    val lotteryScrollInfo = SingleLiveEvent<List<ScrollGiffNotify>>()
    /**
     * Filled only by LotteryCjGmRecord, with a Records object on success or null on failure.
     */
    val lotteryRecordLive = SingleLiveEvent<Records>()
    /**
     * Fetches one page of raffle history with the page size fixed at 10. current is sent as given,
     * so whether the first page is 0 or 1 is decided by the server.
     */
    fun loadLotteryOh(requestHelper: RequestHelper, current: Int) {

        Api.get()
                .get("chat/raffle/raffleHistory", mapOf("userId" to this.loginUser(), "current" to current, "size" to 10))
                .ioScheduler()
                .defaultScheduler()
                .subscribe(object : RespSubscriber<List<LotteryLuckyBean>>(requestHelper) {
                    override fun onSuccess(data: List<LotteryLuckyBean>?, msg: String?) {

                        lotteryOhLive.value=data

                    }

                    // Answers the base subscriber's showToast hook with true; every request in
                    // this class gives the same answer.
                    override fun showToast(): Boolean {
                        return true
                    }

                    override fun onError(code: Int, message: String?) {
                        // super.onError runs first, so the base handling of code and message
                        // finishes before observers receive null.
                        super.onError(code, message)
                        lotteryOhLive.value=null
                    }
                })
    }

    /**
     * Performs a draw by posting a body that toRequestBody builds from the map. decorateId is
     * always sent as 0, while jewel, doubleNumber and roomId come from the caller, and the
     * returned list goes to lotteryCjLive.
     */
    fun loadLotteryCj(requestHelper: RequestHelper, jewel: Int, doubleNumber: Int, roomId: String) {

        Api.get()
                .post("chat/raffle/random", mapOf("decorateId" to 0, "userId" to this.loginUser(), "jewel" to jewel,"doubleNumber" to doubleNumber,
                        "roomId" to roomId).toRequestBody())
                .ioScheduler()
                .defaultScheduler()
                .subscribe(object : RespSubscriber<List<LotteryGiffBean>>(requestHelper) {
                    override fun onSuccess(data: List<LotteryGiffBean>?, msg: String?) {

                        lotteryCjLive.value=data
                    }

                    override fun showToast(): Boolean {
                        return true
                    }
                    override fun onError(code: Int, message: String?) {
                        super.onError(code,message)

                        // A success with no body also publishes null, so observers cannot tell a
                        // failed draw from an empty response by the value alone.
                        lotteryCjLive.value=null
                    }
                })

    }

    /**
     * Loads raffle records page by page into lotteryJlLive; the request carries only current, size
     * and the user id.
     */
    fun loadLotteryCjRcord(requestHelper: RequestHelper, current: Int,size:Int, type: Int) {

        Api.get()
                .get("chat/raffle/raffleRecord", mapOf( "current" to current,"size" to size,"userId" to this.loginUser() ))
                .ioScheduler()
                .defaultScheduler()
                .subscribe(object : RespSubscriber<List<LotteryLuckyBean>>(requestHelper) {
                    override fun onSuccess(data: List<LotteryLuckyBean>?, msg: String?) {

                        lotteryJlLive.value=data
                    }

                    override fun showToast(): Boolean {
                        return true
                    }

                    override fun onError(code: Int, message: String?) {
                        super.onError(code, message)
                        lotteryJlLive.value=null
                    }
                })
    }

    /**
     * Unlike loadLotteryCjRcord, this request forwards type to the server, and it decodes a single
     * Records object rather than a list.
     */
    fun LotteryCjGmRecord(requestHelper: RequestHelper, current: Int,size:Int, type: Int) {
        Api.get()
                .get("/chat/raffle/drawRecord", mapOf( "userId" to this.loginUser() ,"current" to current,"size" to size,"type" to type))
                .ioScheduler()
                .defaultScheduler()
                .subscribe(object : RespSubscriber<Records>(requestHelper) {
                    override fun onSuccess(data: Records?, msg: String?) {

                        lotteryRecordLive.value=data

                    }

                    override fun showToast(): Boolean {
                        return true
                    }

                    override fun onError(code: Int, message: String?) {
                        super.onError(code, message)
                        lotteryRecordLive.value=null
                    }
                })
    }


    /**
     * Sends the gift exchange as a GET carrying type, giftId and the user id. The returned
     * LotteryGiffDhJgBean, or null on failure, goes to lotteryDh.
     */
    fun LotteryDh(requestHelper: RequestHelper, type: Int, giftId: String) {
        Api.get()
                .get("chat/raffle/integralBuyGift", mapOf("type" to type,"giftId" to giftId,"userId" to this.loginUser()))
                .ioScheduler()
                .defaultScheduler()
                .subscribe(object : RespSubscriber<LotteryGiffDhJgBean>(requestHelper) {
                    override fun onSuccess(data: LotteryGiffDhJgBean?, msg: String?) {

                        lotteryDh.value=data

                    }

                    override fun showToast(): Boolean {
                        return true
                    }

                    override fun onError(code: Int, message: String?) {
                        super.onError(code, message)
                        lotteryDh.value=null

                    }
                })
    }
    /**
     * The request carries no user id or paging parameters, only the endpoint path, and the
     * resulting list feeds lotteryScrollInfo.
     */
    fun getScrollBarInfo(requestHelper: RequestHelper) {
        Api.get()
                .get("chat/raffle/raffleNote")
                .ioScheduler()
                .defaultScheduler()
                .subscribe(object : RespSubscriber<List<ScrollGiffNotify>>(requestHelper) {
                    override fun onSuccess(data: List<ScrollGiffNotify>?, msg: String?) {

                        lotteryScrollInfo.value=data
                    }

                    override fun showToast(): Boolean {
                        return true
                    }

                    override fun onError(code: Int, message: String?) {
                        super.onError(code, message)
                        lotteryScrollInfo.value=null
                    }
                })
    }




}
