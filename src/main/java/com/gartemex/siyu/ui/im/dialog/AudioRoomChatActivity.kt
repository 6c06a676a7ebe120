/*
 * Hosts a P2P audio-room chat with the account passed in the intent, shown as a bottom-aligned
 * window sized to match its parent, with the message list supplied by an AudioMessageFragment.
 * onCreate flags the chat as in-room, listens for local broadcasts that expand the message area or
 * close the screen, hands the intent extras to the fragment, and registers NIM observers that keep
 * the nickname title current. onDestroy unregisters those observers. A layout-change listener
 * added in onResume compares old and new container bottoms against a third of the screen height,
 * and restores a 500dp message area when the layout grows past that threshold.
 */
package com.gartemex.siyu.ui.im.dialog

import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import cn.kt.baselib.activity.BaseActivity
import com.gartemex.siyu.R
import com.gartemex.siyu.ui.im.session.view_model.ChatViewModel
import com.gartemex.siyu.util.Const
import com.gartemex.siyu.util.obBroadcast
import com.gartemex.siyu.util.sendLocalBroadcast
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nim.uikit.api.model.contact.ContactChangedObserver
import com.netease.nim.uikit.api.model.session.SessionCustomization
import com.netease.nim.uikit.api.model.user.UserInfoObserver
import com.netease.nim.uikit.business.session.emoji.StickerManager
import com.netease.nim.uikit.business.uinfo.UserInfoHelper
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum

class AudioRoomChatActivity : BaseActivity() , View.OnLayoutChangeListener{

    /**
     * Peer account read from the "account" extra. It may stay null, in which case loadUserInfo
     * receives an empty string.
     */
    protected var sessionId: String? = null

    private var customization: SessionCustomization? = null

    private var sensorManager: SensorManager? = null
    private var proximitySensor: Sensor? = null


    /**
     * Built once on first access. The same instance is placed in fl_container, receives activity
     * results and is asked to scroll to the bottom.
     */
    val messageFragment by lazy {
        AudioMessageFragment()
    }

    private var screenHeight = 0 //屏幕高度
    private var keyHeight = 0 //软键盘弹起/收起的判断阈值
    private val mViewModel: ChatViewModel by lazy {
        ViewModelProvider(this).get(ChatViewModel::class.java)
    }


    /**
     * Returning true makes onCreate look up the default proximity sensor.
     */
    protected open fun enableSensor(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_audio_room_chat)
        sendLocalBroadcast("com.gartemex.siyu.action.ROOM_RECEIVE_MESSAGE")
        Const.CHAT_IN_ROOM = true
        StickerManager.showType = 2000

        // InputPanelExpand makes the message group fill its parent and scrolls to the newest
        // message. The close action finishes the activity.
        obBroadcast(*arrayOf("InputPanelExpand","com.gartemex.siyu.action.ROOM_CLOSE_CHAT")) { t1, t2 ->
            if (t2?.action == "InputPanelExpand") {
                runOnUiThread {
                    findViewById<LinearLayout>(R.id.lvMessageGroup)?.layoutParams = FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                    messageFragment?.scrollToBottom()
                }
            }else if (t2?.action == "com.gartemex.siyu.action.ROOM_CLOSE_CHAT"){
                finish()
            }
        }

        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            finish()
        }

        findViewById<ImageView>(R.id.ivSetting).setOnClickListener {
            // The settings dialog gets the session id under the key "id".
            AudioRoomChatSettingActivity().also {
                it.arguments = bundleOf("id" to sessionId)
            }.show(supportFragmentManager,"setting")
        }



        intent?.getStringExtra("account").let {
            sessionId = it
        }

        // Runs only when extras exist. The extras bundle itself becomes the fragment arguments,
        // with "type" set to P2P, so the fragment also sees "account".
        intent?.extras?.let {
            it.putSerializable("type", SessionTypeEnum.P2P)
            messageFragment.arguments = it
        }

        messageFragment.containerId = R.id.fl_container
        // commitAllowingStateLoss lets the transaction proceed even after the state has been
        // saved.
        supportFragmentManager.beginTransaction().replace(messageFragment.containerId,messageFragment,"chat")
            .commitAllowingStateLoss()

        if (enableSensor()) {
            initSensor()
        }

        mViewModel.loadUserInfo(sessionId ?: "")
        requestBuddyInfo()
        registerObservers(true)

        windowManager.apply {
            screenHeight = defaultDisplay.height
        }

        // Example: a 1920px-high display gives a threshold of 640px.
        keyHeight = screenHeight / 3
    }

    /**
     * Only changes that include this session's peer refresh the title.
     */
    private val userInfoObserver: UserInfoObserver = UserInfoObserver { accounts ->
        if (accounts.contains(sessionId)) {
            requestBuddyInfo()
        }
    }

    override fun onResume() {
        super.onResume()
        findViewById<FrameLayout>(R.id.fvGroup).addOnLayoutChangeListener(this)
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Each callback ignores the given list and recomputes the title for sessionId.
     */
    private val friendDataChangedObserver = object : ContactChangedObserver {
        override fun onAddedOrUpdatedFriends(accounts: MutableList<String>?) {
            findViewById<TextView>(R.id.tvNickName).text = UserInfoHelper.getUserTitleName(sessionId, SessionTypeEnum.P2P)
        }

        override fun onDeletedFriends(accounts: MutableList<String>?) {
            findViewById<TextView>(R.id.tvNickName).text = UserInfoHelper.getUserTitleName(sessionId, SessionTypeEnum.P2P)
        }

        override fun onAddUserToBlackList(account: MutableList<String>?) {
            findViewById<TextView>(R.id.tvNickName).text = UserInfoHelper.getUserTitleName(sessionId, SessionTypeEnum.P2P)
        }

        override fun onRemoveUserFromBlackList(account: MutableList<String>?) {
            findViewById<TextView>(R.id.tvNickName).text = UserInfoHelper.getUserTitleName(sessionId, SessionTypeEnum.P2P)
        }
    }

    /**
     * Called with true in onCreate and with false in onDestroy, so both observables get matching
     * register and unregister calls.
     */
    private fun registerObservers(register: Boolean) {
        NimUIKit.getUserInfoObservable().registerObserver(userInfoObserver, register)
        NimUIKit.getContactChangedObservable().registerObserver(friendDataChangedObserver, register)
    }

    private fun requestBuddyInfo() {
        findViewById<TextView>(R.id.tvNickName).text = UserInfoHelper.getUserTitleName(sessionId, SessionTypeEnum.P2P)
    }

    private fun initSensor() {
        sensorManager = getSystemService(SENSOR_SERVICE) as SensorManager
        proximitySensor = sensorManager!!.getDefaultSensor(Sensor.TYPE_PROXIMITY)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        messageFragment.onActivityResult(requestCode, resultCode, data)
        customization?.onActivityResult(this, requestCode, resultCode, data)
    }

    override fun onStart() {
        super.onStart()
        window.apply {
            // The window is anchored to the bottom, and the soft keyboard neither opens on entry
            // nor resizes the layout.
            attributes.gravity = Gravity.BOTTOM // 底部对齐
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
            attributes = attributes.also {
                it.width = WindowManager.LayoutParams.MATCH_PARENT
                it.height = WindowManager.LayoutParams.MATCH_PARENT
            }
        }
    }

    override fun onLayoutChange(
        v: View?,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        // A zero bottom on either side means there is no prior or current measured layout to
        // compare, so the change is ignored.
        if (oldBottom == 0 || bottom == 0) {
            return
        }
        val heightDifference = oldBottom - bottom
        val heightDifference2 = bottom - oldBottom
        //布局高度明显增大时，恢复消息区高度并滚动到底
        if (heightDifference <= keyHeight && heightDifference2 > keyHeight && oldBottom != 0 && bottom != 0) {
            messageFragment?.let {
                // The resize happens only when the fragment reports its normal panel.
                if (it.isNormalPanel){
                    runOnUiThread {
                        val disPlayMetrics = resources.displayMetrics
                        // 500dp converted to pixels. At a density of 3.0 this gives 1500px.
                        val fayHeight = (500 * disPlayMetrics.density).toInt()
                        val params = FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            fayHeight
                        ).apply {
                            gravity = Gravity.BOTTOM
                        }
                        findViewById<LinearLayout>(R.id.lvMessageGroup)?.layoutParams = params
                        messageFragment?.scrollToBottom()
                    }
                }
            }
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        registerObservers(false)
    }
}
