/*
 * Shows the user's 思遇币 income from a WalletInfoBean passed in the "data" extra, with the same
 * layout and flow as the 心动值 screen. Only the texts, the currencyProfit and isCurrencyFreeze
 * fields, the FICTITIOUS finance type and request code 1 differ. A tap on the freeze area raises
 * mDjRequested before calling getDjData. The liveDjData observer then shows one FreezeDialog per
 * tap and lowers the flag.
 */
package com.gartemex.siyu.ui.mine

import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.utils.invisible
import cn.kt.baselib.utils.visible
import com.gartemex.siyu.R
import com.gartemex.siyu.dialog.ConfirmDialog
import com.gartemex.siyu.dialog.FreezeDialog
import com.gartemex.siyu.dialog.base.MyBaseLDialog
import com.gartemex.siyu.net.FinanceType
import com.gartemex.siyu.ui.mine.bean.WalletInfoBean
import com.gartemex.siyu.ui.mine.view_model.WalletInfoViewModel
import com.gartemex.siyu.util.startActivity

/*
 *我的收入
 * */
class MyIncomeDetailActivity : TitleActivity() {

    private val mViewModel by lazy { ViewModelProvider(this).get(WalletInfoViewModel::class.java) }
    /**
     * A missing or mistyped extra gives null, so the screen shows "0" and keeps the freeze area
     * hidden.
     */
    private val myWellet by lazy { intent.getSerializableExtra("data") as? WalletInfoBean }
    /**
     * Makes sure only a liveDjData value that follows a tap on caption_out opens a dialog. Values
     * that arrive at other times are dropped.
     */
    private var mDjRequested = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_my_income_detail)
        title = "我的收入"


        tv_right.text = "收益明细"
        tv_right.setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
        tv_right.setOnClickListener {
            // FICTITIOUS picks the finance list that matches this balance. Using GOLD here would
            // open the 心动值 list instead.
            startActivity<FinanceDetailActivity>("type" to FinanceType.FICTITIOUS)
        }
        val tvTip = findViewById<TextView>(R.id.tvTip)
        tvTip.text = "思遇币收入是由各种思遇币服务获得收入的总称"
        findViewById<TextView>(R.id.tvWithdraw).setOnClickListener {
            ConfirmDialog().apply {
                arguments = bundleOf(
                    "hideTitle" to true,
                    "msg" to "请至微信搜索（思遇APP）公众号绑定银行卡并提现",
                    "hideLeft" to true,
                    "right" to "好"
                )
            }.show(supportFragmentManager, "withdraw")
        }
        val tvTotal = findViewById<TextView>(R.id.tvTotal)
        // For example, a bean with currencyProfit "12.5" shows 12.5, and a bean with a null
        // currencyProfit shows "0".
        tvTotal.text = myWellet?.currencyProfit ?: "0"
        if (myWellet?.isCurrencyFreeze ?: false) {
            findViewById<ConstraintLayout>(R.id.caption_out).visible()
        } else {
            findViewById<ConstraintLayout>(R.id.caption_out).invisible()
        }
        findViewById<ConstraintLayout>(R.id.caption_out).setOnClickListener {
            mDjRequested = true
            // Code 1 is passed here and again to FreezeDialog.init. Keep the two the same when you
            // change either one.
            mViewModel.getDjData(this, 1)

            showDialog()
        }

        // The observer is tied to this activity's lifecycle. If liveDjData already holds a
        // value, that value arrives at once; only a value that follows a tap opens the dialog.
        mViewModel.liveDjData.observe(this, Observer {
            if (!mDjRequested) return@Observer
            // Lowering the flag first means a second value from the same request cannot stack
            // another dialog.
            mDjRequested = false
            // The width and height scales and the centre gravity set the dialog's size and
            // position. The cast to FreezeDialog is needed to reach setOnclickLitener.
            FreezeDialog.init(
                supportFragmentManager,
                1,
                it
            )
                .setAnimStyle(R.style.LDialogScaleAnimation)//设置动画
                .setCancelableOutside(true)
                .setWidthScale(0.8f)
                .setHeightScale(0.523f)
                .setGravity(Gravity.CENTER)
                .let { it as FreezeDialog }
                .setOnclickLitener(object : FreezeDialog.FreezeDialogClickInterface {
                    // Dismissing is the button's only effect. Nothing is refreshed afterwards.
                    override fun onClickBt(dialog: MyBaseLDialog<*>) {
                        dialog.dismiss()
                    }
                })
                .show()
        })
    }
}
