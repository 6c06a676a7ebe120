/*
 * Shows a bottom-anchored, full-screen dialog with settings for one chat peer, identified by an IM
 * account id passed in the arguments. On view creation it loads the peer's profile in two chained
 * requests: IM account id to app user id, then app user id to profile. The profile load fills the
 * header and `mUid`, and every action button depends on `mUid`. Blocking works in two steps: the
 * peer is first added to or removed from the NetEase IM blacklist, then the change is synced to
 * the server relation endpoint, and the IM change is reverted if the sync fails.
 */
package com.gartemex.siyu.ui.im.dialog

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import cn.kt.baselib.fragment.BaseDialogFragment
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
import com.gartemex.siyu.util.fillIntentArguments
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.showConfirmDialog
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

import splitties.init.appCtx
import splitties.toast.toast

class AudioRoomChatSettingActivity : BaseDialogFragment<String>() {

    /**
     * IM account id of the peer, read once from the "id" argument; it falls back to an empty
     * string when the argument is absent.
     */
    private val targetId by lazy {
        arguments?.getString("id") ?: ""
    }

    /**
     * App-side user id of the peer. It stays empty until getData succeeds, so the home, block and
     * report buttons do nothing or warn until then.
     */
    private var mUid = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_audio_room_chat_setting, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style has to be set here, before the dialog is built, because DialogFragment applies
        // the style only when it creates its dialog.
        setStyle(STYLE_NO_FRAME, R.style.AudioRoomChatStyle)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Stretches the window to full screen and pins it to the bottom; touching outside the
        // content cancels the dialog.
        dialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        dialog?.window?.setGravity(Gravity.BOTTOM)
        dialog?.setCanceledOnTouchOutside(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.tvUserHome).setOnClickListener {
            if (mUid.isNotEmpty()) {
                val intent = Intent(context, UserInfoActivity::class.java)
                fillIntentArguments(intent, arrayOf<Pair<String, Any?>>("id" to mUid))
                startActivity(intent)
            }
        }
        view.findViewById<ImageView>(R.id.ivBack).setOnClickListener { dismissAllowingStateLoss() }
        view.findViewById<TextView>(R.id.tvBlack).setOnClickListener {
            // The server sync in blackTask sends `mUid` as the target, so blocking is refused
            // until the profile has loaded.
            if (mUid.isEmpty()) {
                (context ?: appCtx).toast("用户信息异常")
                return@setOnClickListener
            }
            // The IM SDK's local blacklist decides the direction. An already-blocked peer is
            // unblocked at once, while a new block first asks for confirmation.
            if (NIMClient.getService(FriendService::class.java).isInBlackList(targetId)) {//已经拉黑
                NIMClient.getService(FriendService::class.java)
                    .removeFromBlackList(targetId)
                    .setCallback(object : RequestCallback<Void> {
                        override fun onSuccess(p0: Void?) {
                            // Runs only after the IM unblock succeeds; removeBlack then records
                            // the change on the server.
                            removeBlack()
                        }

                        override fun onFailed(p0: Int) {
                            appCtx.toast("取消拉黑失败,请重试")
                        }

                        override fun onException(p0: Throwable?) {
                            appCtx.toast("取消拉黑失败,请重试")
                        }

                    })
            } else {
                activity?.run {
                    showConfirmDialog("拉黑后，你将不再收到对方的消息，并且对方不会看到你的动态消息", "确定", "取消") { op, _ ->
                        if (op == 1) {
                            NIMClient.getService(FriendService::class.java).addToBlackList(targetId)
                                .setCallback(object : RequestCallback<Void> {
                                    override fun onSuccess(p0: Void?) {
                                        blackUser()
                                    }

                                    override fun onFailed(p0: Int) {
                                        appCtx.toast("拉黑失败,请重试")
                                    }

                                    override fun onException(p0: Throwable?) {
                                        appCtx.toast("拉黑失败,请重试")
                                    }

                                })
                        }
                    }
                }
            }
        }
        view.findViewById<TextView>(R.id.tvReport).setOnClickListener {
            if (mUid.isNotEmpty()) {
                val intent = Intent(context, ReportActivity::class.java)
                fillIntentArguments(
                    intent,
                    arrayOf<Pair<String, Any?>>(
                        "id" to mUid,
                        "type" to ReportType.USER
                    )
                )
                startActivity(intent)
            }
        }
        // The loading overlay stays visible until onRequestFinish hides it.
        view.findViewById<FrameLayout>(R.id.flLoading).visible()
        getData()
        // The initial label comes from the IM blacklist, not from the server relation, so both can
        // differ if an earlier sync failed without being reverted.
        if (NIMClient.getService(FriendService::class.java).isInBlackList(targetId)) {//已经拉黑
            view.findViewById<TextView>(R.id.tvBlack).text = "取消拉黑"
        } else {
            view.findViewById<TextView>(R.id.tvBlack).text = "拉黑"
        }

    }

    private fun getData() {
        // First request: it maps the IM account id to app users through the "accIds" query
        // parameter.
        Api.get().get("chat/yunXin/info", mapOf("accIds" to targetId))
            .flatMap {
                // The raw body is parsed by hand into a list envelope, because the next request
                // depends on a field inside it.
                val info: Resp<ArrayList<IMUserInfo>> = Gson().fromJson(
                    it.charStream(),
                    object : TypeToken<Resp<ArrayList<IMUserInfo>>>() {

                    }.type
                )
                if (info.isSuccess()) {
                    // If the call succeeds but the list is empty, the result becomes
                    // ApiException(-1, ...); a failed envelope passes on its own code and message.
                    // Either way the chain ends in the subscriber's onError.
                    if (info.data.isNullOrEmpty()) Flowable.error(ApiException(-1, "用户信息异常"))
                    else Api.get().get("user/userInfo/data/${info.data!![0].userId}")
                } else Flowable.error(ApiException(info.code, info.msg))
            }.defaultScheduler()
            .subscribe(object : RespSubscriber<UserBean>(this) {
                override fun onSuccess(data: UserBean?, msg: String) {
                    data?.run {
                        // A profile without userId leaves `mUid` empty, which keeps the action
                        // buttons disabled.
                        mUid = userId ?: ""
                        requireView().findViewById<SimpleDraweeView>(R.id.avatar).setImageURI(avatar)
                        requireView().findViewById<TextView>(R.id.tvName).text = nickName
                        requireView().findViewById<AgeGenderVipView>(R.id.tv_gender_age).update(data)
                    }
                }

                override fun showToast() = true

                override fun onError(code: Int, msg: String?) {
                    super.onError(code, msg)
                }
            })
    }

    /**
     * 拉黑用户
     */
    private fun blackUser() {
        // Blocks on the server with "ADD". If the server rejects it, the IM block just made is
        // undone and the label returns to the unblocked text, so both sides stay in step.
        blackTask("ADD") {
            if (it)
                requireView().findViewById<TextView>(R.id.tvBlack).text = "取消拉黑"
            else {
                NIMClient.getService(FriendService::class.java).removeFromBlackList(targetId)
                requireView().findViewById<TextView>(R.id.tvBlack).text = "拉黑"
            }
        }
    }

    /**
     * 取消拉黑
     */
    private fun removeBlack() {
        // The "CANCEL" counterpart: if the server sync fails, the peer is added back to the IM
        // blacklist and the label keeps the blocked text.
        blackTask("CANCEL") {
            if (it)
                requireView().findViewById<TextView>(R.id.tvBlack).text = "拉黑"
            else {
                NIMClient.getService(FriendService::class.java).addToBlackList(targetId)
                (context ?: appCtx).toast("取消拉黑失败")
            }
        }
    }

    /**
     * Posts the relation change from the logged-in user to `mUid` with setType "NO". The callback
     * gets true on success and false after the base error handling has run.
     */
    private fun blackTask(type: String, block: (Boolean) -> Unit) {
        Api.get().post(
            "user/userRelation/setRelation", mapOf(
                "userId" to loginUser(),
                "targetId" to mUid,
                "operationType" to type,
                "setType" to "NO"
            ).toRequestBody()
        ).defaultScheduler()
            .subscribe(object : RespSubscriber<JsonElement>(this) {
                override fun onSuccess(data: JsonElement?, msg: String) {
                    block(true)
                }

                override fun showToast() = true

                override fun onError(code: Int, msg: String?) {
                    super.onError(code, msg)
                    block(false)
                }
            })
    }

    override fun onRequestFinish() {
        super.onRequestFinish()
        // Hides the loading overlay that onViewCreated showed before getData.
        requireView().findViewById<FrameLayout>(R.id.flLoading).gone()
    }
}
