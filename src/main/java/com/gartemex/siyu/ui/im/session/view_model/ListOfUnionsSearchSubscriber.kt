/*
 * Receives the union-list search result and posts it into the view model's unionInfoListSearch. A
 * missing list, an empty list and any request error all become null, so observers only need one
 * check for "no results".
 */
package com.gartemex.siyu.ui.im.session.view_model

import cn.kt.baselib.net.RequestHelper

import com.gartemex.siyu.bean.UnionBean
import com.gartemex.siyu.net.RespSubscriber

import java.lang.reflect.Type

//查询，公会列表
class ListOfUnionsSearchSubscriber(
    private val errorToast: Boolean,
    private val helper: RequestHelper,
    private val type: Type?,
    helper1: RequestHelper, type1: Type?,
    private val viewModel: UserInfoViewMode
) : RespSubscriber<List<UnionBean>>(helper1, type1)
{
    override fun onSuccess(data: List<UnionBean>?, message: String?)
    {
        val data1 = data
        // Only a list with at least one entry is posted as-is. Both null and empty map to null.
        viewModel.unionInfoListSearch.value = if (data1.isNullOrEmpty())
        {
            null
        } else
        {
            data1
        }
    }

    override fun showToast() = errorToast

    override fun onError(code: Int, message: String?)
    {
        super.onError(code, message)
        viewModel.unionInfoListSearch.value = null
    }

}
