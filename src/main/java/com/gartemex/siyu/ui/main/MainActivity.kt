/*
 * Runs the main screen: a bottom menu that switches fragments, routing of launch and new intents
 * to a chat room, a user page or a dynamic's detail, and the app-wide reactions to IM events.
 * onCreate sets things up in order: it subscribes `observer` to custom notifications, requests
 * permissions, registers the connectivity receiver, picks the first tab from the intent extras,
 * logs into IM and registers three more IM observers through observerNIM. Custom notifications
 * drive the order pop-up (showGlobalBulletBox) and the dispatch counter. Incoming messages send a
 * local broadcast that reloads the unread count in MsgCountViewModel, and the bottom menu shows
 * that count plus the stored dispatch count. Kicks, bans, frozen accounts and expired sessions
 * close all activities and open LoginActivity, and onDestroy removes the observers and the
 * receiver added in onCreate.
 */
package com.gartemex.siyu.ui.main

import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.os.Vibrator
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import cn.kt.baselib.activity.BaseActivity
import cn.kt.baselib.utils.PermissionUtils
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.log

import com.gartemex.siyu.LApplication
import com.gartemex.siyu.R
import com.gartemex.siyu.bean.UserBean
import com.gartemex.siyu.broad.NetWorkStateReceiver
import com.gartemex.siyu.dialog.YongDialog
import com.gartemex.siyu.dialog.base.MyBaseLDialog
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.StateBoolean
import com.gartemex.siyu.service.VoicePromptService
import com.gartemex.siyu.ui.im.DemoCache
import com.gartemex.siyu.ui.im.audio.AudioRoomActivity
import com.gartemex.siyu.ui.main.bean.GlobalNoticeBean
import com.gartemex.siyu.ui.main.dialog.DynamicPublishedDialog
import com.gartemex.siyu.ui.main.viewmodel.MsgCountViewModel
import com.gartemex.siyu.ui.mine.RobDispatchCenterActivity
import com.gartemex.siyu.ui.mine.YangHomeCloseActivity
import com.gartemex.siyu.ui.mine.YangHomeOpenActivity
import com.gartemex.siyu.util.Const
import com.gartemex.siyu.util.NAV_KEFU
import com.gartemex.siyu.util.NAV_ORDER_LOGIC
import com.gartemex.siyu.util.ShareType
import com.gartemex.siyu.util.WindowPermissionCheck
import com.gartemex.siyu.util.enterRoom
import com.gartemex.siyu.util.fillIntentArguments
import com.gartemex.siyu.util.getDispatchNum
import com.gartemex.siyu.util.getLoginUserInfo
import com.gartemex.siyu.util.getPhone
import com.gartemex.siyu.util.getScDMode
import com.gartemex.siyu.util.getUserIMInfo
import com.gartemex.siyu.util.getYangMode
import com.gartemex.siyu.util.getYangTc
import com.gartemex.siyu.util.getYdMode
import com.gartemex.siyu.util.logoutUser
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.obBroadcast
import com.gartemex.siyu.net.response
import com.gartemex.siyu.util.saveDispatchNum
import com.gartemex.siyu.util.saveScdMode
import com.gartemex.siyu.util.sendLocalBroadcast
import com.gartemex.siyu.util.startActivity
import com.gartemex.siyu.util.SoundUtil
import com.gartemex.siyu.util.toRequestBody
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.jeremyliao.liveeventbus.LiveEventBus
import com.meiqia.core.MQManager
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.StatusCode
import com.netease.nimlib.sdk.auth.AuthService
import com.netease.nimlib.sdk.auth.AuthServiceObserver
import com.netease.nimlib.sdk.auth.LoginInfo
import com.netease.nimlib.sdk.msg.MsgServiceObserve
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.model.CustomNotification
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.qw.curtain.lib.Curtain
import com.qw.curtain.lib.shape.RoundShape
import com.tencent.bugly.crashreport.CrashReport

import kotlinx.android.synthetic.main.activity_main.*

import org.json.JSONObject

import kotlin.system.exitProcess

class MainActivity : BaseActivity() {
    /**
     * Scoped to this activity. loadData refreshes mUnReadCount, which onCreate observes to update
     * the bottom menu badge.
     */
    private val mMsgCountVM: MsgCountViewModel by lazy {
        ViewModelProvider(this).get(MsgCountViewModel::class.java)
    }
    /**
     * Time of the last back press that showed the exit hint. exit compares the current time
     * against it with a 2000 ms window, and the initial zero makes the first press always show the
     * hint.
     */
    private var clickTime: Long = 0

    /**
     * Lazy, so the registerReceiver call in onCreate and the unregisterReceiver call in onDestroy
     * get the same instance.
     */
    private val mNetWorkStateReceiver by lazy {
        NetWorkStateReceiver()
    }
    /**
     * Builder, dialog and views of the latest order pop-up. showGlobalBulletBox replaces them all
     * on each call, so only the newest box can be reached through these fields.
     */
    var gloableBuilder: AlertDialog.Builder? = null
    var globleDialog: AlertDialog? = null
    var view: View? = null
    var textViewTitle: TextView? = null
    var textViewleContent: TextView? = null
    var left_bt: TextView? = null
    var right_bt: TextView? = null
    var title: String? = null
    var spanTitle: SpannableString? = null
    var content: String? = null
    var span: SpannableString? = null
    /**
     * Order shown in the latest pop-up, read by the accept button for logging.
     */
    var bean: GlobalNoticeBean? = null
    /**
     * showId of the last NEW_ROB_ORDER that newOrderNotice handled, so a repeat of the same id is
     * dropped. The observer clears it for any COMPREHENSIVE notification whose tag is not one of
     * its three handled tags, which lets the same order show again afterwards.
     */
    var tempOrderid = ""
    /**
     * Added in onCreate through initGlobleDiaglog and removed in onDestroy. Only notifications
     * whose sessionId equals ShowDialogType.COMPREHENSIVE are parsed as GlobalNoticeBean, and
     * every notification then also goes to newOrderNotice. Any exception, including bad JSON, is
     * swallowed without logging and also skips newOrderNotice.
     */
    private val observer: com.netease.nimlib.sdk.Observer<CustomNotification> by lazy {
        com.netease.nimlib.sdk.Observer<CustomNotification> { message ->
            try {
                if (ShowDialogType.COMPREHENSIVE == message.sessionId) {
                    val temp = message.content
                    val gson = GsonBuilder().serializeSpecialFloatingPointValues().create()
                    val bean = gson.fromJson(temp, GlobalNoticeBean::class.java)
                    if (bean != null) {
                        if (ShowDialogType.ORDERTAG == bean.tag) {//抢单
                            // With more than one activity in the application's list the box is
                            // shown now. Otherwise the order id is only stored in the
                            // application's global map.
                            if (LApplication.getApp().activityList.size > 1) {
                                showGlobalBulletBox(bean)
                            } else {
                                (applicationContext as LApplication).addGlobalMap(
                                    bean.orderId,
                                    bean.orderId
                                )
                            }

                        } else if (bean.tag == ShowDialogType.CHANGELEVEL) {//签约大厅推送
                            // Signing-hall pushes and finished tasks both post NAV_ORDER_LOGIC
                            // only for users whose gameApplyState is YES. With no logged-in user
                            // info nothing is posted.
                            val flag: Boolean = getLoginUserInfo(this) == null
                            if (!flag && getLoginUserInfo(this)!!.gameApplyState == StateBoolean.YES) {
                                LiveEventBus.get<String>(NAV_ORDER_LOGIC).post("")
                            }
                        } else if (bean.tag == "TASK_DONE") {//任务完成
                            log("任务完成  通知更新红点。。")
                            val flag: Boolean = getLoginUserInfo(this) == null
                            if (!flag && getLoginUserInfo(this)!!.gameApplyState == StateBoolean.YES) {
                                LiveEventBus.get<String>(NAV_ORDER_LOGIC).post("")
                            }
                        } else {
                            tempOrderid = ""
                        }

                    }

                }
                // Runs for notifications of every session id, so the code-based handling in
                // newOrderNotice does not depend on the tag handling above.
                newOrderNotice(message)
            } catch (e: Exception) {
            }

        }
    }

    /** Custom notifications whose JSON content carries a code: a new order to grab, or a dispatched order. */
    private fun newOrderNotice(it: CustomNotification) {
            try {

                // The content must be a JSON object. Anything else throws and ends in the catch at
                // the bottom, which logs it.
                var jo = JSONObject(it.content)
                var code: String = jo.optString("code")

                if (code == "NEW_ROB_ORDER") {

                    var jsonBody = jo.optString("jsonBody")

                    // 创建Gson实例
                    val gson = Gson()
                    // jsonBody is read as text and parsed a second time into GlobalNoticeBean, so
                    // the order is a JSON document nested inside the notification's JSON.
                    val type = object : TypeToken<GlobalNoticeBean>() {}.type
                    var postList: GlobalNoticeBean =
                        gson.fromJson(jsonBody, type)

                    log(this,
                        " 收到订单前前 id = " + postList.showId + "  showid=" + postList.showId
                    )

                    // 同一订单只处理一次
                    if (tempOrderid == postList.showId) {
                        return
                    }

                    // Recorded before the box is shown, so an order whose box fails to open still
                    // counts as handled and a repeat of it is ignored.
                    tempOrderid = postList.showId ?: ""

                    log(this, " 收到订单前 id = " + postList.showId + "  showid=" + postList.showId)


                    if (postList != null) {

                        // Without overlay permission no box is drawn, and a short toast only tells
                        // the user that a new order arrived.
                        if (WindowPermissionCheck.checkPermissionNotGuide(this)) {
                            showGlobalBulletBox(postList)
                        } else {

                            var msg = "你有一个新订单请立即接单"
                            Toast.makeText(applicationContext, msg, Toast.LENGTH_SHORT).show()

                        }
                    }

                } else if (code == "TAKE_ORDER_INFORM") {

                    var msg = "收到派单消息"
                    Toast.makeText(applicationContext, msg, Toast.LENGTH_SHORT).show()

                    var userinfo: UserBean? = getLoginUserInfo(this)
                    // Only users with gameApplyState YES get the vibration, the sound and the
                    // counter increment. Everyone else sees just the toast.
                    if (userinfo != null && userinfo?.gameApplyState == StateBoolean.YES) {
                        val vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator
                        vibrator.vibrate(200)
                        SoundUtil.sendSound(this)

                        var num = getDispatchNum(this)
                        log(this, "renyu 收到派单消息")
                        // The stored count is text: "4" becomes "5". A value that is not a number
                        // makes toInt throw, and the catch logs it before anything is saved.
                        num = ""+(num.toInt() + 1)

                        saveDispatchNum(num)
                        /**在接单页面刷新接单数量*/

                        LiveEventBus.get<String>("qdcg").broadcast("fresh", true, true)

                        // The reload fires mUnReadCount, and its observer in onCreate adds the new
                        // dispatch number to the badge.
                        mMsgCountVM.loadData(this)
                    }


                }


            } catch (ex: java.lang.Exception) {
                log(this,  "Exception = "+ex)
            }
    }

    /**
     * IM message-observer service used to add and remove `observer`. It is lazy, so onDestroy
     * reuses the same handle that initGlobleDiaglog used.
     */
    private val systemMessageObserver: MsgServiceObserve by lazy {
        NIMClient.getService(MsgServiceObserve::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before any step below that reaches bottomMenu or container through the
        // synthetic view accessors.
        setContentView(R.layout.activity_main)
        // Schedules the first guide 2 seconds later, unless the guide-mode flag is already set.
        showGuideView2()  //引导图
        initGlobleDiaglog()
        WindowPermissionCheck.checkPermission(this)
        VoicePromptService.startPrintService(this)

        // Location starts only in the granted callback. A denial runs the empty callback and does
        // nothing here.
        PermissionUtils.requestPemission(
            this,
            false,
            { LApplication.app.startLocation() },
            {},
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
        )

        val filter = IntentFilter()
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)

        // Paired with the unregisterReceiver call in onDestroy.
        this.registerReceiver(mNetWorkStateReceiver, filter)
        // Tags crash reports with the stored phone number.
        CrashReport.setUserId(getPhone(this))

        bottomMenu.setFragmentManager(supportFragmentManager)
        bottomMenu.setContainerView(container)
        // Extras choose the first screen. An empty type shows home, and message pushes open the
        // message tab. Shared links open home and then the shared chat room, user or dynamic. A
        // missing type falls through the elvis to home, while an unrecognised non-empty type shows
        // no tab here.
        intent.getStringExtra("type")?.also { type ->
            val value = intent.getStringExtra("data")
            if (type.isNullOrEmpty()) {
                bottomMenu.showHomePage()
            } else if (type == "pushEventShowMessage") {
                bottomMenu.showMessage()
            } else if (type == "pushEventShowOrder") {
                bottomMenu.showMessage()
                // The dispatch center opens at index 1 only for users whose gameApplyState is YES.
                if (getLoginUserInfo(this)?.gameApplyState == StateBoolean.YES) {
                    val dispatchIntent = Intent(this, RobDispatchCenterActivity::class.java)
                    fillIntentArguments(dispatchIntent, arrayOf<Pair<String, Any?>>("current" to 1))
                    startActivity(dispatchIntent)
                }
            } else if (type == ShareType.CHAT_ROOM.value) {
                bottomMenu.showHomePage()
                enterRoom(this, value)
            } else if (type == ShareType.USER_INFO.value) {
                bottomMenu.showHomePage()
                val userIntent = Intent(this, UserInfoActivity::class.java)
                fillIntentArguments(userIntent, arrayOf<Pair<String, Any?>>("id" to value))
                startActivity(userIntent)
            } else if (type == ShareType.VIDEO_DYNAMIC.value || type == ShareType.ORDINGRY_DYNAMIC.value) {
                bottomMenu.showHomePage()
                dynamicInfo(value)
            }
        } ?: bottomMenu.showHomePage()
        bottomMenu.setBottomViewClickListener { }

        bottomMenu.let {
            // An elevation of 1 dp is converted to pixels and cut to whole pixels: a density of
            // 2.75 gives 2.0.
            ViewCompat.setElevation(it, (1 * resources.displayMetrics.density).toInt().toFloat())
        }

        LiveEventBus.get("CHANGE_START_TOP_VISIBLE", Boolean::class.java)
            .observe(this, Observer { flag ->
                bottomMenu.changeStartTopVisible(flag)
            })
        // messageObserve fires this broadcast for every incoming batch, so each batch reloads the
        // unread count.
        obBroadcast("com.gartemex.siyu.action.ROOM_RECEIVE_MESSAGE") { _, intent ->
            if (intent?.action == "com.gartemex.siyu.action.ROOM_RECEIVE_MESSAGE") {
                mMsgCountVM.loadData(this@MainActivity)
            }
        }
        // IM login, the profile fetch, the location upload and the IM observers start only after
        // the screen is set up. observerNIM(true) here pairs with observerNIM(false) in onDestroy.
        loginIM()
        Api.getUserInfoData()
        uploadLocation()
        observerNIM(true)

        mMsgCountVM.mUnReadCount.observe(this, androidx.lifecycle.Observer {
            // The badge total is the unread messages plus the stored dispatch count, and the
            // dispatch count is added only for gameApplyState YES: 3 unread and "2" dispatches
            // show 5.
            val count = if (getLoginUserInfo(this)?.gameApplyState == StateBoolean.YES) {
                var num = getDispatchNum(this).toInt()
                num
            } else {
                0
            }
            bottomMenu.showMessageCount(it + count)
        })
        showScDialog()
        yangLogic()
        // On a logout broadcast, the intent's int extra "type" is passed to the login screen, with
        // 0 when the extra is absent.
        obBroadcast("com.gartemex.siyu.action.LOGIN_OUT") { _, intent ->
            logoutUser(this)
            closeAll()
            val loginIntent = Intent(this, LoginActivity::class.java)
            fillIntentArguments(loginIntent, arrayOf<Pair<String, Any?>>("type" to intent?.getIntExtra("type", 0)))
            startActivity(loginIntent)
        }

    }

    override fun onResume() {
        super.onResume()
        // Reloading on each resume keeps the badge current after the user comes back from other
        // screens.
        mMsgCountVM.loadData(this@MainActivity)
    }

    /**
     * Only shared-link types are routed here. Message push types that arrive while the activity
     * exists do nothing, and missing extras become empty text that matches no branch.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val type = intent?.getStringExtra("type") ?: ""
        val value = intent?.getStringExtra("data") ?: ""
        if (type == ShareType.CHAT_ROOM.value) {
            enterRoom(this, value)
        } else if (type == ShareType.USER_INFO.value) {
            val userIntent = Intent(this, UserInfoActivity::class.java)
            fillIntentArguments(userIntent, arrayOf<Pair<String, Any?>>("id" to value))
            startActivity(userIntent)
        } else if (type == ShareType.VIDEO_DYNAMIC.value || type == ShareType.ORDINGRY_DYNAMIC.value) {
            dynamicInfo(value)
        }
    }

    /**
     * When getYangMode is on, the open screen starts. Otherwise the dialog appears only when both
     * getYangTc and getYdMode are true.
     */
    fun yangLogic() {
        var mode = getYangMode(this)

        if (mode) {
            val openIntent = Intent(this, YangHomeOpenActivity::class.java)
            fillIntentArguments(openIntent, arrayOf<Pair<String, Any?>>())
            startActivity(openIntent)
        } else if (getYangTc(this) && getYdMode(this)) {
            YongDialog.init(supportFragmentManager)
                .setAnimStyle(R.style.LDialogScaleAnimation)
                .setCancelableOutside(false)
                .setWidthScale(0.78f)
                .setHeightScale(0.523f)
                .setCancelableOutside(true)
                .setGravity(Gravity.CENTER)
                .setOnclickLitener(object : YongDialog.YongDialogClickInterface {
                    override fun onClickBack(dialog: MyBaseLDialog<*>) {
                        dialog.dismissAllowingStateLoss()
                    }

                    override fun onClickSetting(dialog: MyBaseLDialog<*>) {
                        dialog.dismissAllowingStateLoss()
                        val closeIntent = Intent(this@MainActivity, YangHomeCloseActivity::class.java)
                        closeIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        fillIntentArguments(closeIntent, arrayOf<Pair<String, Any?>>())
                        this@MainActivity.startActivity(closeIntent)
                    }

                }).show()
        }
    }

    /**
     * Without cached IM info, the info is fetched first and loginIM runs again from the fetch
     * callback. With cached info, the info is refreshed while the login runs on the cached copy.
     */
    private fun loginIM() {
        val userIMInfo = getUserIMInfo(this)
        if (userIMInfo == null) {
            Api.getUserIMInfoFromServer {
                loginIM()
            }
        } else {
            Api.getUserIMInfoFromServer()
            Log.e("zzz","zzz  loginIM-  开始登录")
            NimUIKit.login(userIMInfo, object : RequestCallback<LoginInfo> {
                override fun onSuccess(p0: LoginInfo?) {
                    log("---loginIM-onSuccess-->" + p0)
                    Log.e("zzz","---loginIM-onSuccess-->")
                    DemoCache.setAccount(p0?.account)
                    LApplication.getApp().initNimUserCache()
                    // Success resets the retry budget that onFailed and onException use.
                    loginIMCount = 0
                }

                override fun onFailed(code: Int) {
                    log("---loginIM-onFailed-->" + code)
                    Log.e("zzz","---loginIM-onFailed-->" + code)
                    // Code 302 ends the session: the local user is logged out, all activities
                    // close and login opens. Every other code calls loginIM again, up to three
                    // times, which refetches the IM info before retrying.
                    if (code == 302) {
                        Toast.makeText(applicationContext, "登录已过期", Toast.LENGTH_SHORT).show()
                        logoutUser(this@MainActivity)
                        closeAll()
                        val loginIntent = Intent(this@MainActivity, LoginActivity::class.java)
                        fillIntentArguments(loginIntent, arrayOf<Pair<String, Any?>>())
                        this@MainActivity.startActivity(loginIntent)
                    } else if (loginIMCount < 3) {
                        loginIMCount++
                        loginIM()
                    }
                }

                // Exceptions share the three-retry budget with failures, but they never end the
                // session.
                override fun onException(exception: Throwable?) {
                    log("----onException-->" + exception)
                    Log.e("zzz","----onException-->" + exception)
                    exception?.printStackTrace()
                    if (loginIMCount < 3) {
                        loginIMCount++
                        loginIM()
                    }
                }
            })
        }
    }

    /**
     * Number of IM login retries so far. It resets to 0 on success and whenever the online status
     * reports LOGINED.
     */
    private var loginIMCount: Int = 0

    /**
     * true adds and false removes the same three lazy observers, so the calls in onCreate and
     * onDestroy refer to identical instances.
     */
    private fun observerNIM(register: Boolean) {
        NIMClient.getService(AuthServiceObserver::class.java).observeOnlineStatus(
            loginStatusObserver, register
        )
        NIMClient.getService(MsgServiceObserve::class.java)
            .observeCustomNotification(customNotification, register)
        NIMClient.getService(MsgServiceObserve::class.java)
            .observeReceiveMessage(messageObserve, register)
    }

    /**
     * Custom messages whose JSON int "type" is 1 forward their "data" object to NAV_KEFU to update
     * the service badge. A message without those keys throws, and only that message is skipped.
     */
    private val messageObserve: com.netease.nimlib.sdk.Observer<List<IMMessage>> by lazy {
        com.netease.nimlib.sdk.Observer<List<IMMessage>> { t ->
            if (t != null && t.isNotEmpty()) {
                t.forEach {
                    if (it.msgType == MsgTypeEnum.custom) {
                        try {
                            val json = JSONObject(it.content)

                            val type = json.getInt("type")
                            if (type == 1) {
                                val data = json.getJSONObject("data").toString()
                                //更新客服角标
                                LiveEventBus.get<String>(NAV_KEFU).post(data)
                            }
                        } catch (e: Exception) {
                        }

                    }

                }
                // Only the first message of the batch is checked for the voice prompt. Attachment
                // type 31 from an account other than the logged-in user sends a VoicePrompt
                // broadcast.
                var attach = t.get(0).attachStr
                if (!attach.isNullOrEmpty()) {
                    try {
                        if (JSONObject(attach).optInt("type") == 31 && t.get(0).fromAccount != loginUser(this)) {
                            sendBroadcast(Intent("VoicePrompt"))
                        }
                    } catch (e: Exception) {
                    }
                }
            }
            // Runs for every batch; the receiver registered in onCreate reloads the message count.
            sendLocalBroadcast(this, "com.gartemex.siyu.action.ROOM_RECEIVE_MESSAGE")
        }
    }

    /**
     * Kick-outs open login with type 1 and a forbidden status opens it with type 2. Both log out
     * of IM first, but only kicks also clear the local user through logoutUser.
     */
    private val loginStatusObserver: com.netease.nimlib.sdk.Observer<StatusCode> by lazy {
        object : com.netease.nimlib.sdk.Observer<StatusCode> {
            override fun onEvent(status: StatusCode?) {
                log("login status....$status")
                Log.e("zzz","login status....$status")
                if (status == StatusCode.KICKOUT || status == StatusCode.KICK_BY_OTHER_CLIENT) {
                    // 账号被踢出，需要重新登录
                    NIMClient.getService(AuthService::class.java).logout()
                    logoutUser(this@MainActivity)
                    closeAll()
                    startActivity<LoginActivity>("type" to 1)
                } else if (status == StatusCode.FORBIDDEN) {
                    NIMClient.getService(AuthService::class.java).logout()
                    closeAll()
                    startActivity<LoginActivity>("type" to 2)
                } else if (status == StatusCode.LOGINED) {
                    loginIMCount = 0
                } else if (loginIMCount > 3 && status != StatusCode.CONNECTING) {
                    loginIM()
                }
            }

        }
    }

    /**
     * Second custom-notification observer, added through observerNIM. A frozen account logs out of
     * IM and opens login with type 2. An oversell message shows the order box unless the
     * application reports that a global box is already showing. Both checks run on the same
     * notification.
     */
    private val customNotification: com.netease.nimlib.sdk.Observer<CustomNotification> by lazy {
        com.netease.nimlib.sdk.Observer<CustomNotification> {
            it?.let {
                val json = it.content
                log("zzz::::::::::.....$json")

                try {
                    val obj = JSONObject(json)
                    if (obj.optString("code") == "ACCOUNT_FROZEN") {
                        NIMClient.getService(AuthService::class.java).logout()
                        closeAll()
                        startActivity<LoginActivity>("type" to 2)
                    }
                    if (obj.optString("type") == "oversell"
                        && !(applicationContext as LApplication).getIsShowGloabl()
                    ) {
                        val gson = GsonBuilder().serializeSpecialFloatingPointValues().create()
                        val bean = gson.fromJson(obj.optString("data"), GlobalNoticeBean::class.java)
                        if (bean != null) {
                            showGlobalBulletBox(bean)
                        }
                    }
                } catch (e: Exception) {
                    log("zzz::::::::::..1111..$json")
                    Log.e("zzz", "zzz exception  1..." + e.message)
                    e.printStackTrace()
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 2 with RESULT_OK and a data intent opens the published dialog, which
        // receives the returned extras.
        if (resultCode == Activity.RESULT_OK && requestCode == 2 && data != null) {
            showPubSuccessDialog(data)
        }
    }

    private fun showPubSuccessDialog(data: Intent) {
        DynamicPublishedDialog().apply {
            arguments = data.extras
        }.show(supportFragmentManager, "pub_s")
    }

    private fun uploadLocation() {
        // Without a location fix nothing is sent. The upload runs once per onCreate.
        LApplication.latLng ?: return
        // Province and city fall back to empty text when mLocation has no value. The response body
        // is ignored.
        LApplication.latLng?.also { latLng ->
            defaultScheduler(
                Api.get().put(
                    "user/userInfo/position",
                    mapOf(
                        "userId" to loginUser(this),
                        "longitude" to (latLng.longitude),
                        "latitude" to (latLng.latitude),
                        "loginProvince" to (LApplication.mLocation.value?.provinceName
                            ?: ""),
                        "loginAddress" to (LApplication.mLocation.value?.cityName ?: "")
                    )
                )
            ).response<Any>(this, false) { }
        }
    }

    override fun onDestroy() {
        // The IM observers are removed before the superclass teardown runs.
        observerNIM(false)
        super.onDestroy()
        if (null != mNetWorkStateReceiver) {
            this.unregisterReceiver(mNetWorkStateReceiver)
        }
        if (systemMessageObserver != null)
            systemMessageObserver.observeCustomNotification(observer, false)
    }

    override fun onStop() {
        super.onStop()
        // The MQManager service connection closes every time this screen stops.
        MQManager.getInstance(this).closeMeiqiaService()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back never reaches the superclass: it always runs the double-press exit.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun exit() {
        // A press more than 2000 ms after the last hint shows the hint again and restarts the
        // window. A second press inside the window finishes every app task and then kills the
        // process.
        if (System.currentTimeMillis() - clickTime > 2000) {
            Toast.makeText(applicationContext, "再按一次后退键退出程序", Toast.LENGTH_SHORT).show()
            clickTime = System.currentTimeMillis()
        } else {
            val appTasks = (getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).appTasks
            for (task in appTasks) {
                task.finishAndRemoveTask()
            }
            android.os.Process.killProcess(android.os.Process.myPid())
            exitProcess(0)
        }
    }


    /**
     * Builds the order box as an overlay window, using TYPE_APPLICATION_OVERLAY from Android O and
     * TYPE_SYSTEM_ALERT before that, so it can appear over other apps. Any failure while building
     * or showing the box is logged, and nothing is shown.
     */
    fun showGlobalBulletBox(beanTemp: GlobalNoticeBean) {

        try {
            gloableBuilder = AlertDialog.Builder(this)
            globleDialog = gloableBuilder?.create()

            var p: WindowManager.LayoutParams? = null
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                globleDialog?.window?.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY)
            } else {
                globleDialog?.window?.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT)
            }

            bean = beanTemp
            if (bean != null) {
                log("mira 收到订单 中 id = ${beanTemp.showId}  showid=${beanTemp.showId}")
                var earn = beanTemp.money
                // Billing label from chargingType: HALF gives half an hour and COMPLETE gives one
                // hour. Any other value, A_ROUND included, keeps the per-round label.
                var tag = "单局"
                if (beanTemp.chargingType == "HALF") tag = "半小时"
                else if (beanTemp.chargingType == "COMPLETE") tag = "一小时"
                else if (beanTemp.chargingType == "A_ROUND") tag = "单局"
                // The quantity is buyNumber followed by the order unit: 3 gives "3单".
                var num = "${beanTemp.buyNumber}单"
                log("mira 收到订单 中 number = ${beanTemp.buyNumber}}")
                view = LayoutInflater.from(this).inflate(R.layout.gloable_show, null)
                title = java.lang.String.format(getString(R.string.globle_order), beanTemp.skillName)
                spanTitle = SpannableString(title)
                spanTitle?.let {
                    val fontColor: ForegroundColorSpan =
                        ForegroundColorSpan(resources.getColor(R.color.color_E062E6))
                    // Colours from index 6 to the end of the formatted title. A title shorter than
                    // 6 characters makes setSpan throw, the catch below logs it and no box is
                    // shown.
                    it.setSpan(fontColor, 6, title?.length ?: -4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }

                textViewTitle = view?.findViewById<TextView>(R.id.tv_title)
                textViewTitle?.setText(spanTitle)

                content =
                    java.lang.String.format(getString(R.string.globle_orider_content), earn, tag, num)
                log("mira 收到订单 中 content = ${content}")
                span = SpannableString(content)
                span?.let {
                    val fontColor: ForegroundColorSpan =
                        ForegroundColorSpan(resources.getColor(R.color.color_E062E6))
                    // Colours the content from index 5 to its end. Content shorter than 5
                    // characters throws into the catch.
                    it.setSpan(fontColor, 5, content?.length ?: 0, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }

                textViewleContent = view?.findViewById<TextView>(R.id.tv_content)
                textViewleContent?.setText(span)

                globleDialog?.setView(view)
                globleDialog?.window?.setBackgroundDrawable(resources.getDrawable(R.drawable.all_shape_dialog_write_bg))
                left_bt = view?.findViewById<TextView>(R.id.tv_left)
                left_bt?.setOnClickListener {
                    globleDialog?.dismiss()
                }
                right_bt = view?.findViewById<TextView>(R.id.tv_right)

                right_bt?.setOnClickListener {
                    bean?.let {
                        log("mira 签约订单 中 showid=${bean?.showId}")
                    }
                    // accept the order (PUT play/order/accept); the box closes once accepted
                    GlobalBulletBoxClickListener(this).onClick(it)
                }

                p = globleDialog?.window?.attributes
                // Places the box at the top of the screen when it is shown.
                p?.gravity = Gravity.TOP

                globleDialog?.show()


            }
        } catch (e: Exception) {
            Log.e("zzz", "showGlobalBulletBox failed", e)
        }
    }

    private fun initGlobleDiaglog() {
        // Adds `observer`. onDestroy removes it through the same service handle and instance.
        systemMessageObserver.observeCustomNotification(observer, true)
    }

    fun showGuideView2() {
        // The guide shows only while getYdMode is false. It runs 2 seconds after onCreate so that
        // the fragment tagged "0" has time to build its view.
        if (!getYdMode(this)) {
            bottomMenu.postDelayed({
                getStepOneGuide()?.show()
            }, 2000)
        }
    }

    /**
     * Highlights the avatar of the fragment tagged "0" with a rounded shape and places the first
     * guide layout on top. Returns null when the fragment, its view or the avatar is missing.
     */
    private fun getStepOneGuide(): Curtain? {
        supportFragmentManager.findFragmentByTag(0.toString())?.view?.findViewById<ImageView>(
            R.id.iv_avatar
        )?.also { imageView ->
            return Curtain(this).withShape(imageView, RoundShape(12f)).withPadding(imageView, 2)

                .setTopView(R.layout.nav_1_main)

        }
        return null
    }

    /**
     * Same lookup as the first step, but on the search container with the second guide layout.
     * Returns null if the container is missing.
     */
    private fun getStepTwoGuide(): Curtain? {
        supportFragmentManager.findFragmentByTag(0.toString())?.view?.findViewById<ConstraintLayout>(
            R.id.cl_search_container
        )?.also { imageView ->
            return Curtain(this).withOffset(imageView, 184, 1073741824)

                .setTopView(R.layout.nav_2_main)

        }
        return null
    }

    private fun getStepThreeGuide(): Curtain? {
        // The third step finds its target in the bottom menu itself instead of in a fragment.
        bottomMenu.findViewById<LinearLayout>(R.id.ll_bottom_start)?.also { imageView ->
            return Curtain(this).withShape(imageView, RoundShape(12f))

                .setTopView(R.layout.nav_3_main)

        }
        return null
    }


    /**
     * Sets the ScD flag once guide mode is on. The call changes nothing when the flag is already
     * set or guide mode is off.
     */
    fun showScDialog() {
        if (!getScDMode(this) && getYdMode(this)) {
            saveScdMode(this, true)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Skips saving the instance state
    }

    /**
     * Loads the dynamic's detail for the logged-in user and opens the detail screen. A missing
     * viewNum, id or isVideo defaults to "0", empty and empty, and a null body opens nothing.
     */
    private fun dynamicInfo(valueId: String) {
        defaultScheduler(
            Api.get().post(
                "blog/blogInfo/detail",
                mapOf("userId" to loginUser(this), "id" to valueId).toRequestBody()
            )
        ).response<BloggerDynamicBean>(this, true) { data ->
            data?.let {
                DynamicDetailActivity.startThis(
                    this@MainActivity,
                    it.viewNum ?: "0",
                    it.id ?: "",
                    it.isVideo ?: "",
                    it
                )
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // While Const.isAudioOpen is set, every start of this screen opens the audio room again.
        // SINGLE_TOP reuses the room when it is already on top, and the isStartHome extra is set
        // to true.
        if (Const.isAudioOpen) {
            val intent = Intent(this, AudioRoomActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            intent.putExtra("isStartHome", true)
            startActivity(intent)
        }

    }
}
