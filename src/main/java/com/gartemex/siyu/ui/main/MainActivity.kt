package com.gartemex.siyu.ui.main

import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Vibrator
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import cn.kt.baselib.net.RequestHelper
import cn.kt.baselib.utils.log
import com.gartemex.siyu.LApplication
import com.gartemex.siyu.R
import com.gartemex.siyu.bean.UserBean
import com.gartemex.siyu.broad.NetWorkStateReceiver
import com.gartemex.siyu.net.DynamicType
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.net.StateBoolean
import com.gartemex.siyu.ui.main.bean.DynamicDetailBean
import com.gartemex.siyu.ui.main.bean.GlobalNoticeBean
import com.gartemex.siyu.util.SoundUtil
import com.gartemex.siyu.util.WindowPermissionCheck
import com.gartemex.siyu.util.getDispatchNum
import com.gartemex.siyu.util.getLoginUserInfo
import com.gartemex.siyu.util.intentOf
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.logoutUser
import com.gartemex.siyu.util.saveDispatchNum
import com.gartemex.siyu.util.sendLocalBroadcast
import com.gartemex.siyu.util.startActivity
import com.gartemex.siyu.view.BottomMenuView
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.jeremyliao.liveeventbus.LiveEventBus
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.StatusCode
import com.netease.nimlib.sdk.auth.AuthService
import com.netease.nimlib.sdk.auth.AuthServiceObserver
import com.netease.nimlib.sdk.msg.MsgServiceObserve
import com.netease.nimlib.sdk.msg.model.CustomNotification
import com.netease.nimlib.sdk.msg.model.IMMessage
import kotlinx.android.synthetic.main.activity_main.*
import org.json.JSONObject

class MainActivity : WheelActivity() {
    override var initStatusBar = false
    override var layoutId = R.layout.activity_main

    val mMsgCountVM: MsgCountVM by lazy { MsgCountVM() }
    private val mNetWorkStateReceiver: NetWorkStateReceiver by lazy { NetWorkStateReceiver() }

    var globleDialog: AlertDialog? = null
    var tempOrderid ="";
    var bean: GlobalNoticeBean? = null
    var content = ""

    /**用户状态*/
    private val loginStatusObserver: Observer<StatusCode> by lazy {
        Observer<StatusCode> {
            // Kick-out also clears the stored login through logoutUser and opens login with type
            // 1. FORBIDDEN only logs out of NIM and opens login with type 2, the same as
            // ACCOUNT_FROZEN below.
            if (it == StatusCode.KICKOUT || it == StatusCode.KICK_BY_OTHER_CLIENT) {
                // 账号被踢出，需要重新登录
                NIMClient.getService(AuthService::class.java).logout();
                logoutUser(this)

                closeAll()

                startActivity<LoginActivity>("type" to 1)

            } else if (it == StatusCode.FORBIDDEN) {
                NIMClient.getService(AuthService::class.java).logout();

                closeAll()

                startActivity<LoginActivity>("type" to 2)

            }
        }
    }

    /**封号停用*/
    private val customNotification: Observer<CustomNotification> by lazy {
        Observer<CustomNotification> {

            // Content that does not parse as JSON is ignored.
            try {
                var jo = JSONObject(it.content)
                var code: String = jo.optString("code")

                if (code == "ACCOUNT_FROZEN") {
                    NIMClient.getService(AuthService::class.java).logout()
                    closeAll()

                    startActivity<LoginActivity>("type" to 2)
                }

            } catch (ex: java.lang.Exception) {

            }
        }
    }

    /**消息数量*/
    private val messageObserve: Observer<List<IMMessage>> by lazy {
        Observer<List<IMMessage>> { p0 ->

            if (p0 != null) {

                if (p0.isNotEmpty()) {

                    // Only the first message of each batch is checked for the type-31 prompt.
                    var t = p0.get(0).attachStr

                    if (t.isNullOrEmpty()) {


                    } else {
                        val jsonObject = JSONObject(t)
                        if (jsonObject.optInt("type") == 31) {

                            // Messages sent by the logged-in user never trigger the prompt.
                            if (p0.get(0).fromAccount != loginUser(this)) {
                                sendBroadcast(Intent("VoicePrompt"))
                            }
                        }

                    }


                }
            }

            // Runs for every batch, including null or empty ones, so listeners and the message
            // count refresh even when no prompt fires.
            sendLocalBroadcast(this,"com.gartemex.siyu.action.ROOM_RECEIVE_MESSAGE")

            mMsgCountVM.loadData(this)
        }
    }

    private val observer: Observer<CustomNotification> by lazy {
        Observer<CustomNotification> {

            try {

                var jo = JSONObject(it.content)
                var code: String = jo.optString("code")

                if (code == "NEW_ROB_ORDER") {

                    var jsonBody = jo.optString("jsonBody")

                    // 创建Gson实例
                    val gson = Gson()
                    val type = object : TypeToken<GlobalNoticeBean>() {}.type
                    var postList: GlobalNoticeBean =
                        gson.fromJson(jsonBody, type)

                    log(this,
                        " 收到订单前前 id = " + postList.showId + "  showid=" + postList.showId
                    )

                    // 同一订单只处理一次
                    if (tempOrderid == postList.showId) {
                        return@Observer
                    }

                    // A null showId is stored as "". Only the latest order id is remembered, so a
                    // different order arriving in between lets a repeated id through again.
                    tempOrderid = postList.showId ?: ""

                    log(this, " 收到订单前 id = " + postList.showId + "  showid=" + postList.showId)


                    if (postList != null) {

                        // When this check fails, a toast is the only notice of the new order.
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
                    // Vibration, sound and the counter bump happen only when gameApplyState is
                    // YES; the toast above shows for every user.
                    if (userinfo != null && userinfo?.gameApplyState == StateBoolean.YES) {
                        val vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator
                        // Vibrates for 200 ms.
                        vibrator.vibrate(200)
                        SoundUtil.sendSound(this)

                        var num = getDispatchNum(this)
                        log(this, "renyu 收到派单消息")
                        // The count is kept as a string, so a stored "3" becomes "4". A stored
                        // value that is not an integer throws here; the outer catch logs it, and
                        // the save, the "qdcg" refresh and the count reload are all skipped.
                        num = ""+(num.toInt() + 1)

                        saveDispatchNum(this,num)
                        /**在接单页面刷新接单数量*/

                        LiveEventBus.get("qdcg").broadcast("fresh", true)

                        mMsgCountVM.loadData(this)
                    }


                }


            } catch (ex: java.lang.Exception) {
                log(this,  "Exception = "+ex)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        requestLocationPermission({
            LApplication.app.startLocation()
        }, {
        })

        val netFilter = IntentFilter()
        netFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(mNetWorkStateReceiver, netFilter)

        bottomMenuView.setOnClickMenuIndexListener(object : BottomMenuView.BottomViewClickListener {
            override fun onClickIndex(index: Int) {
                // -2 is the only index handled here; it broadcasts on "START_TOP".
                if (index == -2) {
                    LiveEventBus.get("START_TOP").broadcast("")
                }
            }
        })

        // Each observer is a lazy property, so the very instance passed here with true is the one
        // onDestroy later passes with false.
        NIMClient.getService(AuthServiceObserver::class.java).observeOnlineStatus(loginStatusObserver, true)
        NIMClient.getService(MsgServiceObserve::class.java).observeCustomNotification(customNotification, true)
        NIMClient.getService(MsgServiceObserve::class.java).observeReceiveMessage(messageObserve, true)
        // customNotification and observer both receive every custom notification; each parses the
        // content on its own and acts only on its own codes.
        NIMClient.getService(MsgServiceObserve::class.java).observeCustomNotification(observer, true)
    }

    fun dynamicInfo(id: String) {
        val type = object : TypeToken<DynamicDetailBean?>() {
        }.type
        HttpFactory.create(RequestHelper::class.java)
            .dynamicInfo(id)
            .enqueue(this, object : RespSubscriber<DynamicDetailBean?>(this, type) {
                override fun showToast(): Boolean {
                    return true
                }

                override fun onSuccess(it: DynamicDetailBean?, code: String?) {
                    // A response without detailVo opens nothing.
                    val detailVo = it?.detailVo ?: return
                    if (detailVo.type == DynamicType.VIDEO) {
                        // Video detail starts for a result with request code 4. Image and text
                        // details start by id only.
                        startActivityForResult(
                            intentOf<DynamicVideoDetailActivity>(
                                "data" to detailVo,
                                "type" to ""
                            ), 4
                        )
                    } else if (detailVo.isImage) {
                        startActivity<DynamicImageDetailActivity>(
                            "id" to detailVo.id,
                            "type" to ""
                        )
                    } else {
                        startActivity<DynamicTextDetailActivity>(
                            "id" to detailVo.id,
                            "type" to ""
                        )
                    }
                }
            })
    }

    /**
     * One order shows two overlays: the GlobalBulletDialog fragment and the full-screen dialog
     * held in globleDialog. head is hidden while they are up. The close, reply, cancel and
     * qiangdan2 success paths show head again and clear globleDialog.
     */
    fun showGlobalBulletBox(bean: GlobalNoticeBean) {
        // Kept so the qiangdan success log can read this order's showId.
        this.bean = bean

        var dialog = GlobalBulletDialog.newInstance()
            .setOnEmojiLisener(object : GlobalBulletDialog.OnEmojiListener {
                override fun onClose() {

                    head?.visibility = View.VISIBLE
                    globleDialog = null
                }

                override fun onGet(content: String) {

                    globleDialog = null
                    head?.visibility = View.VISIBLE
                    // Kept for the same success log.
                    this@MainActivity.content = content

                    var params: HashMap<String, Any> = java.util.HashMap()
                    // A missing showId or reply is sent as an empty string, not left out.
                    params["orderId"] = bean.showId ?: ""
                    params["developerReplyContent"] = content ?: ""
                    HttpFactory.create(RequestHelper::class.java)
                        .qiangdan(params)
                        .putLiveData("result")
                        .enqueue(this@MainActivity, object : RespSubscriber<JsonElement?>(
                            this@MainActivity,
                            JsonElement::class.java
                        ) {
                            override fun showToast(): Boolean {
                                return true
                            }

                            override fun onSuccess(it: JsonElement?, code: String?) {
                                var msg = "接单成功"
                                Toast.makeText(applicationContext, msg, Toast.LENGTH_SHORT).show()

                                log(this@MainActivity,  "renyu 收到订单最下 id = ${this@MainActivity.bean?.showId}  showid=${this@MainActivity.bean?.showId}  content=${this@MainActivity.content}")
                                // "global_orders" listeners get "success" or "error", each with
                                // true, depending on how the request ends.
                                LiveEventBus.get("global_orders").broadcast("success", true)
                                globleDialog?.dismiss()
                            }

                            override fun onError(code: Int, e: String?) {
                                super.onError(code, e)
                                var msg = "接单失败"
                                Toast.makeText(applicationContext, msg, Toast.LENGTH_SHORT).show()

                                LiveEventBus.get("global_orders").broadcast("error", true)
                                globleDialog?.dismiss()
                            }

                        })

                }
            }).setOrderBean(bean)

        dialog.show(supportFragmentManager, "SignDialogFragment")

        globleDialog = dialogOf {
            setContentView(R.layout.dialog_game_forward)

            findViewById<View>(R.id.tv_cancle).setOnClickListener {

                globleDialog = null
                head?.visibility = View.VISIBLE

            }
            findViewById<View>(R.id.tv_right).setOnClickListener {

                var params: HashMap<String, Any> = java.util.HashMap()
                // Missing order fields are sent as empty strings, as in the reply request above.
                params["showId"] = bean?.showId ?: ""
                params["serviceItemId"] = (bean?.serviceItemId ?: "")
                params["sex"] = (bean?.sex ?: "")

                HttpFactory.create(RequestHelper::class.java)
                    .qiangdan2(params)
                    .enqueue(
                        this@MainActivity, object :
                            RespSubscriber<JsonElement?>(this@MainActivity, JsonElement::class.java) {
                            override fun showToast(): Boolean {
                                return true
                            }

                            override fun onSuccess(it: JsonElement?, code: String?) {
                                head?.visibility = View.VISIBLE

                                globleDialog = null
                            }


                            override fun onError(code: Int, e: String?) {
                                super.onError(code, e)
                                globleDialog = null
                            }

                        })
            }

            // Set inside the builder so the dialog fills the screen.
            height = ViewGroup.LayoutParams.MATCH_PARENT
            width = ViewGroup.LayoutParams.MATCH_PARENT

        }
        globleDialog?.show()
        head?.visibility = View.GONE
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(mNetWorkStateReceiver)
        // Same instances as registered in onCreate, removed one to one.
        NIMClient.getService(AuthServiceObserver::class.java).observeOnlineStatus(loginStatusObserver, false)
        NIMClient.getService(MsgServiceObserve::class.java).observeCustomNotification(customNotification, false)
        NIMClient.getService(MsgServiceObserve::class.java).observeReceiveMessage(messageObserve, false)
        NIMClient.getService(MsgServiceObserve::class.java).observeCustomNotification(observer, false)
    }

}
