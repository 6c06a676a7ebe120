/*
 * Loads pages of avatar frames through RecyclerFragment from "user/decorateAvatar/collection",
 * filtered by a type chosen from the "type" argument. The selected frame is passed to an
 * activity-scoped OrnamentViewModel, so other views of that activity share it. After the first
 * page loads, its first item is selected automatically and a footer is shown. The footer's button
 * opens a purchase dialog for whichever item is selected.
 */
package com.gartemex.siyu.ui.mine.fragment

import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.visible
import com.gartemex.siyu.R
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.ui.base.RecyclerFragment
import com.gartemex.siyu.ui.mine.adapter.OrnamentAdapter2
import com.gartemex.siyu.ui.mine.bean.OrnamentBean
import com.gartemex.siyu.ui.mine.dialog.BuyAvatarFrameDialog
import com.gartemex.siyu.ui.mine.view_model.OrnamentViewModel
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.toRequestBody
import io.reactivex.Flowable
import okhttp3.ResponseBody

/**
 * 头像框
 *
 * @property mViewModel OrnamentViewModel
 * @property type String
 * @property adapter OrnamentAdapter2
 * @property footBuyView View?
 */
class AvatarFrameFragment : RecyclerFragment<OrnamentBean>() {
    companion object {

        fun instance(int: Int): Fragment = AvatarFrameFragment().apply { arguments = bundleOf("type" to int) }
    }

    /**
     * Scoped to the activity, not this fragment; throws if accessed while detached.
     */
    private val mViewModel by lazy { ViewModelProvider(activity!!).get(OrnamentViewModel::class.java) }

    /**
     * 0 gives "VIP" and any other value gives "TITLE"; with no arguments the null result is not 0,
     * so the type is "TITLE".
     */
    private val type by lazy { if (arguments?.getInt("type", 0) == 0) "VIP" else "TITLE" }

    override val adapter: OrnamentAdapter2 by lazy { OrnamentAdapter2(mDatas) }
    private val footBuyView by lazy { addView(R.layout.footer_avatar_frame_bottom) }
    override fun layoutManager(): RecyclerView.LayoutManager = GridLayoutManager(context!!, 3)

    override fun canAddView(): Boolean = true

    /**
     * page comes from the base class; ten items per page.
     */
    override fun request(): Flowable<ResponseBody> = Api.get().post(
        "user/decorateAvatar/collection", mapOf(
            "userId" to loginUser(this),
            "type" to type,
            "pageNo" to page,
            "pageSize" to 10
        ).toRequestBody()
    )

    override fun enableRefresh(): Boolean = false

    override fun afterRequest() {
        // Only the first non-empty page auto-selects, so later pages keep the user's choice.
        if (mDatas.isEmpty() || page != 1) return
        val bean = mDatas.first()
        bean.isSelected = true
        adapter.notifyItemChanged(0)
        mViewModel.changeOrnament(bean)
        footBuyView?.visible()
    }

    override fun onFirstVisibleToUser() {
        super.onFirstVisibleToUser()
        adapter.setOnItemClickListener { _, _, i ->
            val bean = mDatas[i]
            if (!bean.isSelected) {
                // Clears any previous selection so only one item stays selected.
                mDatas.forEach {
                    if (it.isSelected) it.isSelected = false
                }
                bean.isSelected = true
                adapter.notifyDataSetChanged()
            }
            // The ViewModel is updated even when the item was already selected.
            mViewModel.changeOrnament(bean)
        }
        // The footer stays hidden until afterRequest shows it.
        footBuyView?.gone()
        footBuyView?.findViewById<View>(R.id.tvGet)?.setOnClickListener {
            // Does nothing when no item is selected.
            val bean = mDatas.firstOrNull { it.isSelected } ?: return@setOnClickListener
            BuyAvatarFrameDialog().apply { arguments = bundleOf("data" to bean) }
                .show(childFragmentManager, "buy")
        }
    }
}
