/*
 * Shows the user's total points and current points balance. The values come first from a
 * WalletInfoBean passed in the launching intent, then from any result that WalletInfoViewModel
 * publishes later, and both paths go through refreshUI. Two links lead to the points records list
 * and a web page with the points rules.
 */
package com.gartemex.siyu.ui.mine

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.activity.WebViewActivity
import com.gartemex.siyu.R
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.ui.mine.bean.WalletInfoBean
import com.gartemex.siyu.ui.mine.view_model.WalletInfoViewModel
import com.gartemex.siyu.util.startActivity
import kotlinx.android.synthetic.main.activity_my_integral.*

/**
 * 我的积分
 */
class MyIntegralActivity : TitleActivity() {

    // The cast uses as?, so a missing extra or an extra of another type gives null, and the screen
    // then starts without values.
    private val mWalletInfoBean by lazy { intent.getSerializableExtra("data") as? WalletInfoBean }
    private val mViewModel by lazy { ViewModelProvider(this).get(WalletInfoViewModel::class.java) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_integral)

        setTitle("积分")

        /**
         *积分记录
         */
        tvIntegralRecords.setOnClickListener {
            startActivity<IntegralRecordsActivity>()
        }

        /**
         *积分规则
         */
        tvIntegralRule.setOnClickListener {
            // The rules page URL is Api.HTML_URL with "3" appended, and the screen title is passed
            // as a separate extra.
            startActivity<WebViewActivity>(
                "url" to Api.HTML_URL + "3",
                "title" to "积分规则"
            )
        }

        mWalletInfoBean?.run { refreshUI(this) }

        mViewModel.mResult.observe(this, Observer {
            refreshUI(it)
        })
    }

    private fun refreshUI(walletInfoBean: WalletInfoBean) {
        // integralTotal fills the total field and integral fills the balance field, and each is
        // suffixed with the points unit.
        tvTotal.text = "${walletInfoBean.integralTotal}积分"
        tvBalance.text = "${walletInfoBean.integral}积分"
    }
}
