/*
 * Shows the gift receipt log of the user whose uid was passed through instance, as a four-column
 * grid. The RecyclerFragment base calls request to fetch each page. The adapter is built lazily
 * over the base class's mDatas list, so the adapter and the base share one list.
 */
package com.gartemex.siyu.ui.main.fragment

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.gartemex.siyu.R
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.ui.base.RecyclerFragment
import com.gartemex.siyu.ui.main.adapter.UserGiftAdapter
import com.gartemex.siyu.ui.mine.bean.UserGiftBean
import com.gartemex.siyu.util.toRequestBody
import io.reactivex.Flowable
import okhttp3.ResponseBody

class UserGiftFragment : RecyclerFragment<UserGiftBean>() {


    override val adapter: UserGiftAdapter by lazy {
        UserGiftAdapter(mDatas)
    }

    /**
     * Falls back to an empty string when there are no arguments or no "uid" key, so the request is
     * still sent, with empty ids.
     */
    private val uid by lazy { arguments?.getString("uid") ?: "" }

    companion object {
        fun instance(uid: String, imCode: String): Fragment {
            val fragment = UserGiftFragment()
            fragment.arguments = bundleOf("uid" to uid, "imCode" to imCode)
            return fragment
        }
    }


    override fun onFirstVisibleToUser() {
        super.onFirstVisibleToUser()
        adapter.setEmptyView(R.layout.view_empty_layout)
        // The padding is in raw pixels, not dp, so its visual width changes with screen density;
        // the safe call skips it when the layout has no such view.
        requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout)?.setPadding(15, 0, 15, 0)
    }

    override fun layoutManager(): RecyclerView.LayoutManager {
        return GridLayoutManager(context, 4)
    }

    override fun request(): Flowable<ResponseBody> {
        // page comes from the base class and pageSize is fixed at 50; the same uid goes out as
        // both parentId and userId, with type always CHAT.
        return Api.get().post(
            "chat/giftReceiveLog/collection/receive",
            mutableMapOf("type" to "CHAT", "pageNo" to page, "pageSize" to 50, "parentId" to uid, "userId" to uid).toRequestBody()
        )
    }

}
