/*
 * Lists the logged-in user's purchased entrance effects in one unpaged request and lets the user
 * preview one and equip or remove it. mDecorateEffectId holds the showId of the equipped effect.
 * It is seeded from loginUserInfo, matched against the loaded items in afterRequest and on each
 * click, and rewritten by EffectUseSubscriber after userEffect succeeds. That match decides
 * whether the footer button reads as use or remove.
 */
package com.gartemex.siyu.ui.mine.fragment

import android.widget.TextView

import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.visible

import com.gartemex.siyu.R
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.ui.base.RecyclerFragment
import com.gartemex.siyu.ui.mine.adapter.OrnamentEffectAdapter
import com.gartemex.siyu.ui.mine.bean.OrnamentBean
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.loginUserInfo
import com.gartemex.siyu.util.toRequestBody
import com.gartemex.siyu.view.EnterEffectView

import io.reactivex.Flowable

import okhttp3.ResponseBody

import splitties.toast.toast

/**
 * 我的入场特效列表
 */
class MyEnterEffectFragment: RecyclerFragment<OrnamentBean>() {
    /**
     * This header sits at position 0 and holds the effectView preview. It stays hidden until a
     * first page with data arrives.
     */
    private val topEffectShowView by lazy { addView(0, R.layout.top_effect_show_layout) }
    private val footBuyView by lazy { addView(R.layout.footer_avatar_frame_bottom) }
    val tvGet by lazy { footBuyView?.findViewById<TextView>(R.id.tvGet) }
    var mDecorateEffectId = ""//已经在使用的装饰id

    override fun onFirstVisibleToUser() {
        // Assigned before the base call so the value is already in place for any load that the
        // base call starts.
        mDecorateEffectId = loginUserInfo?.decorateEffectId.orEmpty()
        super.onFirstVisibleToUser()
        setEmptyView("您还没有入场特效哦～")
        adapter.setOnItemClickListener { _, _, position ->
             val data = mDatas[position]
            // Tapping the item that is already selected does nothing. Otherwise selection is
            // single: all other items are cleared, the preview shows the tapped item, and the
            // label reflects whether that item is the equipped one.
            if(!data.isSelected) {
                for(d in mDatas) if(d.isSelected) d.isSelected = false
                data.isSelected = true
                adapter.notifyDataSetChanged()
                requireView().findViewById<EnterEffectView>(R.id.effectView).update(data)
                if(data.showId == mDecorateEffectId) tvGet?.text = "卸下装扮"
                else tvGet?.text = "立即使用"
            }
        }
        footBuyView?.gone()
        topEffectShowView?.gone()
        tvGet?.text = "立即使用"
        tvGet?.setOnClickListener {
            // With nothing selected, a toast asks the user to pick an item. If the selected item
            // is the equipped one, a null id is sent, which makes userEffect omit decorateId.
            mDatas.find { it.isSelected }.run{
                if(this != null) {
                    // 选中的就是正在使用的装扮时不传id，表示卸下
                    var id: String? = if (this.showId != mDecorateEffectId) this.showId else null
                    userEffect(this, id)
                } else toast("请选择要使用的装扮")
            }
        }
    }

    override fun enableRefresh() = false
    override fun request(): Flowable<ResponseBody> {
        val map = mutableMapOf<String, Any>("userId" to loginUser())
        map["type"] = "EFFECT"
        map["pageNo"] = page
        // A page size of 1000, with load-more disabled, fetches the whole collection as a single
        // page.
        map["pageSize"] = 1000
        return Api.get().post("user/userDecorateBuy/collection",map.toRequestBody())
    }

    override val adapter: OrnamentEffectAdapter by lazy { OrnamentEffectAdapter(mDatas) }
    override fun enableLoadMore() = false
    override fun canAddView() = true
    override fun afterRequest() {
        // Runs only for a non-empty first page, so an empty list keeps the header and footer
        // hidden. Example: if the equipped id is "e1" and an item with showId "e1" is loaded, that
        // item is marked used and selected, previewed, and tvEmpty is hidden. If no item matches,
        // tvEmpty is shown instead.
        if(mDatas.isNotEmpty() && page == 1) {
            mDatas.find { it.showId == mDecorateEffectId }.run {
                topEffectShowView?.visible()
                if (this != null) {
                    this.isUsed = true
                    this.isSelected = true
                    tvGet?.text = "卸下装扮"
                    requireView().findViewById<EnterEffectView>(R.id.effectView).update(this)
                    requireView().findViewById<TextView>(R.id.tvEmpty).gone()
                } else
                    requireView().findViewById<TextView>(R.id.tvEmpty).visible()

            }
            footBuyView?.visible()
            adapter.notifyDataSetChanged()
        }
    }
    private fun userEffect(b: OrnamentBean, id: String?) {
        // A non-cancelable dialog is shown while the request runs. decorateId is added only for a
        // non-empty id, and EffectUseSubscriber reads that same id to decide between equipping and
        // removing.
        showDialog(canCancel = false)
        val map = mutableMapOf<String, Any>("userId" to loginUser())
            map["type"] = "EFFECT"
        if(!id.isNullOrEmpty()) map["decorateId"] = id
        Api.get().put("user/userDecorateBuy/useOrInstallDecorate",map.toRequestBody())
            .defaultScheduler()
            .subscribe(EffectUseSubscriber(true, this, null, this, id, b))
    }

    override fun onDestroyView() {
        //离开页面时刷新用户信息
        Api.getUserInfoData()
        super.onDestroyView()
    }

}
