/*
 * Lists the logged-in user's purchased avatar frames in a three-column grid, lets them pick one,
 * previews it on their avatar, and puts it on or takes it off through a server call. Everything
 * loads in one request, because refresh and load-more are off. afterRequest shows the preview
 * header and the button footer only when page 1 returns items, and it marks the frame whose showId
 * equals mDecorateAvatarId. Item clicks keep a single selection and set the button label. The
 * button then calls userEffect, which on success updates mDecorateAvatarId and clears the flags of
 * every other item.
 */
package com.gartemex.siyu.ui.mine.fragment

import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.visible

import com.gartemex.siyu.R
import com.gartemex.siyu.bean.UserBean
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.ui.base.RecyclerFragment
import com.gartemex.siyu.ui.mine.adapter.UserOrnamentAdapter
import com.gartemex.siyu.ui.mine.bean.OrnamentBean
import com.gartemex.siyu.util.getLoginUserInfo
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.toRequestBody
import com.gartemex.siyu.view.AvatarView

import com.google.gson.JsonElement

import io.reactivex.Flowable

import okhttp3.ResponseBody

import splitties.init.appCtx
import splitties.toast.createToast

class MyAvatarFrameFragment : RecyclerFragment<OrnamentBean>() {
    override val adapter: UserOrnamentAdapter by lazy { UserOrnamentAdapter(mDatas) }
    //头部视图： 头像预览视图
    private val topAvatarShowView: View? by lazy { addView(0, R.layout.top_avatar_show_layout) }
    //底部视图：使用/卸下按钮
    private val footBuyView: View? by lazy { addView(R.layout.footer_avatar_frame_bottom) }
    private val tvGet:TextView? by lazy { footBuyView?.findViewById<TextView>(R.id.tvGet) }
    private val avatarView:AvatarView?by lazy { topAvatarShowView?.findViewById<AvatarView>(R.id.avatar) }
    private val user:UserBean? by lazy { getLoginUserInfo()}
    //用户已使用的头像框id
    private var mDecorateAvatarId:String = ""
    override fun enableRefresh() = false
    override fun enableLoadMore() = false
    override fun canAddView() = true
    override fun onFirstVisibleToUser() {
        // Filled in before super runs, so the comparisons in afterRequest and in the click
        // handlers match against the user's current frame.
        mDecorateAvatarId = user?.decorateAvatarId?:""
        super.onFirstVisibleToUser()
        setEmptyView("您还没有头像框哦～")
        adapter.setOnItemClickListener { _, _, position ->
            val item = mDatas[position]
            // Tapping the item that is already selected does nothing, so after the first tap
            // exactly one item stays selected.
            if (!item.isSelected) {
                //取消之前选中
                mDatas.forEach { if (it.isSelected) it.isSelected = false }
                //设置选中
                item.isSelected = true
                adapter.notifyDataSetChanged()
                avatarView?.setImageURI(item.resourcesUrl,user?.avatar)
                //判断是否是当前已使用的头像框
                if(item.showId == mDecorateAvatarId){
                    //已使用， 显示为 卸下装扮
                    tvGet?.text = "卸下装扮"
                }else{
                    //未使用，显示为 立即使用 （选中的 未使用的）
                    tvGet?.text = "立即使用"
                }
            }
        }
        // Header and footer stay hidden until afterRequest finds data, so an empty list shows only
        // the empty view.
        topAvatarShowView?.gone()
        //个人头像框真实展示
        avatarView?.setImageURI(user?.decorateAvatarUrl,user?.avatar)
        footBuyView?.gone()
        tvGet?.text = "立即使用"
        tvGet?.setOnClickListener {
            //单选的value
            val firstOrNull = mDatas.firstOrNull { it.isSelected }
            if (firstOrNull == null) {
                //未选中装饰
                createToast(context?:appCtx,"请选择要使用的头像框", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }else{
               // Passing null for the frame already in use means take it off; any other frame is
               // sent with its showId.
               userEffect(firstOrNull,if(firstOrNull.showId  == mDecorateAvatarId) null else firstOrNull.showId)
            }
        }
    }

    override fun layoutManager(): RecyclerView.LayoutManager {
        // Throws if the fragment has no context when the layout manager is built.
        return GridLayoutManager(context!!,3)
    }

    override fun request(): Flowable<ResponseBody> {
       // A page size of 1000 with load-more disabled means only this single page is ever fetched.
       return  Api.get().post("user/userDecorateBuy/collection",
            mapOf("userId" to loginUser(), "type" to "AVATER",
                "pageNo" to page, "pageSize" to 1000).toRequestBody()
        )
    }

    override fun afterRequest() {
        // Example: if mDecorateAvatarId is "7" and the third item has showId "7", that item
        // becomes used and selected, the preview shows its resource and the button reads 卸下装扮.
        // With no match nothing is preselected and the label stays 立即使用.
        if(mDatas.isNotEmpty()&&page==1){
            //展示 购买的头像框预览布局 和 可用的头像框按钮
            footBuyView?.visible()
            topAvatarShowView?.visible()//头像框预览
            val firstOrNull = mDatas.firstOrNull { it.showId == mDecorateAvatarId }
            if (firstOrNull != null) {
                firstOrNull.isUsed = true
                firstOrNull.isSelected = true
                avatarView?.setImageURI(firstOrNull.resourcesUrl,user?.avatar)
                tvGet?.text = "卸下装扮"
            }
            adapter.notifyDataSetChanged()
        }
    }
    /**
     * 当前头像框的使用
     * @param id 头像框的id，为空时卸下
     */
    private fun userEffect(bean:OrnamentBean,id:String?){
        // The dialog cannot be cancelled while the put request is in flight.
        showDialog(canCancel = false)
        val params = mutableMapOf("userId" to loginUser(),"type" to "AVATER")
        // Leaving decorateId out of the request is how the frame is taken off.
        if(!id.isNullOrEmpty()){
            params["decorateId"] = id
        }
        Api.get()
            .put("user/userDecorateBuy/useOrInstallDecorate",params.toRequestBody())
            .defaultScheduler()
            .subscribe(object : RespSubscriber<JsonElement>(this, null) {
                override fun onSuccess(t: JsonElement?, msg: String?) {
                    // The index is found through equality on the list, so only the entry matching
                    // bean is spared in the reset below.
                    val indexOf = mDatas.indexOf(bean)
                    if(id.isNullOrEmpty()){
                        //卸下头像框：显示立即使用
                       mDecorateAvatarId = ""
                        tvGet?.text = "立即使用"
                        bean.isUsed = false
                    }else{
                        //使用头像框：显示卸下装扮
                        mDecorateAvatarId = id
                        tvGet?.text = "卸下装扮"
                        bean.isUsed = true
                    }
                    // Only bean keeps its flags. After taking a frame off it stays selected but
                    // not used, which matches the 立即使用 label.
                    mDatas.forEachIndexed { index, item ->
                        if(indexOf!=index){
                            item.isUsed = false
                            item.isSelected = false
                        }
                    }
                    adapter.notifyDataSetChanged()
                }

                override fun showToast() = true
            })

    }

}
