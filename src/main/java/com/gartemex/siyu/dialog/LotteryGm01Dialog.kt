/*
 * Shows a "buy and draw" confirmation dialog for a lottery entry. The factory stores a CjZjBean in
 * the arguments, and convertView reads it back to fill in the labels. convertView also routes the
 * checkbox, back and draw buttons to the listener. The diamond balance comes from a
 * WalletInfoViewModel scoped to the host activity: convertView observes its result and then calls
 * loadData, and coming back from the recharge screen loads it again. Clicks reach the caller only
 * after setOnclickLitener has set a listener; until then they do nothing.
 */
package com.gartemex.siyu.dialog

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
import com.gartemex.siyu.ui.main.bean.CjZjBean
import com.gartemex.siyu.ui.mine.RechargeJewelActivity
import com.gartemex.siyu.ui.mine.view_model.WalletInfoViewModel
import com.gartemex.siyu.util.startActivityForResult
import com.example.liv_common_renyu.listener.CustomClickListener

class LotteryGm01Dialog : MyBaseLDialog<LotteryGm01Dialog>() {
    companion object {
        /**
         * Only builds and configures the dialog; the caller still has to show it. The "CjZjBean"
         * key must match the one convertView reads.
         */
        fun init(fragmentManager: FragmentManager, mCjZjBean: CjZjBean): LotteryGm01Dialog {
            val dialog = LotteryGm01Dialog()
            dialog.arguments = bundleOf("CjZjBean" to mCjZjBean)
            dialog.setFragmentManager(fragmentManager)
            dialog.setBackgroundDrawableRes(R.drawable.all_shape_guoguo_dialog_tm_bg)
            return dialog
        }
    }


    //绑定点击回调
    var listener: LotteryGm01DialogClickInterface? = null

    override fun layoutRes(): Int {
        return R.layout.dialog_lottery_gm
    }

    override fun layoutView(): View? {
        return null
    }

    override fun onResume() {
        super.onResume()
    }

    override fun viewHandler(): MyViewHandlerListener {
        return object : MyViewHandlerListener() {


            override fun convertView(holder: MyViewHolder, dialog: MyBaseLDialog<*>) {
                // This is null if the dialog was not created through init, so the safe calls below
                // leave the texts null.
                val mCjZjBean = arguments?.getParcelable<CjZjBean>("CjZjBean")

                //按钮事件
                val cbXc: AppCompatCheckBox = holder.getView(R.id.xiaci_text)
                // The click listener runs after the checkbox has toggled, so isChecked is already
                // the new state.
                cbXc.setOnClickListener {
                    listener?.onClickXc(dialog, cbXc.isChecked)
                }
                val ivBack: AppCompatImageView = holder.getView(androidx.camera.view.R.id.back)
                ivBack.setOnClickListener {
                    listener?.onClickBack(dialog)
                }
                val btnRun: AppCompatTextView = holder.getView(R.id.kj)
                // The draw button uses CustomClickListener and its onSingleClick, not a plain
                // lambda like the other two buttons.
                btnRun.setOnClickListener(object : CustomClickListener() {
                    override fun onSingleClick() {
                        listener?.onClickBt(dialog)
                    }

                })

                //初始化控件
                val title: AppCompatTextView = holder.getView(R.id.title)
                val zs_sm: AppCompatTextView = holder.getView(R.id.zs_sm)
                val zs_price: AppCompatTextView = holder.getView(R.id.zs_price)
                val zs_cz: AppCompatTextView = holder.getView(R.id.zs_cz)
                val sp_price: AppCompatTextView = holder.getView(R.id.sp_price)
                val ygtx_text_left: AppCompatTextView = holder.getView(R.id.ygtx_text_left)
                val ygtx_text_right: AppCompatTextView = holder.getView(R.id.ygtx_text_right)
                val bt_text: AppCompatTextView = holder.getView(R.id.bt_text)
                val bt_text_right: AppCompatTextView = holder.getView(R.id.bt_text_right)
                // Request code 2 is one of the codes onActivityResult checks, so the balance
                // reloads after the recharge screen returns, whatever its result code.
                zs_cz.setOnClickListener {
                    startActivityForResult<RechargeJewelActivity>(2)
                }
                //钻石余额
                mViewModel.mResult.observe(viewLifecycleOwner, Observer {
                    // A null result keeps whatever balance text was shown before.
                    if (it != null) {
                        zs_price.text =
                            String.format(resources.getString(R.string.diamond_balance_dialog), format(it.jewel))
                    }
                })
                //设置控件的值
                title.text = "购买并抽奖"
                // In this mode the balance row and recharge link are shown, and sp_price is hidden
                // but still takes up its space.
                zs_sm.visible()
                zs_price.visible()
                zs_cz.visible()
                sp_price.invisible()
                bt_text.text = "购买并抽奖"
                //月光
                ygtx_text_left.text =
                    String.format(resources.getString(R.string.yueguang, mCjZjBean?.frequency))
                //月光币
                ygtx_text_right.text =
                    String.format(resources.getString(R.string.yeguangbi, mCjZjBean?.frequency))
                // The draw cost is shown as the raw diamond string from the bean, with the diamond
                // icon placed above it.
                bt_text_right.text = mCjZjBean?.diamond
                //设置抽奖消耗icon
                bt_text_right.setCompoundDrawablesWithIntrinsicBounds(
                    null, resources.getDrawable(R.drawable.lottery_hezi_zs, null), null, null
                )
                //初始化钻石余额
                mViewModel.loadData()
            }
        }


    }

    /**
     * The ViewModel is created on first access, which happens in convertView, and shared with the
     * host activity. activity!! throws if the dialog is not attached at that moment.
     */
    private val mViewModel: WalletInfoViewModel by lazy {
        ViewModelProvider(activity!!).get(WalletInfoViewModel::class.java)
    }

    //接口
    interface LotteryGm01DialogClickInterface {
        //确定
        fun onClickBt(dialog: MyBaseLDialog<*>)

        //关闭
        fun onClickBack(dialog: MyBaseLDialog<*>)

        //是否选中下次不在弹出
        fun onClickXc(dialog: MyBaseLDialog<*>, isCheck: Boolean = false)

    }

    /**
     * Returns the dialog itself so the call can be chained after init.
     */
    fun setOnclickLitener(listener: LotteryGm01DialogClickInterface): LotteryGm01Dialog {
        this.listener = listener
        return this
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both request codes 1 and 2 refresh the balance; resultCode and data are not checked.
        if (requestCode == 1 || requestCode == 2) {
            mViewModel.loadData()
        }
    }


}
