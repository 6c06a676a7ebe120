/*
 * Shows a paged list of ornament effects from the server and keeps one item selected, passing each
 * selection to an OrnamentViewModel shared with the host activity. The RecyclerFragment base
 * drives loading through request and afterRequest. When the first page arrives non-empty, its
 * first item is selected and a footer is revealed whose get button opens BuyEffectDialog for the
 * selected item.
 */
package com.gartemex.siyu.ui.mine.fragment

import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.visible
import com.gartemex.siyu.R
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.ui.base.RecyclerFragment
import com.gartemex.siyu.ui.mine.adapter.OrnamentEffectAdapter
import com.gartemex.siyu.ui.mine.bean.OrnamentBean
import com.gartemex.siyu.ui.mine.dialog.BuyEffectDialog
import com.gartemex.siyu.ui.mine.view_model.OrnamentViewModel
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.toRequestBody
import io.reactivex.Flowable
import okhttp3.ResponseBody

class EnterEffectFragment : RecyclerFragment<OrnamentBean>() {

    /**
     * Scoped to the activity, so every fragment that asks the same activity gets this one
     * instance.
     */
    private val mViewModel by lazy {
        ViewModelProvider(activity!!).get(OrnamentViewModel::class.java)
    }

    /**
     * Argument 0 maps to "VIP". Any other value maps to "TITLE", and so do missing arguments,
     * because the safe call then yields null.
     */
    private val type by lazy {
        val nType = arguments?.getInt("type", 0)
        when(nType) {
            0 -> "VIP"
            else -> "TITLE"
        }
    }

    companion object {
        fun instance(i: Int) : Fragment {
            val fragment = EnterEffectFragment()
            fragment.arguments = bundleOf("type" to i)
            return fragment
        }
    }

    private val adapterLazy by lazy {
        OrnamentEffectAdapter(mDatas)
    }

    private val footBuyView: View? by lazy {
        addView(R.layout.footer_avatar_frame_bottom)
    }

    override fun onFirstVisibleToUser() {
        super.onFirstVisibleToUser()
        // The previous selection is cleared before the tapped item is marked, so at most one item
        // is selected. The view model is told even when the tapped item was already selected.
        adapter.setOnItemClickListener { _, _, position ->
            val itemBean = mDatas[position]
            if (!itemBean.isSelected) {
                mDatas.forEach { bean ->
                    if (bean.isSelected) bean.isSelected = false
                }
                itemBean.isSelected = true
                adapter.notifyDataSetChanged()
            }
            mViewModel.changeOrnament(itemBean)
        }

        // The footer stays hidden until afterRequest receives a non-empty first page.
        footBuyView?.let {
            it.gone()
        }

        footBuyView?.findViewById<View>(R.id.tvGet)?.setOnClickListener {
            val bean = mDatas.firstOrNull { it.isSelected }
            if (bean != null) {
                val dialog = BuyEffectDialog()
                dialog.arguments = bundleOf("data" to bean)
                dialog.show(childFragmentManager, "buy")
            }
        }

    }

    override fun request(): Flowable<ResponseBody> {
        // The page number comes from the base class; pages hold 10 items.
        return Api.get().post("user/decorateEffect/collection", mapOf(
            "userId" to loginUser(),
            "type" to type,
            "pageNo" to page,
            "pageSize" to 10
        ).toRequestBody())
    }

    override fun afterRequest() {
        // This runs only on page 1, so loading later pages does not move the selection back to the
        // first item.
        if (mDatas.isNotEmpty() && page == 1) {
            val bean = mDatas.first()
            bean.isSelected = true
            adapter.notifyItemChanged(0)
            mViewModel.changeOrnament(bean)
            footBuyView?.let {
                it.visible()
            }
        }
    }

    override fun canAddView(): Boolean = true

    override fun enableRefresh(): Boolean = false

    override val adapter: OrnamentEffectAdapter get() = adapterLazy


}
