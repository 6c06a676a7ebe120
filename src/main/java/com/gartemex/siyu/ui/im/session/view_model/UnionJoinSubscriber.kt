/*
 * Posts a successful union-join response into the view model's mUnionJoinBean for observers to
 * render. Errors stop at the base class handling, which leaves the live value unchanged. Whether
 * that handling toasts follows the constructor's errorToast flag.
 */
package com.gartemex.siyu.ui.im.session.view_model

import cn.kt.baselib.net.RequestHelper

import com.gartemex.siyu.bean.UnionJoinBean
import com.gartemex.siyu.net.RespSubscriber

import java.lang.reflect.Type

class UnionJoinSubscriber(
    private val errorToast: Boolean,
    private val helper: RequestHelper,
    private val type: Type?,
    helper1: RequestHelper, type1: Type?,
    private val viewModel: UserInfoViewMode
) : RespSubscriber<UnionJoinBean>(helper1, type1)
{
    override fun onSuccess(data: UnionJoinBean?, message: String?)
    {
        // The cast needs a non-null body. Null data throws here instead of posting null.
        val data1 = data as UnionJoinBean
        viewModel.mUnionJoinBean.value = data1
    }

	override fun showToast() = errorToast
	
	override fun onError(code: Int, message: String?)
	{
		super.onError(code, message)
	}

}
