/*
 * Shows a paged list of account transactions for one of two finance types, chosen by the "type"
 * intent extra: FICTITIOUS uses the coin layout and filters, any other type uses the gold ones.
 * onCreate fills the balance header from an optional wallet extra, and initView seeds queryType
 * and queryDate and wires the filter views. request builds the POST body from those two fields
 * plus the base page counter, and doRequest updates the income and expenditure totals and hands
 * the list to showListData. Picking a filter overwrites queryType or queryDate and calls
 * onRefresh, so the next request uses the new value.
 */
package com.gartemex.siyu.ui.mine

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.invisible
import cn.kt.baselib.utils.toTime
import cn.kt.baselib.utils.visible
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.gartemex.siyu.R
import com.gartemex.siyu.dialog.SelectFilterDateDialog
import com.gartemex.siyu.dialog.SelectItemDialog
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.FinanceType
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.ui.base.RecyclerCustomMoreActivity
import com.gartemex.siyu.ui.main.bean.Djdata
import com.gartemex.siyu.ui.mine.adapter.FinanceAdapter
import com.gartemex.siyu.ui.mine.bean.FilterTypeBean
import com.gartemex.siyu.ui.mine.bean.FinanceBean
import com.gartemex.siyu.ui.mine.bean.FinanceInfoBean
import com.gartemex.siyu.ui.mine.bean.WalletInfoBean
import com.gartemex.siyu.ui.mine.view_model.WalletInfoViewModel
import com.gartemex.siyu.util.Const
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.startActivity
import com.gartemex.siyu.util.toRequestBody
import com.gartemex.siyu.view.FreezePopWindow
import io.reactivex.Flowable
import okhttp3.ResponseBody

/**
 * 流水明细-金币/余额
 */
class FinanceDetailActivity : RecyclerCustomMoreActivity<FinanceInfoBean, FinanceBean>() {
    private var selectItemDialog: SelectItemDialog? = null
    private var tvIncome: TextView? = null
    private var tvExpenditure: TextView? = null
    private var tvFilterDate: TextView? = null
    private var tvFilterType: TextView? = null
    var freezePopupWindow: FreezePopWindow? = null
    /**
     * The cast is non-null, so opening this screen without a "type" extra throws on first access,
     * which happens as early as layoutID.
     */
    private val type: FinanceType by lazy {
        intent.getSerializableExtra("type") as FinanceType
    }

    private val mWalletInfoBean: WalletInfoBean? by lazy {
        // A safe cast, so a missing or wrong extra leaves this null and onCreate skips the balance
        // header.
        intent.getSerializableExtra("data") as? WalletInfoBean
    }

    /**
     * Dialog positions map straight to these indexes, so the order must match the labels shown;
     * index 0 ("全部") is the default query type.
     */
    private val coinTypeFilterData: List<FilterTypeBean> = listOf(
        FilterTypeBean("全部", "CURRENCY_INCOME"),
        FilterTypeBean("收入", "CURRENCY_INCOME_PROFIT"),
        FilterTypeBean("支出", "CURRENCY_INCOME_EXPEND")
    )
    private val goldTypeFilterData: List<FilterTypeBean> = listOf(
        FilterTypeBean("全部", "GOLD"),
        FilterTypeBean("收入", "GOLD_PROFIT"),
        FilterTypeBean("支出", "GOLD_EXPEND")
    )

    /**
     * Caches the freeze details after the first fetch so later icon taps open the popup without
     * another request.
     */
    var djData: Djdata? = null

    var queryDate = ""
    var queryType = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle("我的钱包")

        setEmptyView("暂无明细")

        // A null freeze flag counts as not frozen, and a null amount shows as "0"; the tip icon
        // gets its click listener whether or not it is visible.
        mWalletInfoBean?.let {
            if (type == FinanceType.FICTITIOUS) {
                findViewById<TextView?>(R.id.tvIncomeCoin)?.text = it.currencyProfit ?: "0"
                if (it.isCurrencyFreeze ?: false) {
                    findViewById<ImageView?>(R.id.ivCoinTips)?.visible()
                } else {
                    findViewById<ImageView?>(R.id.ivCoinTips)?.invisible()
                }
                findViewById<ImageView?>(R.id.ivCoinTips)?.apply {
                    setOnClickListener { view ->
                        showDjData(view)
                    }
                }
            } else {
                findViewById<TextView?>(R.id.tvGold)?.text = it.gold ?: "0"
                if (it.isGoldFreeze ?: false) {
                    findViewById<ImageView?>(R.id.ivGoldTips)?.visible()
                } else {
                    findViewById<ImageView?>(R.id.ivGoldTips)?.invisible()
                }
                findViewById<ImageView?>(R.id.ivGoldTips)?.apply {
                    setOnClickListener { view ->
                        showDjData(view)
                    }
                }
            }
        }
    }

    override fun initView() {
        super.initView()

        // Starts on the first ("全部") entry of whichever list matches the type.
        queryType = if (type == FinanceType.FICTITIOUS) coinTypeFilterData[0].typeValue else goldTypeFilterData[0].typeValue

        tvIncome = findViewById(R.id.tvIncome)
        tvExpenditure = findViewById(R.id.tvExpenditure)

        tvFilterDate = findViewById(R.id.tvFilterDate)
        tvFilterType = findViewById(R.id.tvFilterType)

        // The default date filter is the current year formatted as "yyyy", which matches the
        // year-only value sent as dateScreen.
        queryDate = System.currentTimeMillis().toTime("yyyy")
        tvFilterDate?.text = queryDate

        tvFilterType?.setOnClickListener {
            showFilerTypeDialog()
        }

        tvFilterDate?.setOnClickListener {
            showFilerDateDialog()
        }

        // Only rows whose type is in BILL_DETAILS_START_TYPE open BillDetailsActivity; taps on
        // other rows do nothing.
        mAdapter.setOnItemClickListener(OnItemClickListener { _, _, position ->
            if (Const.BILL_DETAILS_START_TYPE.contains(mDatas[position].type)) {
                startActivity<BillDetailsActivity>(
                    "type" to mDatas[position].type,
                    "bId" to mDatas[position].id
                )
            }
        })

        // The adapter needs the type to render rows for the coin or gold variant.
        mAdapter.showType = type
    }


    private val mAdapter: FinanceAdapter by lazy {
        FinanceAdapter(mDatas)
    }
    override fun getAdapter() = mAdapter

    /**
     * Pages are 10 rows; page comes from the base class and is sent as pageNo with the current
     * filters.
     */
    override fun request(): Flowable<ResponseBody>? {
        val bodyMap = mapOf(
            "userId" to loginUser(this),
            "type" to queryType,
            "pageSize" to 10,
            "pageNo" to page,
            "dateScreen" to queryDate
        )
        return Api.get().post("user/userBankDetail/collection", bodyMap.toRequestBody())
    }

    override fun doRequest() {
        super.doRequest()

        // Totals fall back to "0" when missing, and the list is only passed to showListData when
        // the response contains one.
        request()?.let { flowable ->
            flowable.defaultScheduler()
                .subscribe(object : RespSubscriber<FinanceInfoBean>(this, null) {
                    override fun onSuccess(data: FinanceInfoBean?, message: String?) {
                        data?.let {
                            tvIncome?.text = "收入${it.income?.toString() ?: "0"}"
                            tvExpenditure?.text = "支出${it.expend?.toString() ?: "0"}"
                            it.bankDetailList?.let { list ->
                                showListData(list)
                            }
                        }
                    }

                    override fun showToast() = true

                    override fun onError(code: Int, message: String?) {
                        super.onError(code, message)
                        // When a later page fails, page is stepped back so the next load-more asks
                        // for the same page again; a failed first page leaves page unchanged.
                        if (page > 1) {
                            page--
                            mAdapter.loadMoreModule.loadMoreFail()
                        }
                    }
                })
        }
    }

    /**
     * The type picks the coin or gold layout, so the header view IDs looked up in onCreate depend
     * on it.
     */
    override val layoutID: Int get() {
        return if (type == FinanceType.FICTITIOUS) R.layout.activity_finance_detail_coin else R.layout.activity_finance_detail_gold
    }

    /**
     * Uses the cached data if present; otherwise it asks the view model with 1 for FICTITIOUS and
     * 2 otherwise and shows a loading dialog. Old observers are removed before observing again, so
     * repeated taps do not stack observers that would each open a popup.
     */
    protected fun showDjData(view: View) {
        djData?.let {
            showFreezePopWindow(view, it)
        } ?: run {
            mViewModel.getDjData(this, if (type == FinanceType.FICTITIOUS) 1 else 2)
            showDialog()
            mViewModel.liveDjData.removeObservers(this)
            mViewModel.liveDjData.observe(this, Observer {
                djData = it
                showFreezePopWindow(view, it)
            })
        }
    }

    /**
     * If freezePopupWindow is set, it is reused; otherwise a new popup gets the view's screen
     * position with x moved left by a quarter of the view's width (for an 80 px wide icon, 80 / 2
     * / 2 = 20 px).
     */
    protected fun showFreezePopWindow(view: View, djData: Djdata) {
        freezePopupWindow?.run {
            this.showAsDropDown(view)
        } ?: run {
            val location = IntArray(2)
            view.getLocationOnScreen(location)
            location[0] -= (view.width / 2 / 2)
            FreezePopWindow(
                this,
                location,
                djData,
                type
            ).showAsDropDown(view)
        }
    }


    /**
     * The dialog is built once and reused; the picked index i selects the typeValue from the list
     * matching the type, the label shows the picked text, and onRefresh reloads from the first
     * page.
     */
    private fun showFilerTypeDialog() {
        if (selectItemDialog == null) {
            selectItemDialog = SelectItemDialog()
            val dataList = mutableListOf<String>()
            if (type == FinanceType.FICTITIOUS) {
                coinTypeFilterData.forEach {
                    dataList.add(it.typeName)
                }
            } else {
                goldTypeFilterData.forEach {
                    dataList.add(it.typeName)
                }
            }

            selectItemDialog = SelectItemDialog().apply {
                arguments = bundleOf("data" to dataList)
                setDialogListener { i, data ->
                    queryType = if (type == FinanceType.FICTITIOUS) coinTypeFilterData[i].typeValue else goldTypeFilterData[i].typeValue

                    tvFilterType?.text = data
                    onRefresh()
                }
            }
        }

        selectItemDialog?.show(supportFragmentManager, "")
    }

    /**
     * A fresh date dialog is made on each tap, and its picked value, turned into a string, becomes
     * the dateScreen sent with the next request.
     */
    private fun showFilerDateDialog() {
        val selectFilterDateDialog = SelectFilterDateDialog()
        selectFilterDateDialog.setDialogListener { i, data ->
            queryDate = data.toString()

            tvFilterDate?.text = queryDate
            onRefresh()
        }
        selectFilterDateDialog.show(supportFragmentManager, "")
    }

    /**
     * Created lazily through ViewModelProvider(this), so it is scoped to this activity and its
     * liveDjData is observed with this activity's lifecycle.
     */
    private val mViewModel: WalletInfoViewModel by lazy {
        ViewModelProvider(this).get(WalletInfoViewModel::class.java)
    }
}
