/*
 * Works as a pass-through screen. It reads the post id, asks the server for the post detail with
 * the current user's id, starts the matching detail screen and finishes itself on every outcome.
 * With no id it finishes at once and sends no request.
 */
package com.gartemex.siyu.ui.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import cn.kt.baselib.activity.BaseActivity
import cn.kt.baselib.utils.defaultScheduler
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.DynamicType
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.ui.main.bean.DynamicDetailBean
import com.gartemex.siyu.util.fillIntentArguments
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.toRequestBody

/**
 * Opens a post from a shared link or a notice: loads its detail by id and hands over to the video,
 * image or text detail screen (as MsgViewHolderDynamic does), then closes.
 */
class DynamicDetailActivity : BaseActivity() {

    private val dynamicId by lazy { intent.getStringExtra("id") ?: "" }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (dynamicId.isEmpty()) {
            finish()
            return
        }
        showDialog()
        Api.get().post(
            Api.GET_BLOG_INFO_DETAIL,
            mapOf("userId" to loginUser(), "id" to dynamicId).toRequestBody()
        ).defaultScheduler().subscribe(object : RespSubscriber<DynamicDetailBean>(this) {
            override fun onSuccess(data: DynamicDetailBean?, msg: String?) {
                // Null data or a null detailVo starts nothing; the screen still closes in
                // onComplete.
                data?.detailVo?.let { detail ->
                    val target = when {
                        detail.type == DynamicType.VIDEO -> DynamicVideoDetailActivity::class.java
                        detail.isImage -> DynamicImageDetailActivity::class.java
                        else -> DynamicTextDetailActivity::class.java
                    }
                    val next = Intent(this@DynamicDetailActivity, target)
                    // The video screen gets the whole detail under "data", the others only its id
                    // under "id"; all get an empty "type".
                    fillIntentArguments(
                        next,
                        if (detail.type == DynamicType.VIDEO) arrayOf("data" to detail, "type" to "")
                        else arrayOf("id" to detail.id, "type" to "")
                    )
                    startActivity(next)
                }
            }

            // Finishing here and in onError closes this screen after success, empty data or
            // failure, leaving only the started detail screen.
            override fun onComplete() {
                super.onComplete()
                finish()
            }

            override fun onError(code: Int, msg: String?) {
                super.onError(code, msg)
                finish()
            }
        })
    }

    companion object {
        /** [isVideo] and [bean] come from the caller's own look-up; the screen is chosen from the detail it loads. */
        fun startThis(context: Context, viewNum: String, id: String, isVideo: String, bean: BloggerDynamicBean?) {
            val intent = Intent(context, DynamicDetailActivity::class.java)
            fillIntentArguments(intent, arrayOf("id" to id, "viewNum" to viewNum, "isVideo" to isVideo, "bean" to bean))
            context.startActivity(intent)
        }
    }
}
