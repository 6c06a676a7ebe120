/*
 * Applies one page of comments to DynamicTextDetailActivity. The activity's page counter decides
 * whether mComments is appended to or replaced, and the adapter's load-more state is set to match.
 * The activity owns page; this subscriber only reads it or steps it back.
 */
package com.gartemex.siyu.ui.main

import cn.kt.baselib.net.RequestHelper
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.ui.main.bean.CommentBean
import java.lang.reflect.Type

class DynamicTextDetailActivityCommentListSubscriber(
    private val errorToast: Boolean,
    helper: RequestHelper,
    type: Type,
    private val activity:DynamicTextDetailActivity
): RespSubscriber(helper, type) {

    override fun showToast(): Boolean {
        return errorToast
    }

    override fun onSuccess(response: Any, message: String) {
        val resp = response as ArrayList<CommentBean>?
        if (resp!=null && resp.isNotEmpty()) {
            // Page 2 or later appends the batch and finishes the load-more spinner, while page 1
            // clears and refills the list.
            if(activity.page>1){
                activity.mComments.addAll(resp)
                activity.adapter.loadMoreModule.loadMoreComplete()
            }else{
                activity.mComments.apply {
                    clear()
                    addAll(resp)
                }
            }
        }else{
            // A null or empty first page ends loading with loadMoreEnd(true), and a later empty
            // page ends it with the default argument.
            if (activity.page==1){
                activity.adapter.loadMoreModule.loadMoreEnd(true)
            }else{
                // nothing more on this page, step back so the next load retries it
                activity.page--
                activity.adapter.loadMoreModule.loadMoreEnd()
            }
        }
        // Runs on every path, so any list change reaches the adapter.
        activity.adapter.notifyDataSetChanged()
    }

    override fun onError(code: Int, error: String) {
        super.onError(code, error)
    }
}
