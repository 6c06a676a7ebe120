/*
 * Handles taps on the profile video slot using the first VIDEO entry in the current user's apply
 * list. With no such entry the video picker opens. A pending entry shows a toast and a preview,
 * and any other entry opens a dialog offering both replace and delete. Delete is passed to the
 * activity's deleteUserResource.
 */
package com.gartemex.siyu.ui.mine

import android.view.View
import cn.kt.baselib.fragment.BaseDialogFragment
import com.gartemex.siyu.net.ApplyState
import com.gartemex.siyu.net.MediaType
import com.gartemex.siyu.ui.main.bean.UserViewInfo
import com.gartemex.siyu.ui.mine.dialog.ItemActionDialog
import com.gartemex.siyu.util.selectVideo
import com.previewlibrary.GPreviewBuilder
import splitties.toast.createToast

internal class VideoClickListener(private val activity: EditUserInfoActivity) : View.OnClickListener {

    override fun onClick(v: View?) {
        val user = activity.mUser ?: return
        val videoInfo = user.infoFileApplyList?.firstOrNull { it.type == MediaType.VIDEO }
        if (videoInfo == null) {
            // The same selectVideo call is reused for replacing, so both paths go through one
            // picker setup.
            selectVideo(activity,1,15)
        }else if (videoInfo.applyState == ApplyState.UNTREATED){   //未审核
            activity.createToast("视频审核中...", 0).show()

            // The single URL is used both as the preview item and as its video URL, so the
            // previewer plays the video instead of showing a still.
            mutableListOf(UserViewInfo(videoInfo.resourcesUrl ?: "").apply {
                this.setVideoUrl(videoInfo.resourcesUrl?:"")
            }).run {
                GPreviewBuilder.from(activity)
                    .setData(this)
                    .setCurrentIndex(0)
                    .setSingleFling(true)
                    .setDrag(false)
                    .setType(GPreviewBuilder.IndicatorType.Dot)
                    .start()
            }
        } else {
            // Unlike the avatar and album dialogs, delete is enabled here, so the dialog rows are
            // 0 for replace and 1 for delete.
            ItemActionDialog.Builder().setItemText("更换视频")
                .showDel(true)
                .setDialogListener(object : BaseDialogFragment.OnDialogListener<String?> {

                    override fun onClick(position: Int, data: String?) {
                        if (position == 0) { //更换
                            selectVideo(activity,1,15)
                        } else if (position == 1) {
                            // Passes the exact entry found above, which the delete subscriber
                            // later removes from the list by equality.
                            activity.deleteUserResource(videoInfo)

                        }

                    }
                }).build(activity.supportFragmentManager)
        }

    }
}
