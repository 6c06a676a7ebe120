/*
 * Records a video in a full-screen camera view and hands the saved file's absolute path back to
 * the caller as the "data" extra with RESULT_OK, then closes. The recording length limit comes
 * from the launching intent. The left button closes the screen without a result, and only the
 * record-success callback produces one.
 */
package com.gartemex.siyu.ui.picker

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import cn.kt.baselib.activity.BaseActivity
import cn.kt.baselib.utils.log
import com.gartemex.siyu.R
import com.hbzhou.open.flowcamera.listener.FlowCameraListener
import kotlinx.android.synthetic.main.activity_video_record.*
import java.io.File

class VideoRecordActivity : BaseActivity() {

    /**
     * Maximum recording time from the "max_time" extra, 30 when the extra is absent; it is read
     * lazily, on first use in onCreate.
     */
    private val max by lazy { intent.getIntExtra("max_time", 30) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val decorView = window.decorView
        // These flags are set before setContentView. They hide the status and navigation bars and
        // lay content out beneath them, and sticky immersive lets bars swiped into view hide
        // again.
        val option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_FULLSCREEN
        decorView.systemUiVisibility = option
        setContentView(R.layout.activity_video_record)

        cameraView.setBindToLifecycle(this)
        cameraView.setRecordVideoMaxTime(max)
        cameraView.setConfirmButtonBg(R.drawable.shape_8d4_e71_24r)

        cameraView.setLeftClickListener(View.OnClickListener {
            finish()
        })

        cameraView.setFlowCameraListener(object : FlowCameraListener {
            override fun captureSuccess(file: File) {

            }

            // The caller reads the path under "data" in its onActivityResult.
            override fun recordSuccess(file: File) {
                log(this, "--------->${file.path}")
                setResult(Activity.RESULT_OK, Intent().apply {
                    putExtra("data", file.absolutePath)
                })
                finish()
            }

            override fun onError(videoCaptureError: Int, message: String, cause: Throwable?) {

            }

        })
    }
}
