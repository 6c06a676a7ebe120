/*
 * Shows a lottery hall dialog: it binds the layout's buttons and labels to a caller-supplied
 * listener, fills a marquee with recent prize notices, and shows a progress bar driven by a
 * WebSocket feed. The socket is set up and connected in onCreate, before any view exists, and each
 * incoming message is turned into heartRate, an integer from the server value times 100 that is
 * capped at 100. heartRate drives the progress bar and the xindong label. A count-up timer view
 * model re-requests the prize notices each time its elapsed time changes. playGiftAnimation and
 * stopPlayGiftAnimation are meant to be called as a pair: the first disables the controls and
 * plays an SVGA clip, and the second turns them back on.
 */
package com.gartemex.siyu.dialog

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import cn.kt.baselib.utils.invisible
import cn.kt.baselib.utils.log
import cn.kt.baselib.utils.visible
import com.gartemex.siyu.R
import com.gartemex.siyu.dialog.base.MyBaseLDialog
import com.gartemex.siyu.dialog.helper.MyViewHandlerListener
import com.gartemex.siyu.dialog.helper.MyViewHolder
import com.gartemex.siyu.ui.im.model.ScrollGiffNotify
import com.gartemex.siyu.ui.main.bean.Param
import com.gartemex.siyu.ui.main.bean.SsocktResponsebean
import com.gartemex.siyu.ui.main.bean.Ssocktbean
import com.gartemex.siyu.ui.mine.view_model.LotteryViewMode
import com.gartemex.siyu.view.ProgressVView
import com.gartemex.siyu.viewmodel.CountUpTimerViewModel
import com.gartemex.siyu.websocket.JWebSocketClient
import com.example.liv_common_renyu.listener.CustomClickListener
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.sunfusheng.marqueeview.MarqueeView
import com.xuhao.didi.socket.client.sdk.client.connection.IConnectionManager
import java.net.URI
import java.util.ArrayList
import kotlin.concurrent.thread

//抽奖大厅弹框。
class LotteryHomeDialog : MyBaseLDialog<LotteryHomeDialog>() {
    /**
     * Callbacks the host gets for each control; onClickYgz receives the heartRate value current at
     * the moment of the click.
     */
    interface LotteryHomeDialogClickInterface {
        fun onClickBack(dialog: MyBaseLDialog<*>)
        fun onClickOneBt(dialog: LotteryHomeDialog)
        fun onClickTenBt(dialog: LotteryHomeDialog)
        fun onClick51Bt(dialog: LotteryHomeDialog)
        fun onClickMore(clickView: View)
        fun onClickOh()
        fun onClickYgz(heartRate: Int)
        fun onClickYg()
    }

    companion object {
        /**
         * Builds the dialog with the given fragment manager and a background drawable; the
         * listener must still be set through setOnclickLitener.
         */
        fun init(fragmentManager: FragmentManager): LotteryHomeDialog {
            val dialog = LotteryHomeDialog()
            dialog.fragmentManager = fragmentManager
            dialog.backgroundDrawableRes = R.drawable.all_shape_guoguo_dialog_tm_bg
            return dialog
        }
    }


    /**
     * Stays null until setOnclickLitener is called; every click handler uses a safe call, so
     * clicks before then do nothing.
     */
    var listener: LotteryHomeDialogClickInterface? = null
    var mSVGAImageView: SVGAImageView? = null
    var mImageView: ImageView? = null
    var gonggao: MarqueeView<String>? = null
    var progress: ProgressVView? = null
    var xindong: AppCompatTextView? = null
    var yueguangzhi: AppCompatTextView? = null
    var ouhuang: AppCompatTextView? = null
    var suipian: AppCompatTextView? = null
    var bt_01: AppCompatButton? = null
    var bt_10: AppCompatButton? = null
    var bt_51: AppCompatButton? = null
    private var mSocketManager: IConnectionManager? = null
    /**
     * Scoped to the host activity and created lazily on first use inside convertView; the
     * activity!! throws if the dialog is not attached by then.
     */
    private val lotteryViewModeViewModel by lazy {
        ViewModelProvider(activity!!).get(LotteryViewMode::class.java)
    }
    /**
     * Scoped to this dialog, so the timer belongs to the dialog rather than being shared with the
     * activity.
     */
    protected val ountUpViewModel : CountUpTimerViewModel by lazy {
        ViewModelProvider(this).get(CountUpTimerViewModel::class.java)
    }
    /**
     * Backing list handed to the marquee; refreshScrollInfo replaces its contents in place instead
     * of swapping the reference.
     */
    var messages: MutableList<String> = ArrayList()
    var parser : SVGAParser? = null

    protected override fun layoutRes(): Int {
        return R.layout.dialog_lottery_home
    }

    override fun layoutView(): View? {
        return null
    }

    /**
     * The socket listener is installed before connect so that onOpen, which sends the subscribe
     * message, cannot fire without a handler.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sockInit()
        openClient()

    }

    /**
     * Runs when the layout is inflated; all view fields are null until this returns, so socket
     * callbacks and the animation methods reach views only through safe calls.
     */
    override fun viewHandler(): MyViewHandlerListener? {
        return object : MyViewHandlerListener() {
            override fun convertView(holder: MyViewHolder, dialog: MyBaseLDialog<*>) {
                svgaInit()
                mSVGAImageView = holder.getView<SVGAImageView>(R.id.baohe_dh)
                mImageView = holder.getView<ImageView>(R.id.baohe) as ImageView?
                gonggao = holder.getView<MarqueeView<String>>(R.id.gonggao)
                progress = holder.getView<ProgressVView>(R.id.Progress)
                // the socket may have answered before the view was made
                progress?.setProgress(heartRate)
                xindong = holder.getView<AppCompatTextView>(R.id.xindong)
                holder.getView<AppCompatImageView>(R.id.back)
                    .setOnClickListener { listener?.onClickBack(dialog) }
                holder.getView<AppCompatImageView>(R.id.more)
                    .setOnClickListener { v ->
                        if (v != null) {
                            listener?.onClickMore(v)
                        }
                    }

                yueguangzhi = holder.getView<AppCompatTextView>(R.id.yueguangzhi)
                suipian = holder.getView<AppCompatTextView>(R.id.ouhuang)
                ouhuang = holder.getView<AppCompatTextView>(R.id.suipian)
                yueguangzhi?.setOnClickListener {
                    listener?.onClickYgz(heartRate)
                }

                // These use CustomClickListener's onSingleClick, whereas yueguangzhi uses a plain
                // listener.
                suipian?.setOnClickListener(object : CustomClickListener() {
                    override fun onSingleClick() {
                        listener?.onClickOh()
                    }
                })
                ouhuang?.setOnClickListener(object : CustomClickListener() {
                    override fun onSingleClick() {
                        listener?.onClickYg()
                    }
                })

                bt_01 = holder.getView<AppCompatButton>(R.id.bt_one)
                bt_10 = holder.getView<AppCompatButton>(R.id.bt_ten)
                bt_51 = holder.getView<AppCompatButton>(R.id.bt_52)


                bt_01?.setOnClickListener(object : CustomClickListener() {
                    override fun onSingleClick() {
                        listener?.onClickOneBt(this@LotteryHomeDialog)
                    }
                })


                bt_10?.setOnClickListener(object : CustomClickListener() {
                    override fun onSingleClick() {
                        listener?.onClickTenBt(this@LotteryHomeDialog)
                    }
                })

                bt_51?.setOnClickListener(object : CustomClickListener() {
                    override fun onSingleClick() {
                        listener?.onClick51Bt(this@LotteryHomeDialog)
                    }
                })

                // Requests the notices once right away; the timer observer below repeats the
                // request on every tick.
                lotteryViewModeViewModel.getScrollBarInfo(this@LotteryHomeDialog)
                lotteryViewModeViewModel.lotteryScrollInfo.observe(viewLifecycleOwner,object :
                    Observer<List<ScrollGiffNotify>>{
                    override fun onChanged(data: List<ScrollGiffNotify>?) {
                        // This local list shadows the field; refreshScrollInfo copies it into the
                        // field. A null or empty result does nothing, so the marquee keeps its
                        // previous notices.
                        val messages: MutableList<String> = ArrayList()
                        if (data != null && data.isNotEmpty()) {
                            var string: String = resources.getString(R.string.cjlb)
                            for (notify in data) {
                                // Each notice fills the cjlb format string with the sender's
                                // nickname and the gift name, in that order.
                                val format = String.format(string, notify.nickName, notify.giftName)
                                messages.add(format)
                            }
                            refreshScrollInfo(messages)
                        }
                    }

                })

                // 5*10000 evaluates to 50000. The field is set before startTimer so that the timer
                // uses it.
                ountUpViewModel.MSG_COUNT_DOWN = 5*10000.toLong()
                ountUpViewModel.startTimer()
                ountUpViewModel.mElapsedTime.observe(viewLifecycleOwner,object :
                    Observer<Long>{
                    // Every change of mElapsedTime triggers a fresh fetch of the scroll notices.
                    override fun onChanged(t: Long?) {
                        lotteryViewModeViewModel.getScrollBarInfo(this@LotteryHomeDialog)
                    }
                })

            }
        }
    }

    /**
     * Null input is ignored. Otherwise the list is replaced and the marquee restarts from its
     * first entry.
     */
    fun refreshScrollInfo(messages: List<String>?) {
        messages?.let {
            this.messages.clear()
            this.messages.addAll(it)
            gonggao?.startWithList(this.messages)

        }
    }


    /**
     * Returns this so that it can be chained after init.
     */
    fun setOnclickLitener(listener: LotteryHomeDialogClickInterface): LotteryHomeDialog {
        this.listener = listener
        return this
    }

    /**
     * The shared parser is initialised only while a context exists, but parser is assigned either
     * way.
     */
    fun svgaInit() { // 创建实例
        context?.let {
            SVGAParser.shareParser().init(it)
        }
        parser = SVGAParser.shareParser()
    }

    // "siyu.ws" points the lottery socket at another server (the local stand-in)
    private var mJWebSocketClient: JWebSocketClient? = JWebSocketClient(URI.create(System.getProperty("siyu.ws", "ws://203.0.113.10:10100")))

    /**
     * Registers the callbacks: the open handler subscribes, messages update heartRate, and two
     * close codes trigger a reconnect.
     */
    fun sockInit() {
        mJWebSocketClient?.setonclicklisner(object : JWebSocketClient.sockInterface {
            override fun onOpen() {
                // The subscribe request is sent as soon as the socket opens, as a Ssocktbean
                // serialised to JSON by Gson with an empty Param.
                val ssocktbean = Ssocktbean("MOON_LIGHE", Param())
                val s = Gson().toJson(ssocktbean)
                log("dialogsocket send message = $s")
                sendMsgToServer(s)
            }

            override fun onMessage(message: String) {
                val result: SsocktResponsebean = Gson().fromJson<SsocktResponsebean>(
                    message,
                    object : TypeToken<SsocktResponsebean>() {}.type
                )

                // Scales the response by 100 and truncates it. For example, 0.734 gives 73, and
                // 1.25 gives 125, which is then capped to 100. Values of 100 or less pass through
                // unchanged.
                val toInt = (result.response * 100).toInt()
                heartRate = if (toInt <= 100) toInt else 100
                log("dialogsocket setProgress $heartRate")
                // The callback arrives off the UI thread, so the view update is posted to the
                // progress view. If the view is not built yet, nothing is posted, and convertView
                // applies the stored heartRate later.
                progress?.post {
                    progress?.setProgress(heartRate)

                    // xindong is shown only when the bar is full (100) and is hidden for any lower
                    // value.
                    if (heartRate >= 100) {
                        xindong?.visible()
                    } else {
                        xindong?.invisible()
                    }
                }
            }

            override fun onClose(code: Int, reason: String, remote: Boolean) {
                log("dialogsocket onClose")
                // Only codes 1014 and 1006 reconnect; any other close code leaves the socket
                // closed.
                if (code == 1014 || code == 1006) {
                    //网络不好 或者 射频关闭 触发重连
                    log("dialogsocket 网络不好 或者 射频关闭")
                    // The reconnect runs on a new thread rather than inside the close callback
                    // itself.
                    thread {
                        log("dialogsocket reconnect")
                        mJWebSocketClient?.reconnect()
                    }
                }

            }

            override fun onError(ex: Exception) {
                log("dialogsocket error")
            }


        })
    }

    /**
     * Only InterruptedException is caught here; any other exception from connect propagates to
     * onCreate.
     */
    fun openClient() {
        try {
            mJWebSocketClient?.connect()
            log("dialogsocket connect start")
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
    }

    /**
     * Messages are dropped silently when the client is null or not yet open.
     */
    internal fun sendMsgToServer(msg: String) {
        if (mJWebSocketClient != null && mJWebSocketClient!!.isOpen()) {
            mJWebSocketClient!!.send(msg)
        }
    }

    /**
     * 断开连接
     */
    private fun closeConnect() {
        // Both close and listener removal happen in one try block, so an exception from close
        // skips removeLisner.
        try {
            if (null != mJWebSocketClient) {
                mJWebSocketClient!!.close()
                mJWebSocketClient!!.removeLisner()
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        } finally {
            // Nulling the client makes sendMsgToServer, openClient and the reconnect thread no-ops
            // after destruction.
            mJWebSocketClient = null
        }
    }

    /**
     * The socket is torn down before super.onDestroy.
     */
    override fun onDestroy() {
        mSocketManager?.disconnect()
        closeConnect()
        log("dialogsocket disconnect")
        super.onDestroy()
    }

    /**
     * Written on the socket thread and read by the UI and click handlers; it holds the latest
     * capped value from 0 to 100, or its initial 0.
     */
    var heartRate: Int = 0


    /**
     * Disables all six controls before decoding. The clip's finish callback only shows the static
     * image again, so the controls stay disabled until stopPlayGiftAnimation runs.
     */
    fun playGiftAnimation() {
        bt_01?.isEnabled = false
        bt_10?.isEnabled = false
        bt_51?.isEnabled = false
        yueguangzhi?.isEnabled = false
        suipian?.isEnabled = false
        ouhuang?.isEnabled = false
        // Decoding from assets is asynchronous; the clip is shown and started only in onComplete,
        // with the static image hidden while it plays.
        parser?.decodeFromAssets("kaijiang.svga", object : SVGAParser.ParseCompletion {
            override fun onComplete(videoItem: SVGAVideoEntity) {
                val drawable = SVGADrawable(videoItem)
                mSVGAImageView?.visible()
                mImageView?.invisible()
                mSVGAImageView?.setImageDrawable(drawable)
                mSVGAImageView?.startAnimation()

                mSVGAImageView?.setCallback(object : SVGACallback {
                    override fun onFinished() {
                        mImageView?.visible()
                        log("抽奖动画播放完毕")
                    }

                    override fun onPause() {
                        log("抽奖动画播放暂停")
                    }

                    override fun onRepeat() {
                        log("抽奖动画播放重播")
                    }

                    override fun onStep(frame: Int, percentage: Double) {
                        log("抽奖动画播放跳过")
                    }
                })
            }

            // On a decode failure the static image is restored, but the controls stay disabled.
            override fun onError() {
                mImageView?.visible()
                log("抽奖动画播放失败")
            }
        })
    }

    /**
     * Re-enables the controls that playGiftAnimation disabled and stops the clip, but leaves both
     * image views in whatever visibility they have.
     */
    fun stopPlayGiftAnimation() {
        bt_01?.isEnabled = true
        bt_10?.isEnabled = true
        bt_51?.isEnabled = true
        yueguangzhi?.isEnabled = true
        suipian?.isEnabled = true
        ouhuang?.isEnabled = true
        mSVGAImageView?.stopAnimation()
    }
}
