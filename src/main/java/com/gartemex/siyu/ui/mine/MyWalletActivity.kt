/*
 * Wallet screen that shows coin, jewel, points, income and gold amounts from WalletInfoViewModel
 * results and keeps the latest result in mWalletInfoBean. Each tile opens a recharge screen, the
 * points records or a finance detail screen, and the last two receive the cached bean. When a
 * recharge screen returns, onActivityResult asks the ViewModel to load data again, and the
 * observer then refreshes the amounts. A ViewPager below holds the balance and income pages.
 */
package com.gartemex.siyu.ui.mine

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.utils.format
import com.gartemex.siyu.R
import com.gartemex.siyu.net.FinanceType
import com.gartemex.siyu.ui.mine.bean.WalletInfoBean
import com.gartemex.siyu.ui.mine.fragment.MyBalanceFragment
import com.gartemex.siyu.ui.mine.fragment.MyIncomeFragment
import com.gartemex.siyu.ui.mine.view_model.WalletInfoViewModel
import com.gartemex.siyu.util.startActivity
import com.gartemex.siyu.util.startActivityForResult
import kotlinx.android.synthetic.main.activity_my_wallet.*

/**
 * 我的钱包
 */
class MyWalletActivity : TitleActivity(), View.OnClickListener {

    // This is null until the first non-null result arrives, so a tap before that passes null under
    // "data".
    private var mWalletInfoBean: WalletInfoBean? = null

    private val mViewModel by lazy { ViewModelProvider(this).get(WalletInfoViewModel::class.java) }

    val titles = arrayOf("我的余额", "我的收入")

    private val adapter by lazy {
        object : FragmentStatePagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getItem(position: Int): Fragment {

                return when (position) {
                    0 -> MyBalanceFragment()
                    else -> MyIncomeFragment()
                }
            }

            override fun getCount(): Int {
                return titles.size
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return titles[position]
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_wallet)

        setTitle("我的钱包")
        mViewPager.adapter = adapter


        constraintRechargeCoin.setOnClickListener(this)
        constraintRechargeDiamonds.setOnClickListener(this)
        constraintIntegral.setOnClickListener(this)
        constraintGold.setOnClickListener(this)
        constraintIncomeCoin .setOnClickListener(this)

        // Null results are skipped and leave the shown amounts and the cached bean unchanged.
        mViewModel.mResult.observe(this, Observer {
            it?.run {
                tvOverCoin.text = currency
                // Only jewel goes through the baselib format helper, while the other amounts are
                // shown as they arrive.
                tvDiamondCount.text = jewel.format()
                tvIntegral.text = integral
                tvIncomeCoin.text = currencyProfit
                tvGold.text = gold

                mWalletInfoBean = this
            }
        })
    }

    // Request codes are 1 for coin recharge, 2 for jewel recharge, 3 for income coin details and 4
    // for gold details. The points tile uses no request code.
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.constraintRechargeCoin -> {
                startActivityForResult<RechargeActivity>(1)
            }
            R.id.constraintRechargeDiamonds -> {
                startActivityForResult<RechargeJewelActivity>(2)
            }
            R.id.constraintIntegral -> {
                startActivity<IntegralRecordsActivity>("data" to mWalletInfoBean)
            }
            R.id.constraintGold -> {
                // The gold tile and the income tile open the same detail screen, and the "type"
                // extra tells the two apart.
                startActivityForResult<FinanceDetailActivity>(
                    4,
                    "data" to mWalletInfoBean,
                    "type" to FinanceType.GOLD
                )
            }
            R.id.constraintIncomeCoin -> {
                startActivityForResult<FinanceDetailActivity>(
                    3,
                    "data" to mWalletInfoBean,
                    "type" to FinanceType.FICTITIOUS
                )
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the two recharge request codes trigger a reload, and resultCode is not checked, so
        // a cancelled recharge also reloads. Results for codes 3 and 4 are ignored.
        if (requestCode == 1 || requestCode == 2) {
            mViewModel.loadData()
        }
    }
}
