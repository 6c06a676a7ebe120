/*
 * Runs a one-to-one chat screen: it hosts MessageFragmentEx for the conversation named by the
 * "account" extra and adds a banner for ordering the peer's skill plus a bar for a pending order.
 * Both panels are driven by checkGodInfo, which posts to the quickOrder endpoint and is re-run
 * whenever an order-related event arrives: a "global_orders" bus post, an incoming order
 * attachment, any activity result, or a confirmed cancel. The NIM observers are registered in
 * onCreate and released in onDestroy through the same registerObservers flag. The proximity
 * listener is attached only between onResume and onPause, and switches audio to the earpiece.
 */
package com.gartemex.siyu.ui.im.session.activity

import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Bundle
import android.view.Gravity
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.lifecycle.ViewModelProvider
import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.format
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.log
import cn.kt.baselib.utils.optJsonObj
import cn.kt.baselib.utils.optString
import cn.kt.baselib.utils.visible
import com.alibaba.fastjson.JSON
import com.gartemex.siyu.R
import com.gartemex.siyu.bean.UserBean
import com.gartemex.siyu.dialog.ChatOrderHomeDialog
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.ui.im.dialog.ChatOrderMoreDialog
import com.gartemex.siyu.ui.im.session.MessageFragmentEx
import com.gartemex.siyu.ui.im.session.extension.OrderInfoAttachment
import com.gartemex.siyu.ui.im.session.view_model.ChatViewModel
import com.gartemex.siyu.ui.main.ConfirmPlayOrderActivity
import com.gartemex.siyu.ui.main.bean.GodSkillIntroBean
import com.gartemex.siyu.ui.main.bean.SkillDetailBean
import com.gartemex.siyu.ui.mine.bean.OrderBean
import com.gartemex.siyu.ui.mine.dialog.CancelOrderDialog
import com.gartemex.siyu.util.Const
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.sendLocalBroadcast
import com.gartemex.siyu.util.startActivity
import com.gartemex.siyu.util.startActivityForResult
import com.gartemex.siyu.util.toRequestBody
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.jeremyliao.liveeventbus.LiveEventBus
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nim.uikit.api.model.contact.ContactChangedObserver
import com.netease.nim.uikit.api.model.main.OnlineStateChangeObserver
import com.netease.nim.uikit.api.model.session.SessionCustomization
import com.netease.nim.uikit.api.model.user.UserInfoObserver
import com.netease.nim.uikit.business.preference.UserPreferences
import com.netease.nim.uikit.business.session.audio.MessageAudioControl
import com.netease.nim.uikit.business.session.emoji.StickerManager
import com.netease.nim.uikit.business.uinfo.UserInfoHelper
import com.netease.nim.uikit.common.ToastHelper
import com.netease.nim.uikit.impl.NimUIKitImpl
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.msg.MsgServiceObserve
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.CustomNotification
import com.netease.nimlib.sdk.msg.model.IMMessage
import kotlinx.android.synthetic.main.activity_chat.*

class ChatActivity : TitleActivity() {

    // Fragment
    private val messageFragment by lazy { MessageFragmentEx() }

    // Scoped to this activity, so the same ChatViewModel survives configuration changes; created
    // on first use in onCreate.
    private val mViewModel by lazy { ViewModelProvider(this).get(ChatViewModel::class.java) }

    // Null until onCreate reads the "account" extra; every observer below filters events by
    // comparing against it.
    protected var sessionId: String? = null

    // True from onResume until onStop, not onPause, so typing toasts still appear while the screen
    // is partly covered.
    private var isResume = false

    private var customization: SessionCustomization? = null

    // Starts as "OFF" and is replaced by the backend's value on every checkGodInfo success, then
    // forwarded to the fragment.
    var shieldState = "OFF"

    private var sensorManager: SensorManager? = null

    private var proximitySensor: Sensor? = null

    // Filled by checkGodInfo when the response carries "skillVo"; while null, refreshGodInfo
    // leaves the banner untouched and createOrder does nothing.
    private var mGodSkill: SkillDetailBean? = null
    private var mGodBean: UserBean? = null
    private var mOrder: OrderBean? = null
    // Drops notifications from other sessions or non-P2P sessions before showCommandMessage parses
    // them.
    private val commandObserver = object : Observer<CustomNotification> {
        override fun onEvent(message: CustomNotification) {
            if (sessionId != message.sessionId || message.sessionType != SessionTypeEnum.P2P) {
                return
            }
            showCommandMessage(message)
        }
    }

    // Only rebuilds the title when the changed accounts include this conversation's peer.
    private val userInfoObserver = object : UserInfoObserver {
        override fun onUserInfoChanged(accounts: List<String>) {
            if (!accounts.contains(sessionId)) {
                return
            }
            requestBuddyInfo()
        }
    }

    // Every contact change, whichever accounts it names, recomputes the title, since friend and
    // blacklist state can change the displayed name.
    private val friendDataChangedObserver = object : ContactChangedObserver {
        override fun onAddedOrUpdatedFriends(accounts: List<String>) {
            title = UserInfoHelper.getUserTitleName(sessionId, SessionTypeEnum.P2P)
        }

        override fun onDeletedFriends(accounts: List<String>) {
            title = UserInfoHelper.getUserTitleName(sessionId, SessionTypeEnum.P2P)
        }

        override fun onAddUserToBlackList(account: List<String>) {
            title = UserInfoHelper.getUserTitleName(sessionId, SessionTypeEnum.P2P)
        }

        override fun onRemoveUserFromBlackList(account: List<String>) {
            title = UserInfoHelper.getUserTitleName(sessionId, SessionTypeEnum.P2P)
        }
    }

    // Ignores changes for accounts other than the current peer.
    private val onlineStateChangeObserver = object : OnlineStateChangeObserver {
        override fun onlineStateChange(accounts: Set<String?>) {
            // 更新 P2P 对方的状态
            if (!accounts.contains(sessionId)) {
                return
            }
            displayOnlineState()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat)
        // Sent on every creation, before the fragment exists.
        sendLocalBroadcast("com.gartemex.siyu.action.ROOM_RECEIVE_MESSAGE")
        // These are shared static settings; this activity sets them on create and does not restore
        // them on destroy.
        StickerManager.showType = 2000
        Const.CHAT_IN_ROOM = false
        // Bound to this activity's lifecycle; the posted string is only logged, and any post
        // simply reloads the order panels.
        LiveEventBus.get("global_orders", String::class.java)
            .observe(this, object : androidx.lifecycle.Observer<String> {
                override fun onChanged(t: String?) {
                    checkGodInfo()
                    log("global_orders renyu $t")
                }
            })
        tv_right.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_chat_user_info, 0)
        tv_right.setOnClickListener {
            startActivity<ChatUserSettingActivity>("id" to sessionId)
        }
        // 2dp converted to pixels and truncated to a whole number, e.g. density 2.75 gives 5.5,
        // stored as 5f.
        ViewCompat.setElevation(rlGodInfo, (2f * resources.displayMetrics.density).toInt().toFloat())
        ViewCompat.setElevation(pending_order, (2f * resources.displayMetrics.density).toInt().toFloat())

        pending_order.setOnClickListener {
            // Opens a bottom sheet about half the screen tall (0.523) for the current session's
            // orders.
            ChatOrderHomeDialog
                .init(supportFragmentManager, sessionId)
                .setAnimStyle(R.style.LDialogScaleAnimation)
                .setCancelableOutside(true)
                .setWidthScale(1f)
                .setHeightScale(0.523f)
                .setGravity(Gravity.BOTTOM)
                .show()
        }

        tv_order.setOnClickListener {
            createOrder()
        }
        // Read after the click listeners above are set; they only run on user taps, by which time
        // this value is in place.
        sessionId = intent.getStringExtra("account")
        val intent: Intent = intent
        val extras: Bundle? = intent.extras
        // If the intent has no extras, the fragment gets null arguments and no session type.
        extras?.putSerializable("type", SessionTypeEnum.P2P)
        messageFragment.arguments = extras
        messageFragment.containerId = R.id.fl_container
        // commitAllowingStateLoss lets the transaction proceed even if state was already saved, at
        // the cost of possibly losing it.
        supportFragmentManager.beginTransaction()
            .replace(messageFragment.containerId, messageFragment, "chat")
            .commitAllowingStateLoss()
        // When disabled, sensorManager stays null and the onResume and onPause sensor branches are
        // skipped.
        if (enableSensor()) {
            initSensor()
        }
        // A missing account is passed as an empty string rather than null.
        mViewModel.loadUserInfo(sessionId ?: "")
        requestBuddyInfo()
        displayOnlineState()
        registerObservers(true)
        // For this one fixed account the order panels are never loaded at start, though later
        // events can still trigger checkGodInfo.
        if (sessionId != "5389135") {
            checkGodInfo()
        }
    }

    // Posts the logged-in user and the peer's IM code; from the reply, "shieldState" goes to the
    // fragment, "skillVo" plus "userInfoVo" fill the skill banner, and "skillOrderVo" only toggles
    // the pending-order bar. Failures are silent because showToast returns false.
    private fun checkGodInfo() {
        Api
            .get()
            .post(
                "play/userSkill/quickOrder",
                mapOf(
                    "userId" to loginUser(),
                    "playerImCode" to (sessionId ?: ""),
                ).toRequestBody(),
            )
            .defaultScheduler()
            .subscribe(object : RespSubscriber<JsonObject>(this, null) {
                override fun onSuccess(jsonObj: JsonObject?, msg: String?) {
                    // A null reply or a missing field falls back to "OFF".
                    shieldState = jsonObj?.optString("shieldState") ?: "OFF"
                    messageFragment.updateState(shieldState)
                    // When "skillVo" is absent the banner is hidden, but mGodSkill and mGodBean
                    // keep their previous values.
                    if (jsonObj != null && jsonObj.has("skillVo")) {
                        // 技能
                        rlGodInfo.visible()
                        val skill = jsonObj.optJsonObj("skillVo")
                        // Parsed with a fresh Gson instance each time into the types that
                        // createOrder later passes on.
                        mGodSkill = Gson().fromJson<SkillDetailBean>(
                            skill,
                            object : TypeToken<SkillDetailBean>() {}.type,
                        )
                        // 用户
                        val user = jsonObj.optJsonObj("userInfoVo")
                        mGodBean = Gson().fromJson<UserBean>(user, object : TypeToken<UserBean>() {}.type)
                    } else {
                        rlGodInfo.gone()
                    }

                    if (jsonObj != null && jsonObj.has("skillOrderVo")) {
                        pending_order.visible()
                    } else {
                        pending_order.gone()
                    }
                    // Runs on every success; with no skill ever loaded it changes nothing.
                    refreshGodInfo()
                }

                override fun onError(type: Int, msg: String?) {
                    super.onError(type, msg)
                }

                override fun showToast(): Boolean {
                    return false
                }
            })
    }

    // Fills the banner from mGodSkill; the price reads as the formatted money, then "币/", then the
    // charging type's value, or "null" if that type is missing.
    internal fun refreshGodInfo() {
        mGodSkill?.let { skill ->
            tv_order.visible()
            iv_game_icon.setImageURI(skill.skillIcon)
            tv_price.text = "${skill.money.format()}币/${skill.chargingType?.value}"
            tv_game_name.text = skill.skillName
            tv_info.text = "下单前聊一聊"
            tv_order.text = "立即下单"
        }
    }

    // Packs the loaded user and skill into one bean for the confirm screen; request code 0 brings
    // control back to onActivityResult.
    private fun createOrder() {
        if (mGodSkill == null) {
            return
        }
        val data = GodSkillIntroBean().apply {
            user = mGodBean
            skill = mGodSkill
        }
        startActivityForResult<ConfirmPlayOrderActivity>(0, "data" to data)
    }

    // Handles every request code the same way: the result goes to the fragment and the
    // customization, then the order panels are reloaded.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        messageFragment.onActivityResult(requestCode, resultCode, data)
        customization?.onActivityResult(this, requestCode, resultCode, data)
        checkGodInfo()
    }

    // Sensor listeners are not handled here; onPause has already removed them.
    override fun onDestroy() {
        super.onDestroy()
        registerObservers(false)
    }

    override fun onResume() {
        super.onResume()
        isResume = true
        // Both are null if the sensor was never initialised or the device reports no proximity
        // sensor.
        if (sensorManager != null && proximitySensor != null) {
            sensorManager!!.registerListener(sensorEventListener, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL)
        }
    }

    override fun onPause() {
        super.onPause()
        if (sensorManager != null && proximitySensor != null) {
            sensorManager!!.unregisterListener(sensorEventListener)
        }
    }

    override fun onStop() {
        super.onStop()
        isResume = false
    }

    // The fragment gets first chance, for example to close an input panel; the activity only
    // finishes if it declines.
    override fun onBackPressed() {
        // 拦截物理返回按键事件
        if (messageFragment.onBackPressed()) {
            return
        }
        super.onBackPressed()
    }

    // Read synchronously from UserInfoHelper's data.
    private fun requestBuddyInfo() {
        title = UserInfoHelper.getUserTitleName(sessionId, SessionTypeEnum.P2P)
    }

    private fun displayOnlineState() {
        // Does nothing when the UI kit has online state turned off.
        if (!NimUIKitImpl.enableOnlineState()) {
            return
        }
        NimUIKitImpl.getOnlineStateContentProvider().getDetailDisplay(sessionId)
    }

    // One flag both registers and unregisters, so the same observer instances must be passed both
    // times; the online-state listener is touched only when that feature is enabled.
    private fun registerObservers(register: Boolean) {
        NIMClient.getService(MsgServiceObserve::class.java).observeCustomNotification(commandObserver, register)
        NIMClient.getService(MsgServiceObserve::class.java).observeReceiveMessage(incomingMsgObserver, register)
        NimUIKit.getUserInfoObservable().registerObserver(userInfoObserver, register)
        NimUIKit.getContactChangedObservable().registerObserver(friendDataChangedObserver, register)
        if (NimUIKit.enableOnlineState()) {
            NimUIKit.getOnlineStateChangeObservable().registerOnlineStateChangeListeners(
                onlineStateChangeObserver,
                register,
            )
        }
    }

    // Parses the notification body with fastjson; for example {"id":1} shows the typing toast,
    // while {"id":2} or a body without "id" (read as 0) shows nothing. Malformed JSON is
    // swallowed, and nothing happens unless the screen is resumed.
    protected fun showCommandMessage(message: CustomNotification) {
        if (!isResume) {
            return
        }
        val content = message.content
        try {
            val json = JSON.parseObject(content)
            val id = json.getIntValue("id")
            if (id == 1) {
                // 正在输入
                ToastHelper.showToastLong(this, "对方正在输入...")
            }
        } catch (ignored: Exception) {
        }
    }

    // Returning false skips sensor setup entirely.
    protected open fun enableSensor(): Boolean {
        return true
    }

    /**
     * 处理消息接收
     */
    private val incomingMsgObserver: Observer<List<IMMessage>> = Observer { messageList ->
        // 收到订单消息时，刷新大神信息
        messageList?.forEach { msg ->
            if (msg.msgType == MsgTypeEnum.custom) {
                // Each custom message with an OrderInfoAttachment triggers its own reload, so a
                // batch of three order messages sends three requests.
                val objAttach = msg.attachment
                if (objAttach is OrderInfoAttachment) {
                    checkGodInfo()
                }
            }
        }
    }

    private fun initSensor() {
        // getDefaultSensor returns null when no proximity sensor exists, which disables the
        // listener.
        sensorManager = getSystemService(SENSOR_SERVICE) as SensorManager
        proximitySensor = sensorManager?.getDefaultSensor(Sensor.TYPE_PROXIMITY)
    }

    private val sensorEventListener: SensorEventListener = object : SensorEventListener {
        override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}
        override fun onSensorChanged(event: SensorEvent) {
            // A reading of exactly 0 means the phone is against the ear and forces the earpiece;
            // any other reading, e.g. 5.0, restores the user's saved earpiece preference.
            if (0.0f == event.values[0]) {
                // 贴近手机
                MessageAudioControl.getInstance().setEarPhoneModeEnable(true)
            } else {
                MessageAudioControl.getInstance().setEarPhoneModeEnable(UserPreferences.isEarPhoneModeEnable())
            }
        }
    }

    // Choice 1 in the action sheet opens the cancel dialog for the same order id; other choices
    // are ignored.
    private fun showMoreActionDialog(id: String) {
        ChatOrderMoreDialog().apply {
            setDialogListener { i, _ ->
                if (i == 1) {
                    showCancelOrder(id)
                }
            }
        }.show(supportFragmentManager, "action")
    }

    // The order id travels in the dialog's arguments; a result of 1 reloads the order panels.
    private fun showCancelOrder(id: String) {
        CancelOrderDialog().apply {
            arguments = bundleOf("id" to id)
            setDialogListener { i, _ ->
                if (i == 1) {
                    checkGodInfo()
                }
            }
        }.show(supportFragmentManager, "cancel")
    }

    // Shows the loading dialog, then calls the API with the IM codes and nickname from mOrder,
    // which may be null. The first callback sends the produced message through the fragment and
    // returns false; the second reloads the order panels.
    private fun acceptOrder(id: String) {
        showDialog()
        log("renyu 收到订单聊天 id = $id")
        Api.acceptOrder(this, id,
            mOrder?.userImCode,
            mOrder?.playImCode,
            mOrder?.playNickName,
            { message ->
                messageFragment.sendMessage(message)
                false
            },
            {
                checkGodInfo()
            },
        )
    }

    // Same flow as acceptOrder, but starts the order's service: the produced message is sent
    // through the fragment and the panels are reloaded afterwards.
    private fun serviceOrder(id: String) {
        showDialog()
        Api.startPlayOrderService(this, id,
            mOrder?.userImCode,
            mOrder?.playImCode,
            mOrder?.playNickName,
            { message ->
                messageFragment.sendMessage(message)
                false
            },
            {
                checkGodInfo()
            },
        )
    }
}
