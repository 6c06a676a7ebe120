/*
 * A chat settings screen for one IM contact, whose IM account id arrives as the "id" intent extra.
 * On create it looks that account up through "chat/yunXin/info", then chains a second request to
 * "user/userInfo/info" for the matched user, fills the header views and stores the app user id in
 * mUid. Blocking is a two-step change: the NIM FriendService blacklist is changed first, and only
 * when that succeeds is the server relation updated through blackTask. If the server call then
 * fails, the NIM change is reverted.
 */
package com.gartemex.siyu.ui.im.session.activity

import android.os.Bundle
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.visible
import com.gartemex.siyu.R
import com.gartemex.siyu.bean.Resp
import com.gartemex.siyu.bean.UserBean
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.ApiException
import com.gartemex.siyu.net.ReportType
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.ui.im.model.IMUserInfo
import com.gartemex.siyu.ui.main.ReportActivity
import com.gartemex.siyu.ui.main.UserInfoActivity
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.showConfirmDialog
import com.gartemex.siyu.util.startActivity
import com.gartemex.siyu.util.toRequestBody
import com.gartemex.siyu.view.AgeGenderVipView
import com.facebook.drawee.view.SimpleDraweeView
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.friend.FriendService
import io.reactivex.Flowable
import okhttp3.ResponseBody
import splitties.init.appCtx
import splitties.toast.createToast

class ChatUserSettingActivity : TitleActivity() {

    /**
     * The IM account id, used for the NIM blacklist calls and the account lookup. It is separate
     * from mUid, which the server relation and profile screens use.
     */
    private val id by lazy {
        intent.getStringExtra("id")
    }

    /**
     * The app-side user id taken from the profile response. It stays empty until getData succeeds,
     * and the click handlers check it before acting.
     */
    private var mUid = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_user_setting)
        setTitle("聊天设置")
        findViewById<TextView>(R.id.tvUserHome).setOnClickListener {
            if (mUid.isNotEmpty()) {
                startActivity<UserInfoActivity>("id" to mUid)
            }
        }
        findViewById<TextView>(R.id.tvBlack).setOnClickListener {
            if (mUid.isEmpty()) {
                createToast("用户信息异常", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // The branch follows the NIM blacklist at click time, not the button text, so it still
            // picks the right action after the label was set to the failure text.
            if (NIMClient.getService(FriendService::class.java).isInBlackList(id)) {
                NIMClient.getService(FriendService::class.java).removeFromBlackList(id)
                    .setCallback(object : RequestCallback<Void> {
                        override fun onSuccess(p0: Void?) {
                            removeBlack()
                        }

                        override fun onFailed(p0: Int) {
                            appCtx.createToast("取消拉黑失败,请重试", Toast.LENGTH_SHORT).show()
                        }

                        override fun onException(p0: Throwable?) {
                            appCtx.createToast("取消拉黑失败,请重试", Toast.LENGTH_SHORT).show()
                        }
                    })
            } else {

                // Only blocking asks for confirmation; unblocking goes straight to the NIM call.
                showConfirmDialog("拉黑后，你将不再收到对方的消息，并且对方不会看到你的动态消息", "确定", "取消") { button, _ ->
                    // 1 is the confirm button
                    if (button == 1) {
                        NIMClient.getService(FriendService::class.java).addToBlackList(id)
                            .setCallback(object : RequestCallback<Void> {
                                override fun onSuccess(p0: Void?) {
                                    blackUser()
                                }

                                override fun onFailed(p0: Int) {
                                    appCtx.createToast("拉黑失败,请重试", Toast.LENGTH_SHORT).show()
                                }

                                override fun onException(p0: Throwable?) {
                                    appCtx.createToast("拉黑失败,请重试", Toast.LENGTH_SHORT).show()
                                }
                            })
                    }
                }
            }
        }

        findViewById<TextView>(R.id.tvReport).setOnClickListener {
            if (mUid.isNotEmpty()) {
                startActivity<ReportActivity>("id" to mUid, "type" to ReportType.USER)
            }
        }

        // The overlay stays visible until onRequestFinish hides it.
        findViewById<FrameLayout>(R.id.flLoading).visible()

        getData()

        // The first label comes from the local NIM blacklist synchronously, before any network
        // result arrives.
        if (NIMClient.getService(FriendService::class.java).isInBlackList(id)) {
            findViewById<TextView>(R.id.tvBlack).text = "取消拉黑"
        } else {
            findViewById<TextView>(R.id.tvBlack).text = "拉黑"
        }
    }

    private fun getData() {
        // The first response body is parsed by hand. If it succeeds and has entries, the flow
        // continues with the profile request. An empty list or a failure code becomes an
        // ApiException, so the subscriber's onError handles both cases.
        Api.get().get("chat/yunXin/info", mapOf("accIds" to id)).flatMap {
            val data = Gson().fromJson<Resp<ArrayList<IMUserInfo>>>(
                it.charStream(),
                object : TypeToken<Resp<ArrayList<IMUserInfo>>>() {}.type
            )
            if (data.isSuccess) {
                if (data.data.isNullOrEmpty()) {
                    Flowable.error<ResponseBody>(ApiException(-1, "用户信息异常"))
                } else {
                    Api.get().get(
                        "user/userInfo/info",
                        mapOf("userId" to loginUser(), "targetId" to (data.data!![0].userId ?: ""))
                    )
                }
            } else {
                Flowable.error<ResponseBody>(ApiException(data.code, data.msg))
            }
        }.defaultScheduler().subscribe(object : RespSubscriber<UserBean>(this) {
            // A null body leaves mUid empty, so the home, block and report actions stay inert.
            override fun onSuccess(data: UserBean?, msg: String?) {
                data?.let {
                    mUid = it.userId ?: ""
                    findViewById<SimpleDraweeView>(R.id.avatar).setImageURI(it.avatar)
                    findViewById<TextView>(R.id.tvName).text = it.nickName
                    findViewById<AgeGenderVipView>(R.id.tv_gender_age).update(it)
                }
            }

            override fun showToast(): Boolean {
                return true
            }

            override fun onError(code: Int, error: String?) {
                super.onError(code, error)
            }
        })
    }

    /**
     * This runs only after the NIM add succeeded. On server failure it removes the user from the
     * NIM blacklist again, without waiting for a callback, and puts the failure text on the
     * button.
     */
    private fun blackUser() {
        blackTask("ADD") {
            if (it) {
                findViewById<TextView>(R.id.tvBlack).text = "取消拉黑"
            } else {
                NIMClient.getService(FriendService::class.java).removeFromBlackList(id)
                findViewById<TextView>(R.id.tvBlack).text = "拉黑失败"
            }
        }
    }

    /**
     * This mirrors blackUser. If the server cancel fails, the user is re-added to the NIM
     * blacklist and a toast is shown, so the local and server states stay aligned.
     */
    private fun removeBlack() {
        blackTask("CANCEL") {
            if (it) {
                findViewById<TextView>(R.id.tvBlack).text = "拉黑"
            } else {
                NIMClient.getService(FriendService::class.java).addToBlackList(id)
                createToast("取消拉黑失败", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * A non-cancellable dialog is shown, then a relation change for loginUser to mUid is posted,
     * with operationType "ADD" or "CANCEL". The block gets true on success and false on error.
     */
    private fun blackTask(type: String, block: (Boolean) -> Unit) {
        showDialog(canCancel = false)
        Api.get().post(
            "user/userRelation/setRelation",
            mapOf(
                "userId" to loginUser(),
                "targetId" to mUid,
                "operationType" to type,
                "setType" to "NO"
            ).toRequestBody()
        ).defaultScheduler().subscribe(object : RespSubscriber<JsonElement>(this) {
            override fun onSuccess(data: JsonElement?, msg: String?) {
                block(true)
            }

            override fun showToast(): Boolean {
                return true
            }

            override fun onError(code: Int, error: String?) {
                super.onError(code, error)
                // The base error handling runs before the rollback callback.
                block(false)
            }

        })
    }


    /**
     * Besides the base hook's own work, this hides the loading overlay that onCreate shows.
     */
    override fun onRequestFinish() {
        super.onRequestFinish()
        findViewById<FrameLayout>(R.id.flLoading).gone()
    }

}
