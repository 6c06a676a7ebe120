/*
 * Shows the order messages for one chat session in a dialog's RecyclerView, fetched from the
 * server and reloadable by pull-to-refresh. init stores the session id in the fragment arguments,
 * and convertView wires up the adapter, the empty view and the refresh listeners, then starts the
 * first load. onLoadData requests the list and passes the result or the failure to handleListData,
 * which replaces or appends adapter data depending on mCurrentPage. Tapping a row opens an order
 * detail screen, and returning from any screen reloads the current page.
 */
package com.gartemex.siyu.dialog

import android.content.Intent
import android.view.View
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import cn.kt.baselib.utils.defaultScheduler
import com.gartemex.siyu.R
import com.gartemex.siyu.dialog.base.MyBaseLDialog
import com.gartemex.siyu.dialog.helper.MyViewHandlerListener
import com.gartemex.siyu.dialog.helper.MyViewHolder
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.ui.main.bean.OrderMsgBean
import com.gartemex.siyu.ui.mine.GodOrderDetailActivity
import com.gartemex.siyu.ui.mine.UserOrderDetailActivity
import com.gartemex.siyu.ui.msg.adapter.OrderMsgAdapter2
import com.gartemex.siyu.util.dp2px
import com.gartemex.siyu.util.fillIntentArguments
import com.gartemex.siyu.util.loginUser
import com.example.liv_common_renyu.itemdecoratio.VerticalItemDecoration
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.dialog_chat_order.*

class ChatOrderHomeDialog : MyBaseLDialog<ChatOrderHomeDialog>() {

    companion object {
        /**
         * A null sessionId is stored as is and turns into an empty string only when the lazy
         * sessionId property is first read.
         */
        fun init(fragmentManager: FragmentManager, sessionId: String?): ChatOrderHomeDialog {
            val dialog = ChatOrderHomeDialog()
            dialog.arguments = bundleOf("sessionId" to sessionId)
            dialog.setFragmentManager(fragmentManager)
            dialog.setBackgroundDrawableRes(R.drawable.all_shape_guoguo_dialog_bg)
            return dialog
        }
    }

    override fun layoutView(): View? = null

    override fun layoutRes(): Int = R.layout.dialog_chat_order

    override fun viewHandler() = object : MyViewHandlerListener() {
        override fun convertView(holder: MyViewHolder, dialog: MyBaseLDialog<*>) {
            // The first access here creates myAdapter, which is built over mDatas.
            rcv_recycler_view.adapter = myAdapter
            rcv_recycler_view.addItemDecoration(
                VerticalItemDecoration(10.dp2px)
            )
            // 加载空布局
            myAdapter.setEmptyView(R.layout.view_empty_layout)
            // With the current hook values, refresh is enabled, load-more is disabled and the
            // first page loads as soon as the view is converted.
            if (canRefresh()) {
                srl_refreshLayout?.setOnRefreshListener(object : OnRefreshListener {
                    override fun onRefresh(refreshLayout: RefreshLayout) {
                        onRefreshView()
                    }
                })
            } else {
                srl_refreshLayout?.setEnableRefresh(false)
            }
            if (canLoadMore()) {
                srl_refreshLayout?.setOnLoadMoreListener(object : OnLoadMoreListener {
                    override fun onLoadMore(refreshLayout: RefreshLayout) {
                        // The page is increased before the request, so handleListData sees
                        // mCurrentPage > 1 and appends instead of replacing.
                        mCurrentPage++
                        onLoadData(mCurrentPage)
                    }
                })
            } else {
                srl_refreshLayout?.setEnableLoadMore(false)
            }
            if (isNeedAutoRefresh()) {
                onLoadData(mCurrentPage)
            }
            myAdapter.setOnItemChildClickListener { adapter, view, position ->
                when (view.id) {
                    R.id.image -> {  activity?.applicationContext?.let {
                        Toast.makeText(it, "点击头像", Toast.LENGTH_SHORT).show()
                    } }

                    else -> {
                    }
                }
            }
            // The detail screen depends on whether the logged-in user is the order's playerUserId:
            // a match opens GodOrderDetailActivity with request code 2, otherwise
            // UserOrderDetailActivity opens with code 3. Both receive targetId under the key "id".
            myAdapter.setOnItemClickListener { adapter, view, position ->
                (myAdapter.data[position] as OrderMsgBean).apply {
                    if (infoJson?.playerUserId == loginUser) {
                        val intent = Intent(context, GodOrderDetailActivity::class.java)
                        fillIntentArguments(intent, arrayOf("id" to targetId))
                        startActivityForResult(intent, 2)
                    } else {
                        val intent = Intent(context, UserOrderDetailActivity::class.java)
                        fillIntentArguments(intent, arrayOf("id" to targetId))
                        startActivityForResult(intent, 3)
                    }
                }
            }
        }
    }

    // The reload ignores both request and result codes, so any screen returning here triggers it.
    // On page 1 this replaces the whole list.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        onLoadData(mCurrentPage)
    }

    protected var mDatas: MutableList<OrderMsgBean> = mutableListOf()

    protected val myAdapter: OrderMsgAdapter2 by lazy {
        OrderMsgAdapter2(mDatas)
    }

    // Read from the arguments only once; a missing or null value becomes an empty string.
    private val sessionId: String by lazy {
        arguments?.getString("sessionId") ?: ""
    }

    // Pages start at 1; only onRefreshView sets it back to 1, and only the load-more listener
    // increases it.
    protected var mCurrentPage = 1

    protected fun onRefreshView() {
        mCurrentPage = 1
        onLoadData(mCurrentPage)
    }

    protected open fun canLoadMore(): Boolean {
        return false
    }

    protected open fun canRefresh(): Boolean {
        return true
    }

    protected open fun isNeedAutoRefresh(): Boolean {
        return true
    }

    fun onLoadData(pageIndex: Int) {
        Api.get().get("play/order/waitinglist/$loginUser/$sessionId")
            .defaultScheduler()
            .subscribe(object : RespSubscriber<List<OrderMsgBean>?>(this) {
                override fun onSuccess(o: List<OrderMsgBean>?, msg: String?) {
                    handleListData(o)
                }

                // A failure is handled as an empty result so the refresh or load-more indicator
                // still finishes. On page 1 the list is also cleared.
                override fun onError(code: Int, error: String?) {
                    super.onError(code, error)
                    handleListData(null)
                }

                override fun showToast(): Boolean {
                    return false
                }
            })
    }

    /**
     * 处理最终返回数据
     */
    protected fun handleListData(listData: List<OrderMsgBean>?) {
        try {
            // Worked cases: page 1 with 3 items replaces the adapter data with a copy of those 3;
            // page 1 with null or empty clears the data so the empty layout shows; page 2 with
            // items appends them; page 2 with none marks that no more data is available.
            if (mCurrentPage > 1) {
                if (listData?.isNotEmpty() == true) {
                    myAdapter?.let { it.addData(listData) }
                    srl_refreshLayout?.finishLoadMore()
                } else {
                    srl_refreshLayout?.finishLoadMoreWithNoMoreData()
                }
            } else {
                if (listData?.isNotEmpty() == true) {
                    myAdapter?.let { it.setNewInstance(listData.toMutableList()) }
                } else {
                    myAdapter?.let { it.setNewInstance(null) }
                }
                srl_refreshLayout?.finishRefresh(true)
            }
        } catch (e: Exception) {
            // Exceptions are only printed, so a failure here leaves the indicators unfinished
            // without crashing.
            e.printStackTrace()
        }
    }
}
