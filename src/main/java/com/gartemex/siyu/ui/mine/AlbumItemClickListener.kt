/*
 * Handles taps on the edit-profile album grid by reading the tapped entry from the activity's
 * mAlbums list and branching on its state. An entry whose type is 1 opens the media picker
 * straight away; an entry still under review shows a toast plus a full-screen preview; any other
 * entry opens an action dialog whose only offered action reopens the picker. The picker is started
 * for a result, so the activity receives the chosen media in its result callback, told apart by
 * request code.
 */
package com.gartemex.siyu.ui.mine

import android.content.Intent
import android.view.View
import cc.shinichi.library.ImagePreview
import cn.kt.baselib.fragment.BaseDialogFragment
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.gartemex.siyu.net.ApplyState
import com.gartemex.siyu.ui.main.bean.AlbumBean
import com.gartemex.siyu.ui.mine.dialog.ItemActionDialog
import com.gartemex.siyu.ui.picker.SelectorMediaActivity
import com.gartemex.siyu.util.fillIntentArguments
import splitties.toast.createToast

internal class AlbumItemClickListener(private val activity: EditUserInfoActivity) :
    OnItemClickListener {

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The position from the adapter is used directly as an index into mAlbums, so the adapter
        // and that list must stay in the same order; a mismatch gives the wrong item or an
        // IndexOutOfBoundsException.
        val item = activity.mAlbums[position] as AlbumBean
        // Adding uses request code 2, while replacing an existing photo uses 3, letting the result
        // handler know whether to append or swap.
        if (item.type == 1) {
            //添加照片
            val arguments = arrayOf<Pair<String, Any?>>()
            activity.startActivityForResult(Intent(activity, SelectorMediaActivity::class.java).apply {
                this.fillIntentArguments(*arguments)
            }, 2)
        } else {
            // Pending photos cannot be replaced from here; they can only be viewed.
            if (item.applyState == ApplyState.UNTREATED) { // 审核中
                activity.createToast("照片审核中...", 0).show()
                // The preview holds just this one image, hence index 0; a null URL is replaced
                // before being handed to the previewer.
                ImagePreview.getInstance()
                    .setContext(activity)
                    .setIndex(0) // 当前预览的图片
                    .setImage(item.url ?: "")
                    .setEnableClickClose(false)
                    .setEnableDragClose(true)
                    .setShowDownButton(false)
                    .start()
            } else {
                // Delete is hidden, so the dialog offers a single row at position 0.
                ItemActionDialog.Builder()
                    .setItemText("更换照片")
                    .showDel(false)
                    .setDialogListener(object : BaseDialogFragment.OnDialogListener<String?> {
                        override fun onClick(position: Int, data: String?) {
                            // This position is the dialog row and shadows the grid position; it is
                            // always 0 here, so the request code below works out to 0 + 3 = 3.
                            if (position == 0) {//更换
                                //添加照片
                                val arguments2 = arrayOf<Pair<String, Any?>>()
                                activity.startActivityForResult(
                                    Intent(
                                        activity,
                                        SelectorMediaActivity::class.java
                                    ).apply {
                                        this.fillIntentArguments(*arguments2)
                                    }, position + 3
                                )
                            }
                        }

                    }).build(activity.supportFragmentManager)
            }
        }


    }
}
