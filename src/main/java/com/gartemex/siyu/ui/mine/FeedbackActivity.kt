/*
 * Collects a feedback message and an optional image, then posts them to the user/userFeedback
 * endpoint. Typing updates a character counter, and tapping the image opens SelectPhotoDialog,
 * whose returned path is stored in filePath. submit checks the text and, when a photo was picked,
 * compresses and uploads it first so its URL can go into the request. Both paths go through
 * feedback, which calls showDialog and closes the screen on success.
 */
package com.gartemex.siyu.ui.mine

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import cn.kt.baselib.activity.SelectPhotoDialog
import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.utils.BitmapUtils
import cn.kt.baselib.utils.bind
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.ioScheduler
import com.gartemex.siyu.R
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.FileUpload
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.util.fillIntentArguments
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.toRequestBody
import com.google.gson.JsonObject
import com.jakewharton.rxbinding3.widget.afterTextChangeEvents
import io.reactivex.Flowable
import kotlinx.android.synthetic.main.activity_feedback.*
import okhttp3.ResponseBody
import splitties.toast.createToast
import java.util.concurrent.TimeUnit

class FeedbackActivity : TitleActivity() {

    /**
     * An empty string means no image is chosen, and submit uses this to decide whether to upload
     * anything.
     */
    private var filePath = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)
        setTitle("产品反馈")


        // The counter updates only after typing pauses for 300 ms, and the first emission on
        // subscribe is skipped.
        val disposable = etContent.afterTextChangeEvents()
                .skipInitialValue()
                .debounce(300, TimeUnit.MILLISECONDS)
                .defaultScheduler()
                .subscribe {
                    // The limit shown is always 50, so 12 typed characters display as "12/50".
                    tvCount.text = "${it.editable?.length ?: 0}/${50}"
                }
        disposable.bind(this)


        imageView.setOnClickListener {
            showChooseImageDialog()
        }

        tvSubmit.setOnClickListener {
            submit()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 0 matches the one used in showChooseImageDialog, and a cancelled result
        // leaves filePath unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == 0) {
            data?.let {
                val path = it.getStringExtra(SelectPhotoDialog.PATH)
                // A result without a PATH extra resets filePath to empty, so submit falls back to
                // the text-only post.
                filePath = path ?: ""
                imageView.setImageURI("file://$filePath")
            }
        }
    }

    private fun submit() {
        val content = etContent.text.toString().trim()
        // Because the text is trimmed first, input made only of whitespace is rejected and nothing
        // is sent.
        if (content.isEmpty()) {
            createToast("请输入您的反馈意见", Toast.LENGTH_SHORT).show()
            return
        }
        val params = mutableMapOf<String, Any?>()
        params["content"] = content
        params["userId"] = loginUser()

        if (filePath.isEmpty()) {
            feedback(Api.get().post("user/userFeedback", params.toRequestBody()))
        } else {
            // The post runs only after the upload emits its URL, which is stored as imgUrl. If
            // compression or upload fails, the error goes to the subscriber and the feedback
            // request is never made.
            val flow = Flowable.just(filePath)
                    .flatMap {
                        FileUpload.uploadImage(BitmapUtils.compressImageFile(it)).ioScheduler()
                    }
                    .flatMap {
                        params["imgUrl"] = it
                        Api.get().post("user/userFeedback", params.toRequestBody()).ioScheduler()
                    }
            feedback(flow)
        }
    }

    private fun feedback(flow: Flowable<ResponseBody>) {
        showDialog()
        flow.defaultScheduler().defaultScheduler().subscribe(object : RespSubscriber<JsonObject>(this, null) {
            // On success the screen shows a toast and finishes.
            override fun onSuccess(result: JsonObject?, msg: String?) {
                createToast("反馈成功", Toast.LENGTH_SHORT).show()
                finish()
            }

            override fun onError(code: Int, msg: String?) {
                super.onError(code, msg)
            }

            override fun showToast(): Boolean {
                return true
            }
        })
    }

    private fun showChooseImageDialog() {
        val intent = Intent(this, SelectPhotoDialog::class.java)
        intent.fillIntentArguments(arrayOf())
        startActivityForResult(intent, 0)
    }
}
