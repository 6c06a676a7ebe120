/*
 * Handles taps on the profile avatar using the activity's current user. The first AVATAR entry in
 * the user's apply list decides the outcome: if it is under review, a toast and a read-only
 * preview are shown. Otherwise, including when there is no avatar entry at all, a one-item dialog
 * lets the user pick a new image through the media picker, started for a result with request code
 * 0.
 */
package com.gartemex.siyu.ui.mine

import android.content.Intent
import android.view.View
import cc.shinichi.library.ImagePreview
import cn.kt.baselib.fragment.BaseDialogFragment
import com.gartemex.siyu.net.ApplyState
import com.gartemex.siyu.net.MediaType
import com.gartemex.siyu.ui.mine.dialog.ItemActionDialog
import com.gartemex.siyu.ui.picker.SelectorMediaActivity
import com.gartemex.siyu.util.fillIntentArguments
import splitties.toast.createToast

internal class AvatarClickListener(private val activity: EditUserInfoActivity) :
    View.OnClickListener {

    override fun onClick(v: View?) {
        // With no loaded user the tap is silently ignored.
        val user = activity.mUser ?: return
        val infoFile =
            user.infoFileApplyList?.firstOrNull { it.type == MediaType.AVATAR }

        // When no avatar entry exists, infoFile is null, the safe call yields null, the comparison
        // is false, and the flow falls through to the change dialog.
        if (infoFile?.applyState == ApplyState.UNTREATED) {    //未审核的头像
            activity.createToast("头像审核中...", 0).show()
            ImagePreview.getInstance()
                .setContext(activity)
                .setIndex(0) // 当前预览的图片
                .setImage(infoFile.resourcesUrl ?: "")
                .setEnableClickClose(false)
                .setEnableDragClose(true)
                .setShowDownButton(false)
                .start()
            // The early return keeps a pending avatar from also opening the change dialog.
            return
        }
        ItemActionDialog.Builder().setItemText("更换头像")
            .showDel(false)
            .setDialogListener(object : BaseDialogFragment.OnDialogListener<String?> {

                override fun onClick(position: Int, data: String?) {
                    // Request code 0 marks an avatar result, separate from the album codes 2 and
                    // 3.
                    if (0 == position) {      //更换头像

                        activity.startActivityForResult(
                            Intent(activity, SelectorMediaActivity::class.java).apply {
                                this.fillIntentArguments(
                                    *arrayOf<Pair<String, Any?>>()
                                )
                            }, 0
                        )
                    }
                }
            }).build(activity.supportFragmentManager)

    }
}
