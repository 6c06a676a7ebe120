/*
 * Shows unions the user has not joined by posting the response into mUnionUnJoinBean on the view
 * model. Errors go only through the base class handling, with the live value untouched. Whether
 * errors toast follows errorToast.
 */
package com.gartemex.siyu.ui.im.session.view_model

import cn.kt.baselib.net.RequestHelper

import com.gartemex.siyu.bean.UnionUnJoinBean
import com.gartemex.siyu.net.RespSubscriber

import java.lang.reflect.Type

//未加入的公会展示
class UnionNotJoinSubscriber(
    private val errorToast: Boolean,
    private val helper: RequestHelper,
    private val type: Type?,
    helper1: RequestHelper, type1: Type?,
    private val viewModel: UserInfoViewMode
) : RespSubscriber<UnionUnJoinBean>(helper1, type1)
{
    override fun onSuccess(data: UnionUnJoinBean?, message: String?)
    {
        // A null body makes this cast throw, so nothing is posted in that case.
        val data1 = data as UnionUnJoinBean
        viewModel.mUnionUnJoinBean.value = data1
    }

	override fun showToast() = errorToast
	
	override fun onError(code: Int, message: String?)
	{
		super.onError(code, message)
	}

}
