/*
 * Lists the logged-in user's INTEGRAL finance records page by page on top of
 * RecyclerCustomMoreActivity. The header total comes from a WalletInfoBean passed in the "data"
 * extra. doRequest posts the body built by request for the current page. A non-null bankDetailList
 * is handed to showListData. A failed load after the first page steps the page counter back and
 * marks load-more as failed.
 */
package com.gartemex.siyu.ui.mine

import android.os.Bundle
import cn.kt.baselib.utils.defaultScheduler
import com.gartemex.siyu.R
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.FinanceType
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.ui.base.RecyclerCustomMoreActivity
import com.gartemex.siyu.ui.mine.adapter.IntegralRecordAdapter
import com.gartemex.siyu.ui.mine.bean.FinanceBean
import com.gartemex.siyu.ui.mine.bean.FinanceInfoBean
import com.gartemex.siyu.ui.mine.bean.WalletInfoBean
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.toRequestBody
import io.reactivex.Flowable
import kotlinx.android.synthetic.main.activity_integral_records.*
import okhttp3.ResponseBody

class IntegralRecordsActivity : RecyclerCustomMoreActivity<FinanceInfoBean, FinanceBean>() {

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setTitle("我的钱包")
        setEmptyView("暂无积分记录")
        // A missing extra, or one of another type, leaves tvIntegral with its layout text.
        if (mWalletInfoBean != null) {
            tvIntegral.text = mWalletInfoBean?.integral
        }
    }

    private val mAdapter by lazy { IntegralRecordAdapter(mDatas) }
    override fun getAdapter() = mAdapter

    private val mWalletInfoBean: WalletInfoBean? by lazy {
        // The as? cast yields null instead of throwing when the extra is absent or not a
        // WalletInfoBean.
        intent.getSerializableExtra("data") as? WalletInfoBean
    }

    override val layoutID: Int get() = R.layout.activity_integral_records

    override fun request(): Flowable<ResponseBody> {
        // Sends a request body with the user id, the enum name of FinanceType.INTEGRAL, a page
        // size of 10 and the current page.
        return Api.get().post(
            "user/userBankDetail/collection", mapOf(
                "userId" to loginUser(this),
                "type" to FinanceType.INTEGRAL.name,
                "pageSize" to 10,
                "pageNo" to page
            ).toRequestBody()
        )
    }

    override fun doRequest() {
        super.doRequest()
        val observable = request() ?: return
        observable.defaultScheduler().subscribe(object : RespSubscriber<FinanceInfoBean>(this, null) {
            override fun onSuccess(t: FinanceInfoBean?, msg: String?) {
                (t as FinanceInfoBean?)?.let {
                    // A null response or a null bankDetailList skips showListData, so the list is
                    // left as it was.
                    it.bankDetailList?.let { list ->
                        showListData(list)
                    }
                }
            }

            override fun showToast(): Boolean {
                return true
            }

            override fun onError(code: Int, error: String?) {
                super.onError(code, error)
                // Only failures after the first page roll back, for example page 3 becomes 2. A
                // failure on page 1 leaves page and load-more alone.
                if (page > 1) {
                    page--
                    mAdapter.loadMoreModule.loadMoreFail()
                }
            }
        })
    }

}
