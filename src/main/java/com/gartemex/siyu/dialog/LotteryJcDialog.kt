/*
 * Shows a dialog with a four-column grid of gifts from the activity-scoped RoomGiftViewModel,
 * keeping only gifts whose type string equals GiftType.RUNCKSACK's name. When the view handler
 * binds the layout, it hands the shared mGiftBeans list to the adapter, sets up the grid and back
 * button, then calls getGift. getGift observes mGifts and, on each emission, refills that same
 * list in place before notifying the adapter. The back button does nothing itself; it only
 * forwards the dialog to whatever listener was set.
 */
package com.gartemex.siyu.dialog

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.kt.baselib.utils.format
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.db.entity.GiftBean
import com.gartemex.siyu.dialog.base.MyBaseLDialog
import com.gartemex.siyu.dialog.helper.MyViewHandlerListener
import com.gartemex.siyu.dialog.helper.MyViewHolder
import com.gartemex.siyu.net.GiftType
import com.gartemex.siyu.ui.im.view_model.RoomGiftViewModel
import com.gartemex.siyu.util.getDp2px
import com.example.liv_common_renyu.itemdecoratio.GirdItemDecoration
import com.facebook.drawee.view.SimpleDraweeView

class LotteryJcDialog : MyBaseLDialog<LotteryJcDialog>() {

    companion object {

        /**
         * Builds the dialog with its fragment manager and background set; the listener is attached
         * afterwards through setOnclickLitener, which returns the dialog so the calls can be
         * chained.
         */
        fun init(fragmentManager: FragmentManager): LotteryJcDialog {
            val fragment = LotteryJcDialog()
            fragment.setFragmentManager(fragmentManager)
            fragment.setBackgroundDrawableRes(R.drawable.all_shape_guoguo_dialog_tm_bg)
            return fragment
        }
    }


    /**
     * Scoped to the host activity, so the dialog reads the same gift list other parts of that
     * activity use; activity!! throws if this is first touched while the dialog is detached.
     */
    private val giftViewModel: RoomGiftViewModel by lazy {
        ViewModelProvider(activity!!, ViewModelProvider.AndroidViewModelFactory.getInstance(activity!!.application))
            .get(RoomGiftViewModel::class.java)
    }

    /**
     * Each cell shows the gift image, its name and priceQuota formatted with the pattern shown.
     */
    internal val myAdapter: BaseQuickAdapter<GiftBean, BaseViewHolder> by lazy {
        object : BaseQuickAdapter<GiftBean, BaseViewHolder>(R.layout.item_gift_jc_list_item) {
            override fun convert(holder: BaseViewHolder, item: GiftBean) {
                holder.getView<SimpleDraweeView>(R.id.imag_lw).setImageURI(item.showImg)
                holder.setText(R.id.description, item.name).setText(
                    R.id.price,
                    item.priceQuota.format("##.##钻石")
                )
            }
        }
    }

    /**
     * Cleared and refilled on every emission but never reassigned, so the list handed to the
     * adapter stays the one being updated.
     */
    internal val mGiftBeans = mutableListOf<GiftBean>()

    override fun viewHandler(): MyViewHandlerListener {
        return object : MyViewHandlerListener() {

            override fun convertView(holder: MyViewHolder, dialog: MyBaseLDialog<*>) {
                val gif_ry = holder.getView<RecyclerView>(R.id.gif_ry)
                myAdapter?.setNewInstance(mGiftBeans)
                gif_ry.adapter = myAdapter
                gif_ry.layoutManager = GridLayoutManager(activity, 4)
                gif_ry.addItemDecoration(GirdItemDecoration(4, getDp2px(6)))


                holder.getView<AppCompatImageView>(R.id.back)
                    .setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            // With no listener set the click is silently ignored.
                            listener?.onClickBack(dialog)
                        }
                    })

                // Runs after the adapter is attached, so the first delivered value already has a
                // grid to refresh.
                getGift()
            }
        }
    }

    interface LotteryJcDialogClickInterface {
        fun onClickBack(dialog: MyBaseLDialog<*>)
    }

    override fun layoutRes(): Int {
        return R.layout.dialog_lottery_jc
    }

    override fun layoutView(): View? {
        return null
    }

    private var listener: LotteryJcDialogClickInterface? = null
    fun getListener(): LotteryJcDialogClickInterface? {
        return listener
    }

    fun setListener(listener: LotteryJcDialogClickInterface?) {
        this.listener = listener
    }

    fun setOnclickLitener(listener: LotteryJcDialogClickInterface): LotteryJcDialog {
        this.listener = listener
        return this
    }

    fun getGift() {
        // The fragment is the lifecycle owner, so updates arrive only while the dialog is active,
        // and a value already held by mGifts is delivered once it becomes active.
        giftViewModel.mGifts.observe(this, object : Observer<List<GiftBean>> {
            override fun onChanged(it: List<GiftBean>) {
                // Clearing first makes each emission replace the grid rather than append to it; an
                // emission with no matching gifts leaves the grid empty.
                mGiftBeans.clear()
                // only backpack gifts are shown in this dialog
                mGiftBeans.addAll(it.filter {
                    it.type == GiftType.RUNCKSACK.name
                }.toList())
                myAdapter?.notifyDataSetChanged()
            }
        })
    }

}
