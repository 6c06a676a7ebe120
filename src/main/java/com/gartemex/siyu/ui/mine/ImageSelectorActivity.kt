package com.gartemex.siyu.ui.mine

import android.app.Activity
import android.content.Intent
import com.gartemex.siyu.ui.picker.SelectorMediaActivity

/**
 * Opens the app's media picker (SelectorMediaActivity) for images; the caller gets the chosen paths
 * as the "select_result" string list in onActivityResult. Single mode returns at the first pick.
 */
object ImageSelectorActivity {
    const val MODE_MULTIPLE = 1
    const val MODE_SINGLE = 2

    @JvmStatic
    fun start(
        activity: Activity,
        maxSelectNum: Int,
        mode: Int,
        isShow: Boolean,
        enablePreview: Boolean,
        enableCrop: Boolean,
        selected: ArrayList<String>?,
        requestCode: Int
    ) {
        val intent = Intent(activity, SelectorMediaActivity::class.java)
        // one picture asked for: the picker returns it at the first tap
        intent.putExtra("select_count_mode", if (mode == MODE_MULTIPLE && maxSelectNum > 1) 1 else 0)
        intent.putExtra("select_media_mode", 1)
        intent.putExtra("max_select_count", maxSelectNum)
        intent.putExtra("show_camera", isShow)
        selected?.let { intent.putStringArrayListExtra("default_list", it) }
        activity.startActivityForResult(intent, requestCode)
    }
}
