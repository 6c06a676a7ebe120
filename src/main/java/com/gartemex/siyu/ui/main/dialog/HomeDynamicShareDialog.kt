/*
 * A bottom sheet that offers ways to share the dynamic it receives under the "data" argument. The
 * friends button opens ChooseFriendActivity with the dynamic. The other share buttons go through
 * share(), which builds a type, an image and a title from the bean and passes them to mobShare
 * with a platform name. deleteDynamic sends a delete request, then broadcasts the removed id
 * locally and closes the sheet.
 */
package com.gartemex.siyu.ui.main.dialog

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.core.os.bundleOf

import cn.kt.baselib.utils.defaultScheduler
import cn.sharesdk.tencent.qq.QQ
import cn.sharesdk.tencent.qzone.QZone
import cn.sharesdk.wechat.favorite.WechatFavorite
import cn.sharesdk.wechat.friends.Wechat

import com.gartemex.siyu.R
import com.gartemex.siyu.dialog.base.BaseBottomSheetDialogFragment
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.DynamicType
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.ui.main.bean.DynamicBean
import com.gartemex.siyu.ui.msg.ChooseFriendActivity
import com.gartemex.siyu.util.ShareType
import com.gartemex.siyu.util.fillIntentArguments
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.sendLocalBroadcast
import com.gartemex.siyu.util.mobShare

import com.google.gson.JsonObject

import kotlinx.android.synthetic.main.dialog_home_dynamic_share.view.*

import splitties.toast.toast

/**
 * 动态分享
 */
class HomeDynamicShareDialog : BaseBottomSheetDialogFragment() {

    /**
     * Read once, on first use. The non-null cast requires the arguments to hold a DynamicBean
     * under "data", or the first access throws.
     */
    private val mDynamicBean by lazy { arguments?.getSerializable("data") as DynamicBean }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.setCanceledOnTouchOutside(true)
    }

    override fun layoutId() = R.layout.dialog_home_dynamic_share

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        this.view!!.tvFriends.setOnClickListener {
            val intent = Intent(context, ChooseFriendActivity::class.java)
            // Sends type 1 together with the whole dynamic. The sheet is dismissed right after the
            // activity is launched.
            fillIntentArguments(intent, arrayOf<Pair<String, Any?>>(
                "type" to 1,
                "data" to mDynamicBean
            ))
            startActivityForResult(intent, 0)
            dismissAllowingStateLoss()
        }

        this.view!!.tvWeChat.setOnClickListener {
            share(Wechat.NAME)
        }

        this.view!!.tvWxCircle.setOnClickListener {
            share(WechatFavorite.NAME)
        }

        this.view!!.tvQQ.setOnClickListener {
            share(QQ.NAME)
        }

        this.view!!.tvQQZone.setOnClickListener {
            share(QZone.NAME)
        }

        this.view!!.tvCancel.setOnClickListener {
            dismiss()
        }
    }

    private fun share(platform: String) {
        // Only video dynamics get VIDEO_DYNAMIC; every other DynamicType is shared as an ordinary
        // dynamic.
        val type = if (mDynamicBean.type == DynamicType.VIDEO) {
            ShareType.VIDEO_DYNAMIC
        } else {
            ShareType.ORDINGRY_DYNAMIC
        }

        // Video dynamics use the first resource's cover and other dynamics use its resource URL.
        // If that is null, the user avatar is used, then "". For example, a text dynamic with no
        // resources but with an avatar shares the avatar.
        val imageUrl = if (mDynamicBean.type == DynamicType.VIDEO) {
            mDynamicBean.firstResource?.coverUrl ?: mDynamicBean?.userAvatar ?: ""
        } else {
            mDynamicBean.firstResource?.resourcesUrl ?: mDynamicBean?.userAvatar ?: ""
        }

        // If the fragment has no activity, share returns without sharing. The title is the
        // nickname followed by the "的动态" suffix.
        mobShare(
            activity ?: return, platform,
            type,
            mDynamicBean?.id ?: "",
            imageUrl,
            "${mDynamicBean.userNickName}的动态",
            mDynamicBean?.content ?: ""
        )
    }

    /**
     * Deletes through a path built from the dynamic id and the logged-in user. The broadcast
     * carries the id so receivers can drop that dynamic, and the sheet closes only on success.
     */
    private fun deleteDynamic() {
        Api.get()
            .delete("blog/blogInfo/${mDynamicBean.id}/${loginUser()}")
            .defaultScheduler()
            .subscribe(object : RespSubscriber<JsonObject>(this, null) {

                override fun showToast() = true

                override fun onSuccess(resp: JsonObject, msg: String) {
                    toast("删除成功")
                    sendLocalBroadcast("com.gartemex.siyu.action.delete_dynamic", bundleOf("id" to mDynamicBean.id))
                    dismissAllowingStateLoss()
                }
            })
    }
}
