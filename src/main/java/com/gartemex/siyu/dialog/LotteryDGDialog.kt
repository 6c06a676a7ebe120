/*
 * A bottom-sheet-style dialog for either exchanging fragments or buying a gift with diamonds,
 * chosen by the type carried in the CjDhGmBean argument. The companion init builds the dialog and
 * puts the bean into its arguments. When the view is bound, convertView reads the bean back, wires
 * the taps to the optional listener, and picks one of two layouts. It also observes
 * WalletInfoViewModel for the current balances and starts a load. Returning from the recharge
 * screen triggers onActivityResult, which reloads the balances so the same observer refreshes the
 * text.
 */
package com.gartemex.siyu.dialog

import android.annotation.SuppressLint
import android.content.Intent
import android.view.View
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import cn.kt.baselib.utils.format
import cn.kt.baselib.utils.invisible
import cn.kt.baselib.utils.visible
import com.gartemex.siyu.R
import com.gartemex.siyu.dialog.base.MyBaseLDialog
import com.gartemex.siyu.dialog.helper.MyViewHandlerListener
import com.gartemex.siyu.dialog.helper.MyViewHolder
import com.gartemex.siyu.ui.main.bean.CjDhGmBean
import com.gartemex.siyu.ui.mine.RechargeJewelActivity
import com.gartemex.siyu.ui.mine.view_model.WalletInfoViewModel
import com.facebook.drawee.view.SimpleDraweeView

/**
 * 奖池购买Dialog
 */
class LotteryDGDialog : MyBaseLDialog<LotteryDGDialog>() {

    /**
     * Every tap goes through a safe call, so clicks do nothing until a listener is set through
     * setOnclickLitener.
     */
    var listener: LotteryDGDialogClickInterface? = null

    /**
     * Scoped to the host activity, so other fragments of that activity get the same instance. It
     * is created lazily on first use in convertView, and activity!! throws if the dialog is not
     * attached at that moment.
     */
    private val mViewModel: WalletInfoViewModel by lazy {
        ViewModelProvider(activity!!).get(WalletInfoViewModel::class.java)
    }

    override
    fun layoutRes(): Int {
        return R.layout.dialog_lottery_gmydh
    }

    override
    fun layoutView(): View? {
        return null
    }

    override fun onResume() {
        super.onResume()
    }

    @SuppressLint("SetTextI18n")
    override fun viewHandler(): MyViewHandlerListener {
        return object : MyViewHandlerListener() {
            /**
             * Reads the bean from the arguments under the same key init stores it with, then binds
             * every view in the layout.
             */
            override fun convertView(holder: MyViewHolder, dialog: MyBaseLDialog<*>) {

                val mCjDhGmBean: CjDhGmBean? = arguments?.getParcelable("CjDhGmBean")
                //type1:碎片兑换 2 钻石购买
                val type = mCjDhGmBean?.tyoe ?: 0
                val fragmentExchangeQuota = mCjDhGmBean?.bean?.fragmentExchangeQuota.format("##")
                val name = mCjDhGmBean?.bean?.name
                val showImg = mCjDhGmBean?.bean?.showImg

                val xiaciText = holder.getView<AppCompatCheckBox>(R.id.xiaci_text)
                // A CheckBox toggles before its click listener runs, so isChecked here is the new
                // state after the tap.
                xiaciText.setOnClickListener {
                    listener?.onClickXc(dialog, type, xiaciText.isChecked)
                }

                holder.getView<AppCompatImageView>(R.id.back).setOnClickListener {
                    listener?.onClickBack(dialog)
                }

                holder.getView<AppCompatTextView>(R.id.bt_text)
                    .setOnClickListener { listener?.onClickBt(dialog) }

                val ygtxTextLeftImag =
                    holder.getView<AppCompatImageView>(R.id.ygtx_text_left_imag)
                val ygtxTextLeftImagBg =
                    holder.getView<AppCompatImageView>(R.id.ygtx_text_left_imag_bg)
                val ygtxTextLeft = holder.getView<AppCompatTextView>(R.id.ygtx_text_left)
                val title = holder.getView<AppCompatTextView>(R.id.title)
                val zsText = holder.getView<AppCompatTextView>(R.id.zs_sm)
                val zsPrice = holder.getView<AppCompatTextView>(R.id.zs_price)
                val zsCZ = holder.getView<AppCompatTextView>(R.id.zs_cz)
                val spPrice = holder.getView<AppCompatTextView>(R.id.sp_price)

                val btText = holder.getView<AppCompatTextView>(R.id.bt_text)
                val btTextRight = holder.getView<AppCompatTextView>(R.id.bt_text_right)
                val ygyhTextRightBg =
                    holder.getView<AppCompatImageView>(R.id.ygtx_text_right_bg)
                val ygtxTextRight = holder.getView<AppCompatTextView>(R.id.ygtx_text_right)
                val ygtxTextRightImag =
                    holder.getView<SimpleDraweeView>(R.id.ygtx_text_right_imag)

                zsCZ.setOnClickListener {
                    // Request code 2 is one of the codes onActivityResult reacts to, so coming
                    // back from the recharge screen reloads the balances.
                    startActivityForResult(Intent(context, RechargeJewelActivity::class.java), 2)
                }

                // Bound to viewLifecycleOwner, so updates stop once the dialog's view is
                // destroyed. One result fills both balances, and boxFragment is converted to
                // Double before formatting.
                mViewModel.mResult.observe(viewLifecycleOwner, Observer {
                    if (it != null) {
                        val format = String.format(resources.getString(R.string.diamond_balance_dialog), it.jewel.format("##"))
                        val fragment = String.format(resources.getString(R.string.diamond_balance_dialog), it.boxFragment.toDouble().format("##"))
                        zsPrice.text = format
                        spPrice.text = fragment
                    }

                })
                // Called after observe is registered, so the loaded result reaches the observer
                // above.
                mViewModel.loadData()

                //type1:碎片兑换 2 钻石购买
                if (type == 1) {
                    title.text = "碎片兑换"
                    zsText.invisible()
                    zsPrice.invisible()
                    zsCZ.invisible()
                    spPrice.visible()

                    ygtxTextLeftImag.setImageResource(R.drawable.big_sp)
                    ygtxTextLeftImagBg.setImageResource(R.drawable.dui_bg)
                    ygyhTextRightBg.setImageResource(R.drawable.huan_bg)
                    btText.text = "立即兑换"
                    ygtxTextLeft.text = "月光碎片"

                    ygtxTextRight.text = name
                    ygtxTextRightImag.setImageURI(showImg)
                    btTextRight.text = fragmentExchangeQuota.toString()
                    btTextRight.setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        resources.getDrawable(R.drawable.ygsp_sp, null),
                        null,
                        null
                    )

                } else if (type == 2) {
                    title.text = "礼物购买"
                    zsText.invisible()
                    zsPrice.visible()
                    zsCZ.visible()
                    spPrice.invisible()

                    ygtxTextLeftImag.setImageResource(R.drawable.big_zs)
                    ygtxTextLeftImagBg.setImageResource(R.drawable.goumai_nei_zuo_imag)
                    ygyhTextRightBg.setImageResource(R.drawable.buy_bg)
                    btText.text = "购买礼物"
                    ygtxTextLeft.text = "钻石"

                    btTextRight.text = fragmentExchangeQuota.toString()
                    ygtxTextRight.text = name
                    ygtxTextRightImag.setImageURI(showImg)
                    btTextRight.setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        resources.getDrawable(R.drawable.lottery_hezi_zs, null),
                        null,
                        null
                    )
                }
            }

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reloads for codes 1 and 2 without checking resultCode, so the balance also refreshes
        // after a cancelled recharge.
        if (requestCode == 1 || requestCode == 2) {
            //刷新钻石碎片数
            mViewModel.loadData()
        }
    }


    /**
     * 设置dialog点击监听事件
     *
     * @param listener listener
     * @return LotteryDGDialog
     */
    fun setOnclickLitener(listener: LotteryDGDialogClickInterface): LotteryDGDialog {
        // Returns the dialog itself so setup calls can be chained after init.
        this.listener = listener
        return this
    }

    interface LotteryDGDialogClickInterface {
        fun onClickBack(dialog: MyBaseLDialog<*>)
        fun onClickBt(dialog: MyBaseLDialog<*>)
        /**
         * type is the value taken from the bean (0 when absent), and isCheck is the checkbox state
         * after the tap.
         */
        fun onClickXc(dialog: MyBaseLDialog<*>, type: Int, isCheck: Boolean)
    }

    companion object {

        /**
         * 初始化
         *
         * @return LotteryDGDialog
         */
        fun init(
            fragmentManager: FragmentManager,
            mCjDhGmBean: CjDhGmBean
        ): LotteryDGDialog {

            // Only builds and configures the dialog; it does not show it. The bundle key must
            // match the one convertView reads, otherwise the bean comes back null and type falls
            // to 0.
            val twoDg = LotteryDGDialog().apply {
                arguments = bundleOf("CjDhGmBean" to mCjDhGmBean)
                setFragmentManager(fragmentManager)
                setBackgroundDrawableRes(R.drawable.all_shape_guoguo_dialog_tm_bg)
            }
            return twoDg
        }
    }

}
