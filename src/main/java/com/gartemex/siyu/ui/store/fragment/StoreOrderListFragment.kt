/*
 * Shows a paged list of the user's store orders, optionally filtered by a state string passed in
 * when the fragment is created, and turns each row action into a dialog, a screen or an API call.
 * The base RecyclerFragment drives paging through request(), while the listeners set up in
 * onFirstVisibleToUser open the detail, evaluation and checkout screens or delete an order.
 * Returning from the detail screen, a successful evaluation, a confirmed receipt and the refresh
 * broadcast all reload the list through onRefresh(). A deletion instead removes the row locally.
 */
package com.gartemex.siyu.ui.store.fragment

import android.app.Activity
import android.content.Intent
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import cn.kt.baselib.activity.BaseActivity
import cn.kt.baselib.utils.defaultScheduler
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.ui.base.RecyclerFragment
import com.gartemex.siyu.ui.store.activity.ConfirmOrderActivity
import com.gartemex.siyu.ui.store.activity.StoreEvaluateActivity
import com.gartemex.siyu.ui.store.activity.StoreOrderDetailActivity
import com.gartemex.siyu.ui.store.adapter.StoreOrderAdapter
import com.gartemex.siyu.ui.store.bean.StoreGoodsBean
import com.gartemex.siyu.ui.store.bean.StoreOrder
import com.gartemex.siyu.util.fillIntentArguments
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.obBroadcast
import com.gartemex.siyu.util.showConfirmDialog
import com.gartemex.siyu.util.showConfirmGoodsDialog
import com.gartemex.siyu.util.showContactDialog
import com.gartemex.siyu.util.toRequestBody
import io.reactivex.Flowable
import okhttp3.ResponseBody
import splitties.toast.toast

class StoreOrderListFragment : RecyclerFragment<StoreOrder>() {
    companion object {
        /**
         * The type is stored under the "type" argument key, which the lazy type field reads back;
         * an empty string means no state filter.
         */
        fun instance(type: String): Fragment {
            return StoreOrderListFragment().apply {
                arguments = bundleOf("type" to type)
            }
        }
    }

    /**
     * Built once over mDatas, so removing an entry from mDatas and notifying this adapter updates
     * the visible list.
     */
    private val storeAdapter by lazy { StoreOrderAdapter(mDatas) }
    /**
     * A missing bundle or key yields "", and request() then leaves out the state field.
     */
    private val type by lazy { arguments?.getString("type","")?:"" }

    override fun onFirstVisibleToUser() {
        super.onFirstVisibleToUser()
        setEmptyView("您还没有相关的订单")

        // Request code 0 makes onActivityResult refresh on any result code, so changes made on the
        // detail screen show up on return.
        adapter.setOnItemClickListener { _, _, position ->
            val order = mDatas[position]
            val sul = arrayOf("data" to order)
            val intent = Intent(context, StoreOrderDetailActivity::class.java)
            intent.fillIntentArguments(sul)
            startActivityForResult(intent, 0)
        }

        adapter.setActionListener(object : StoreOrderAdapter.ActionListener {
            override fun contact() {
                // The dialog helpers are called only on a BaseActivity host, so these actions do
                // nothing under any other activity.
                if (activity is BaseActivity) {
                    (activity as BaseActivity).showContactDialog()
                }
            }

            override fun reBuy(order: StoreOrder) {
                // A null goodsId becomes "", which is still placed in the goods URL.
                getGoodInfo(order.goodsId ?: "")
            }

            override fun confirmReceipt(order: StoreOrder) {
                // The callback reloads the whole list once the receipt is confirmed.
                if (activity is BaseActivity) {
                    (activity as BaseActivity).showConfirmGoodsDialog(order.id ?: "") { onRefresh() }
                }
            }

            override fun evaluate(order: StoreOrder) {
                val sul = arrayOf("data" to order)
                val intent = Intent(context, StoreEvaluateActivity::class.java)
                intent.fillIntentArguments(sul)
                // Code 4 refreshes only when the evaluation screen returns RESULT_OK.
                startActivityForResult(intent, 4)
            }

            // The order is deleted only when the dialog callback passes 1 as its first argument.
            override fun delete(order: StoreOrder) {
                if (activity is BaseActivity) {
                    (activity as BaseActivity).showConfirmDialog("确定要删除该订单么?", "确定") { i, b ->
                        if (i == 1) {
                            deleteOrder(order)
                        }
                    }
                }
            }
        })

        // The action is checked again inside the callback before the list reloads.
        obBroadcast("com.gartemex.siyu.action.refresh_store_order") { _, intent ->
            if (intent?.action == "com.gartemex.siyu.action.refresh_store_order") {
                onRefresh()
            }
        }
    }

    /**
     * Returns the lazily built adapter, so the base class and this fragment work on the same
     * instance.
     */
    override val adapter: StoreOrderAdapter get() {
        return storeAdapter
    }

    override fun request(): Flowable<ResponseBody> {
        // For example, on page 2 with type "1" the body is pageNo=2, pageSize=10, userId from
        // loginUser() and state=1; with an empty type the state field is left out.
        return Api.get().post("user/goodsOrder/collection", mutableMapOf("pageNo" to page, "pageSize" to 10,"userId" to loginUser()).apply { if (type.isNotEmpty()) {put("state",type)} }.toRequestBody())
    }

    //取商品详情
    private fun getGoodInfo(id: String) {
        showDialog()
        // Loads the goods details for a re-buy, and on success opens checkout with the returned
        // bean.
        Api.get().get("user/goods/${id}/${loginUser()}").defaultScheduler().subscribe(object : RespSubscriber<StoreGoodsBean>(this, null) {
            override fun onSuccess(data: StoreGoodsBean?, msg: String?) {
                val bean = data as StoreGoodsBean?
                if (bean != null) {
                    val sul = arrayOf("data" to bean)
                    val intent = Intent(context, ConfirmOrderActivity::class.java)
                    intent.fillIntentArguments(sul)
                    // Null data opens nothing. Request code 1 has no branch in onActivityResult,
                    // so returning from checkout does not refresh the list.
                    startActivityForResult(intent, 1)
                }
            }

            override fun showToast(): Boolean {
                return true
            }

            override fun onError(errorCode: Int, error: String?) {
                super.onError(errorCode, error)
            }
        })
    }

    private fun deleteOrder(order: StoreOrder) {
        val orderId = order.id ?: ""
        showDialog()
        Api.get().delete("user/goodsOrder/${orderId}").defaultScheduler().subscribe(object : RespSubscriber<Any>(this, null) {
            override fun onSuccess(data: Any?, msg: String?) {
                this@StoreOrderListFragment.toast("删除成功")
                // Removes the same order object that was captured from the row, without reloading
                // from the server.
                mDatas.remove(order)
                adapter.notifyDataSetChanged()
            }

            override fun showToast(): Boolean {
                return true
            }

            override fun onError(errorCode: Int, error: String?) {
                super.onError(errorCode, error)
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 0) {
            onRefresh()
        } else if(requestCode == 4 && resultCode == Activity.RESULT_OK) {
            onRefresh()
        }
    }
}
