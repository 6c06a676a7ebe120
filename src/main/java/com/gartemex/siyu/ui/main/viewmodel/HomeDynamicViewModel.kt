/*
 * Fetches one page of the home feed, ten dynamics at a time, for a given tab type. The caller
 * passes the type and page as loadData(type, page), and the result lands in mResult.
 */
package com.gartemex.siyu.ui.main.viewmodel

import cn.kt.baselib.utils.defaultScheduler
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.net.viewmodel.BaseApiViewModel
import com.gartemex.siyu.ui.main.bean.DynamicBean
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.toRequestBody

/** One page of the home feed (Api.GET_PLAY_WITH_BLOG_ALL); loadData(type, page), type is the tab's kind. */
class HomeDynamicViewModel : BaseApiViewModel<ArrayList<DynamicBean>>() {

    /**
     * This returns false, which is read here as the model not loading when it is created; the
     * screen calls loadData itself.
     */
    override fun initLoad(): Boolean = false

    override fun loadData(vararg params: Any) {
        // If no type is given, the method returns and makes no request.
        val type = params.getOrNull(0)?.toString() ?: return
        // The page must be an Int. Any other value, such as a Long 2, falls back to page 1.
        val page = params.getOrNull(1) as? Int ?: 1
        Api.get().post(
            Api.GET_PLAY_WITH_BLOG_ALL,
            mapOf(
                "userId" to loginUser(),
                "type" to type,
                "pageNo" to page,
                "pageSize" to 10
            ).toRequestBody()
        ).defaultScheduler()
            .subscribe(object : RespSubscriber<ArrayList<DynamicBean>>(this) {
                override fun onSuccess(data: ArrayList<DynamicBean>?, msg: String?) {
                    // A null body becomes an empty list, so observers always receive a list, even
                    // when it is empty.
                    mResult.value = data ?: arrayListOf()
                }

                // This override returns true.
                override fun showToast() = true
            })
    }
}
