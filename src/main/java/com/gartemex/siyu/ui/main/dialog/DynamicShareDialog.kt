/*
 * A bottom-sheet dialog that offers share, report and delete actions for one dynamic post, passed
 * in under the "data" argument. The post is read lazily from the arguments and compared with the
 * logged-in user to decide whether Delete or Report is shown. The share buttons go through
 * share(), which picks a share type and an image from the post and hands them to mobShare. Delete
 * asks for confirmation first, then deleteDynamic() calls the API and broadcasts the removed id.
 */
package com.gartemex.siyu.ui.main.dialog

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.core.os.bundleOf

import cn.kt.baselib.activity.BaseActivity
import cn.kt.baselib.fragment.BaseDialogFragment
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.visible
import cn.sharesdk.tencent.qq.QQ
import cn.sharesdk.tencent.qzone.QZone
import cn.sharesdk.wechat.favorite.WechatFavorite
import cn.sharesdk.wechat.friends.Wechat

import com.gartemex.siyu.R
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.DynamicType
import com.gartemex.siyu.net.ReportType
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.ui.main.ReportActivity
import com.gartemex.siyu.ui.main.bean.DynamicBean
import com.gartemex.siyu.ui.msg.ChooseFriendActivity
import com.gartemex.siyu.util.ShareType
import com.gartemex.siyu.util.fillIntentArguments
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.mobShare
import com.gartemex.siyu.util.sendLocalBroadcast
import com.gartemex.siyu.util.showConfirmDialog
import com.google.gson.JsonObject

import splitties.init.appCtx
import splitties.toast.createToast

class DynamicShareDialog : BaseDialogFragment<String>() {

    /**
     * The cast assumes the "data" argument holds a DynamicBean; if it is missing, the first access
     * throws.
     */
    private val mDynamicBean by lazy {
        arguments?.getSerializable("data") as DynamicBean
    }

    /**
     * Compares the logged-in user with the post's author, which decides whether Delete or Report
     * is visible.
     */
    private val isSelf by lazy {
        loginUser() == mDynamicBean.userId
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.FadeDialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.window?.also {
            // The height is fixed at 300dp converted to pixels, so a density of 3.0 gives 900px,
            // while the width fills the screen.
            it.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                (300 * context!!.resources.displayMetrics.density).toInt())
        }
        dialog?.window?.setGravity(Gravity.BOTTOM)
        dialog?.setCanceledOnTouchOutside(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_dynamic_share, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.tvFriends).setOnClickListener {
            val intent = Intent(context, ChooseFriendActivity::class.java)
            // Hands the post to the friend picker, then closes the dialog, allowing state loss so
            // the dismiss still works after state has been saved.
            fillIntentArguments(intent, arrayOf("type" to 1, "data" to mDynamicBean))
            startActivityForResult(intent, 0)
            dismissAllowingStateLoss()
        }
        requireView().findViewById<TextView>(R.id.tvWeChat).setOnClickListener {
            share(Wechat.NAME)
        }
        requireView().findViewById<TextView>(R.id.tvWxCircle).setOnClickListener {
            share(WechatFavorite.NAME)
        }
        requireView().findViewById<TextView>(R.id.tvQQ).setOnClickListener {
            share(QQ.NAME)
        }
        requireView().findViewById<TextView>(R.id.tvQQZone).setOnClickListener {
            share(QZone.NAME)
        }
        requireView().findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            dismiss()
        }
        requireView().findViewById<TextView>(R.id.tvReport).setOnClickListener {
            val intent = Intent(context, ReportActivity::class.java)
            // The report targets the post's author (ReportType.USER), not the post itself.
            fillIntentArguments(intent, arrayOf("id" to mDynamicBean.userId, "type" to ReportType.USER))
            startActivity(intent)
            dismissAllowingStateLoss()
        }
        requireView().findViewById<TextView>(R.id.tvDelete).setOnClickListener {
            (activity as BaseActivity).showConfirmDialog("确认删除该条动态吗？", "删除") { which, _ ->
                // 1 is the confirm button
                if (which == 1) {
                    deleteDynamic()
                }
            }
        }

        // Own posts show Delete and hide Report, and other users' posts show the reverse.
        if (isSelf) {
            requireView().findViewById<TextView>(R.id.tvDelete).visible()
            requireView().findViewById<TextView>(R.id.tvReport).gone()
        } else {
            requireView().findViewById<TextView>(R.id.tvDelete).gone()
            requireView().findViewById<TextView>(R.id.tvReport).visible()
        }
    }

    private fun deleteDynamic() {
        // The request path carries both the post id and the logged-in user's id.
        Api.get().delete("blog/blogInfo/${mDynamicBean.id}/${loginUser()}").defaultScheduler()
            .subscribe(object : RespSubscriber<JsonObject>(this, null) {
                override fun showToast(): Boolean {
                    return true
                }

                override fun onSuccess(data: JsonObject, msg: String) {
                    // Falls back to the application context if the fragment has been detached by
                    // the time the response arrives.
                    createToast(context ?: appCtx, "删除成功", Toast.LENGTH_SHORT).show()
                    // Any receiver registered for this local action gets the deleted post's id and
                    // can remove it from its list.
                    sendLocalBroadcast("com.gartemex.siyu.action.delete_dynamic",
                        bundleOf("id" to mDynamicBean.id))
                    dismissAllowingStateLoss()
                }

                override fun onError(code: Int, err: String?) {
                    super.onError(code, err)
                }
            })
    }

    private fun share(platform: String) {
        // Video posts are shared as VIDEO_DYNAMIC, and every other type as the ordinary kind.
        val shareType =
            if (mDynamicBean.type == DynamicType.VIDEO) ShareType.VIDEO_DYNAMIC else ShareType.ORDINGRY_DYNAMIC
        // Video posts use the first resource's cover and other posts use its resource URL; either
        // one falls back to the author's avatar, then to an empty string.
        val imgUrl = if (mDynamicBean.type == DynamicType.VIDEO)
            mDynamicBean.firstResource?.coverUrl ?: mDynamicBean.userAvatar ?: ""
        else mDynamicBean.firstResource?.resourcesUrl ?: mDynamicBean.userAvatar ?: ""
        // With no attached activity the method returns without sharing; the title is the author's
        // nickname followed by "的动态", and the last argument is left empty.
        mobShare(activity ?: return, platform, shareType, mDynamicBean.id ?: "",
            imgUrl, "${mDynamicBean.userNickName}的动态", "")
    }
}
