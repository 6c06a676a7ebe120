package com.gartemex.siyu.ui.mine.fragment

import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import cn.kt.baselib.fragment.BaseFragment

import com.gartemex.siyu.R
import com.gartemex.siyu.ui.mine.MyBeckoningDetailActivity
import com.gartemex.siyu.ui.mine.MyIncomeDetailActivity
import com.gartemex.siyu.ui.mine.bean.WalletInfoBean
import com.gartemex.siyu.ui.mine.view_model.WalletInfoViewModel
import com.gartemex.siyu.util.startActivityForResult

/**
 * 我的收益页
 */
class MyIncomeFragment: BaseFragment() {
    private var walletInfoBean: WalletInfoBean? = null
    /**
     * Scoped to the host activity through requireActivity(), so every fragment in that activity
     * that asks for WalletInfoViewModel gets this same instance and its mResult.
     */
    private val mViewModel by lazy { ViewModelProvider(requireActivity()).get(WalletInfoViewModel::class.java) }
    /**
     * These defaults are never drawn, because the TextViews are written only inside the observer.
     */
    private var currencyProfit: String? = "0"
    private var gold: String? = "0"

    override fun contentViewId() = R.layout.fragment_my_income
    override fun onFirstVisibleToUser() {
        //收益详情
        requireView().findViewById<RelativeLayout>(R.id.tvIncomeInfo).setOnClickListener {
            // Request codes 0 and 1 separate the two detail screens in result callbacks. Before
            // the first observed value, walletInfoBean is still null when passed.
            startActivityForResult<MyIncomeDetailActivity>(0, "data" to walletInfoBean)
        }
        //金币收益详情
        requireView().findViewById<RelativeLayout>(R.id.rlGoldInfo).setOnClickListener {
            startActivityForResult<MyBeckoningDetailActivity>(1, "data" to walletInfoBean)
        }
        // Bound to viewLifecycleOwner, so updates stop once the view is destroyed. A null emission
        // is skipped, which keeps the previous bean and texts.
        mViewModel.mResult.observe(viewLifecycleOwner, Observer {
            it?.run {
                walletInfoBean = this
                this@MyIncomeFragment.currencyProfit = this.currencyProfit
                requireView().findViewById<TextView>(R.id.tvCoin).text = this@MyIncomeFragment.currencyProfit
                this@MyIncomeFragment.gold = this.gold
                requireView().findViewById<TextView>(R.id.tvGold).text = this@MyIncomeFragment.gold
            }
        })
    }

}
