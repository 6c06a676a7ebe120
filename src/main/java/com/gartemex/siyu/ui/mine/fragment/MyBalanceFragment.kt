/*
 * Shows the wallet's coin, diamond and points balances from a WalletInfoViewModel held at activity
 * scope, and opens the recharge and points screens. The observer writes each non-null result into
 * the views and keeps it, so the points screen receives the latest bean. When a recharge screen
 * returns with request code 1 or 2, the view model reloads, and the same observer refreshes the
 * views.
 */
package com.gartemex.siyu.ui.mine.fragment

import android.content.Intent
import android.view.View

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import cn.kt.baselib.fragment.BaseFragment
import cn.kt.baselib.utils.format

import com.gartemex.siyu.R
import com.gartemex.siyu.ui.mine.MyIntegralActivity
import com.gartemex.siyu.ui.mine.RechargeActivity
import com.gartemex.siyu.ui.mine.RechargeJewelActivity
import com.gartemex.siyu.ui.mine.bean.WalletInfoBean
import com.gartemex.siyu.ui.mine.view_model.WalletInfoViewModel
import com.gartemex.siyu.util.startActivity
import com.gartemex.siyu.util.startActivityForResult

import kotlinx.android.synthetic.main.fragment_my_balance.*

/**
 * 我的钱包
 */
class MyBalanceFragment : BaseFragment(), View.OnClickListener {
    // Scoped to the host activity, so other fragments of that activity get the same instance and
    // its results; throws if the fragment is not attached.
    private val mViewModel:WalletInfoViewModel by lazy { ViewModelProvider(activity!!).get(WalletInfoViewModel::class.java) }
    private var mWalletInfoBean:WalletInfoBean? = null
    override fun contentViewId() = R.layout.fragment_my_balance

    override fun onFirstVisibleToUser() {
        tvRechargeCoin.setOnClickListener(this)
        tvRechargeDiamonds.setOnClickListener(this)
        rlIntegral.setOnClickListener(this)
        // Tied to the view lifecycle; a null value is ignored and the previous texts stay.
        mViewModel.mResult.observe(viewLifecycleOwner, Observer {
            if(it!=null){
                tvCoin.text = it.currency
                tvDiamondCount.text =it.jewel.format()
                tvIntegral.text =it.integral
                mWalletInfoBean = it
            }
        })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            //金币充值
            R.id.tvRechargeCoin -> {
                    startActivityForResult<RechargeActivity>(1)
            }
            //钻石充值
            R.id.tvRechargeDiamonds -> {
                startActivityForResult<RechargeJewelActivity>(2)
            }
            //积分
            R.id.rlIntegral -> {
               // If no result has arrived yet, null is passed under "data".
               startActivity<MyIntegralActivity>("data" to mWalletInfoBean)

            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Reloads whatever the resultCode is, so a cancelled recharge also refreshes the
            // balances.
            1, 2 -> mViewModel.loadData()
        }
    }
}
