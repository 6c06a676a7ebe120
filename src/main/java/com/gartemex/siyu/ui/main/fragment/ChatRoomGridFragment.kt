/*
 * Shows the chat rooms of one type in a two-column grid, with paging handled by RecyclerFragment.
 * instance stores the type in the arguments, and request fetches that type's room list for the
 * current page.
 */
package com.gartemex.siyu.ui.main.fragment

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.kt.baselib.activity.BaseActivity
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.ui.base.RecyclerFragment
import com.gartemex.siyu.ui.main.adapter.ChatRoomGridAdapter
import com.gartemex.siyu.ui.main.bean.ChatRoomBean
import com.gartemex.siyu.util.enterRoom
import io.reactivex.Flowable
import okhttp3.ResponseBody

class ChatRoomGridFragment:RecyclerFragment<ChatRoomBean>() {
    companion object {
        fun instance(type: String): Fragment = ChatRoomGridFragment().apply {
            arguments = bundleOf("type" to type)
        }
    }

    /**
     * If the type argument is missing, an empty string is sent as the type.
     */
    private val mType: String by lazy { arguments?.getString("type") ?: "" }

    override val adapter by lazy { ChatRoomGridAdapter(mDatas) }

    override fun layoutManager(): RecyclerView.LayoutManager =
        GridLayoutManager(context!!, 2)

    override fun onFirstVisibleToUser() {
        super.onFirstVisibleToUser()

        // The listener is attached on first visibility. The cast assumes the host activity is a
        // BaseActivity.
        adapter.setOnItemClickListener { _, _, position ->
            val bean = mDatas[position]
            (requireActivity() as BaseActivity).enterRoom(bean)
        }
    }

    override fun request(): Flowable<ResponseBody> = Api.getRoomList(mType, page)

    override fun afterRequest() {
        super.afterRequest()
        // After every request, an empty list shows an empty-state message.
        if (mDatas.isEmpty()) {
            setEmptyView("还没有相关聊天室～")
        }
    }
}
