/*
 * Shows the prizes of a lottery draw in a three-column grid, with two buttons whose presses are
 * forwarded to a listener. init stores the prize list in the arguments under "datas", and
 * convertView reads it back into gilfs. convertView then gives the adapter a mutable copy of that
 * list. The draw-again button is guarded by isCanShow, so only its first press reaches the
 * listener. onActivityResult reloads the activity-scoped WalletInfoViewModel for request codes 1
 * and 2.
 */
package com.gartemex.siyu.dialog

import android.content.Intent
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.dialog.base.MyBaseLDialog
import com.gartemex.siyu.dialog.helper.MyViewHandlerListener
import com.gartemex.siyu.dialog.helper.MyViewHolder
import com.gartemex.siyu.ui.mine.bean.LotteryGiffBean
import com.gartemex.siyu.ui.mine.view_model.WalletInfoViewModel
import com.gartemex.siyu.util.getDp2px
import com.example.liv_common_renyu.itemdecoratio.GirdItemDecoration
import com.facebook.drawee.view.SimpleDraweeView

class LotteryJpzsDialog : MyBaseLDialog<LotteryJpzsDialog>() {

    /**
     * Null until convertView reads the arguments.
     */
    var gilfs: List<LotteryGiffBean>? = null

    companion object {

        fun init(fragmentManager: FragmentManager, datas: List<LotteryGiffBean>): LotteryJpzsDialog {
            val fragment = LotteryJpzsDialog()
            // Stored under the key "datas", which convertView reads back.
            fragment.arguments = bundleOf("datas" to datas)
            fragment.setFragmentManager(fragmentManager)
            fragment.setBackgroundDrawableRes(R.drawable.all_shape_guoguo_dialog_tm_bg)
            return fragment
        }
    }

    /**
     * Shared with the host activity; activity!! throws if this is first used while detached.
     */
    private val mViewModel: WalletInfoViewModel by lazy {
        ViewModelProvider(activity!!).get(WalletInfoViewModel::class.java)
    }

    // lets the draw-again button fire only once
    internal var isCanShow: Boolean = true

    override fun onResume() {
        super.onResume()
    }

    override fun viewHandler(): MyViewHandlerListener {
        return object : MyViewHandlerListener() {

            override fun convertView(holder: MyViewHolder, dialog: MyBaseLDialog<*>) {
                // Reads the arguments again each time convertView runs, so gilfs always reflects
                // the list given to init.
                gilfs = arguments?.getParcelableArrayList<LotteryGiffBean>("datas")
                holder.getView<AppCompatButton>(R.id.bt_shou)
                    .setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            // This button has no guard; every press reaches onClickSxBt.
                            listener?.onClickSxBt(dialog)
                        }
                    })

                holder.getView<AppCompatButton>(R.id.bt_chou)
                    .setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            // The flag is cleared before the listener call, so the first press is
                            // used up even when no listener is set.
                            if (isCanShow) {
                                isCanShow = false
                                listener?.onClickJxBt(dialog)
                            }
                        }
                    })

                val gif_ry = holder.getView<RecyclerView>(R.id.ry)
                val giftsLis = object :
                    BaseQuickAdapter<LotteryGiffBean, BaseViewHolder>(R.layout.item_gift_list_show_item) {
                    override fun convert(holder: BaseViewHolder, item: LotteryGiffBean) {
                        holder.getView<SimpleDraweeView>(R.id.imag_lw).setImageURI(item.showImg)
                        // Shows name, then "*", then number; a null name becomes empty and a null
                        // number shows "0", e.g. name null and number 3 gives "*3".
                        holder.getView<AppCompatTextView>(R.id.description)
                            .setText(item.name.orEmpty() + "*" + (item.number ?: "0"))
                    }
                }

                // toMutableList copies gilfs, so changes the adapter makes to its data leave gilfs
                // untouched; a null gilfs passes null.
                giftsLis.setNewInstance(gilfs?.toMutableList())
                gif_ry.adapter = giftsLis
                gif_ry.layoutManager = GridLayoutManager(activity, 3)
                gif_ry.addItemDecoration(GirdItemDecoration(3, getDp2px(6)))
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode is not checked, so any result for these two request codes reloads the data;
        // other codes are ignored.
        if (requestCode == 1 || requestCode == 2) {
            mViewModel.loadData()
        }
    }

    interface LotteryJpzsDialogClickInterface {
        fun onClickSxBt(dialog: MyBaseLDialog<*>)
        fun onClickJxBt(dialog: MyBaseLDialog<*>)
        fun onClickBack(dialog: MyBaseLDialog<*>)
    }

    override fun layoutRes(): Int {
        return R.layout.dialog_lottery_jpzs
    }

    override fun layoutView(): View? {
        return null
    }

    private var listener: LotteryJpzsDialogClickInterface? = null
    fun getListener(): LotteryJpzsDialogClickInterface? {
        return listener
    }

    fun setListener(listener: LotteryJpzsDialogClickInterface?) {
        this.listener = listener
    }

    /**
     * Returns the dialog so the call can follow init in one chain.
     */
    fun setOnclickLitener(listener: LotteryJpzsDialogClickInterface): LotteryJpzsDialog {
        this.listener = listener
        return this
    }

}
