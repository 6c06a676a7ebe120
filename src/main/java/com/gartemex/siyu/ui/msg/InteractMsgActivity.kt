/*
 * Shows the logged-in user's "BLOG" interaction notices as a paged list of ten per page, fetched
 * through the request the RecyclerActivity base runs, and opens the matching post screen when an
 * item is tapped. Tapping an unread item sends a read request without waiting for it, and that
 * item is marked read only when the server answers. The title-bar button asks for confirmation and
 * then calls the view model's clear action, and each clearTz emission marks every loaded item read
 * locally.
 */
package com.gartemex.siyu.ui.msg

import android.os.Bundle
import androidx.core.view.ViewCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import cn.kt.baselib.utils.defaultScheduler
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.DynamicType
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.ui.base.RecyclerActivity
import com.gartemex.siyu.ui.main.DynamicImageDetailActivity
import com.gartemex.siyu.ui.main.DynamicTextDetailActivity
import com.gartemex.siyu.ui.main.DynamicVideoDetailActivity
import com.gartemex.siyu.ui.main.bean.DynamicDetailBean
import com.gartemex.siyu.ui.main.bean.InteractMsgBean
import com.gartemex.siyu.ui.main.viewmodel.AppVersionViewModel
import com.gartemex.siyu.ui.msg.adapter.InteractMsgAdapter
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.showConfirmDialog
import com.gartemex.siyu.util.startActivity
import com.gartemex.siyu.util.toRequestBody
import com.google.gson.JsonElement
import io.reactivex.Flowable
import okhttp3.ResponseBody

/**
 * 互动消息
 */
class InteractMsgActivity : RecyclerActivity<InteractMsgBean>() {
    override val adapter: BaseQuickAdapter<InteractMsgBean, BaseViewHolder> by lazy {
        InteractMsgAdapter(mDatas)
    }

    /**
     * The body is built from a map by toRequestBody, and page comes from the base class, so this
     * one call serves every page load.
     */
    override fun request(): Flowable<ResponseBody> {
        return Api.get().post(
            "user/userNotice/appMsg/collection", toRequestBody(
                mapOf(
                    "userId" to loginUser(),
                    "type" to "BLOG",
                    "pageNo" to page,
                    "pageSize" to 10
                )
            )
        )
    }

    protected val mViewModel by lazy {
        ViewModelProvider(this).get(AppVersionViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle("互动消息")
        // Converts 1dp to whole pixels before using it as the elevation; at density 2.75 this
        // gives 2.75 → 2 → 2f.
        ViewCompat.setElevation(
            titleLayout,
            (1 * resources.displayMetrics.density).toInt().toFloat()
        )
        tv_right.text = "全部已读"
        tv_right.setOnClickListener {
            showConfirmDialog(
                msg = "全部已读？",
                right = "确定",
                left = "取消"
            )
            { i: Int, _: String ->
                if (i == 1) {
                    // Only choice 1 starts the bulk clear; any other value leaves the list as it
                    // is.
                    mViewModel.clearAllSystemNotifications()
                }
            }
        }
        mViewModel.clearTz.observe(this, object : Observer<String> {
            override fun onChanged(t: String) {
                // Changes only the items already loaded in mDatas and then redraws the whole list,
                // so no reload is needed to show the change.
                for (bean in mDatas) {
                    bean.lookState = "ALREADY_READING"
                }
                adapter.notifyDataSetChanged()
            }
        })
        adapter.setOnItemClickListener { _, _, position ->
            val dataBean = mDatas[position]
            // A null targetId becomes "", which is still passed on as the detail id.
            val targetId = dataBean.targetId ?: ""
            // Navigation below does not wait for this request, and the item is redrawn as read
            // only if the request succeeds.
            if (dataBean.isRead.not()) {
                readMsg(dataBean)
            }
            // Video posts need the full detail object for DynamicVideoDetailActivity, so they go
            // through getDynamicDetail; the image and text screens take only the id.
            if (dataBean.infoJson?.blogInfoVo?.type == DynamicType.VIDEO) {
                getDynamicDetail(targetId)
            } else if (dataBean.infoJson?.blogInfoVo?.isImage == true) {
                startActivity<DynamicImageDetailActivity>(
                    "id" to targetId
                )
            } else {
                startActivity<DynamicTextDetailActivity>(
                    "id" to targetId
                )
            }
        }
    }

    /**
     * 获取动态详情
     */
    private fun getDynamicDetail(id: String?) {
        showDialog(cancel = false)
        Api.get().post(
            "blog/blogInfo/detail",
            toRequestBody(
                mapOf(
                    "userId" to loginUser(),
                    "id" to (id ?: "")
                )
            )
        ).defaultScheduler().subscribe(
            object : RespSubscriber<DynamicDetailBean>(this) {
                override fun onSuccess(data: DynamicDetailBean?, msg: String?) {
                    // A null body or a null detailVo opens nothing. The server's type decides the
                    // screen again: ORDINARY goes to the image or text screen depending on
                    // isImage, and any other type passes the whole detail object to the video
                    // screen.
                    data?.detailVo?.let {
                        if (it.type == DynamicType.ORDINARY) {
                            if (it.isImage) {
                                startActivity<DynamicImageDetailActivity>(
                                    "id" to id
                                )
                            } else {
                                startActivity<DynamicTextDetailActivity>(
                                    "id" to id
                                )
                            }
                        } else {
                            startActivity<DynamicVideoDetailActivity>(
                                "data" to it
                            )
                        }
                    }
                }

                override fun showToast(): Boolean {
                    return true
                }

                override fun onError(code: Int, msg: String?) {
                    super.onError(code, msg)
                }
            }
        )
    }

    private fun readMsg(info: InteractMsgBean) {
        // Marks one notice read by its showId rather than its targetId; the id travels in the path
        // and no body is sent.
        Api.get().put(
            "user/userNotice/look/msg/${info.showId}"
        ).defaultScheduler().subscribe(object : RespSubscriber<JsonElement>(this) {
            // Sets the same ALREADY_READING value that the bulk clear uses, then redraws the full
            // list.
            override fun onSuccess(data: JsonElement?, msg: String?) {
                info.lookState = "ALREADY_READING"
                adapter.notifyDataSetChanged()
            }

            // Returns false here while getDynamicDetail returns true, so this background call
            // passes a different flag to RespSubscriber.
            override fun showToast(): Boolean {
                return false
            }

            override fun onError(code: Int, msg: String?) {
                super.onError(code, msg)
            }
        })
    }

    override fun afterRequest() {
        super.afterRequest()
        // Runs after every load, so the placeholder appears only when no page has returned any
        // item.
        if (mDatas.isEmpty()) {
            setEmptyView("暂无互动消息")
        }
    }
}
