/*
 * Shows a dialog with a progress view and a three-column grid of gifts. Callers build it through
 * init, which stores a starting value as a fragment argument. When the view is bound, that value
 * seeds the progress view, a LiveEventBus observer starts replacing it with values parsed from
 * websocket messages, and the grid is wired to myAdapter over mGiftBeans. getGift then fills
 * mGiftBeans from an activity-scoped RoomGiftViewModel, keeping only RUNCKSACK entries. Back
 * clicks go to the optional listener.
 */
package com.gartemex.siyu.dialog

import android.content.Context
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.kt.baselib.utils.format
import cn.kt.baselib.utils.log
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.db.entity.GiftBean
import com.gartemex.siyu.dialog.base.MyBaseLDialog
import com.gartemex.siyu.dialog.helper.MyViewHandlerListener
import com.gartemex.siyu.dialog.helper.MyViewHolder
import com.gartemex.siyu.net.GiftType
import com.gartemex.siyu.ui.im.view_model.RoomGiftViewModel
import com.gartemex.siyu.ui.main.bean.SsocktResponsebean
import com.gartemex.siyu.util.getDp2px
import com.gartemex.siyu.view.ProgressHView
import com.facebook.drawee.view.SimpleDraweeView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jeremyliao.liveeventbus.LiveEventBus
import com.example.liv_common_renyu.itemdecoratio.GirdItemDecoration

class  LotteryYgzDialog : MyBaseLDialog<LotteryYgzDialog>() {
    companion object {
        /**
         * The starting value travels as an argument and is read back in convertView; a missing
         * argument reads as 0 there.
         */
        fun init(fragmentManager: FragmentManager, heartRate:Int): LotteryYgzDialog {
            var dialog = LotteryYgzDialog()
            dialog.setFragmentManager(fragmentManager)
            dialog.setArguments(bundleOf("heartRate" to heartRate))
            dialog.setBackgroundDrawableRes(R.drawable.all_shape_guoguo_dialog_tm_bg)
            return dialog
        }
    }

    override fun layoutRes(): Int {
        return R.layout.dialog_lottery_ygz
    }


    override fun viewHandler(): MyViewHandlerListener {
        return object : MyViewHandlerListener() {
            override fun convertView(holder: MyViewHolder, dialog: MyBaseLDialog<*>) {
                // This local shadows the heartRate field, which only socket messages update.
                var heartRate = arguments?.getInt("heartRate") ?: 0
                progress = holder.getView<ProgressHView>(R.id.progress)
                progress?.setProgress(heartRate)
                receiveMsgInit()
                holder.getView<AppCompatImageView>(R.id.back).setOnClickListener {
                    listener?.onClickBack(dialog)
                }
                holder.getView<RecyclerView>(R.id.recyclerView).apply {
                    adapter = myAdapter
                    layoutManager= GridLayoutManager(activity as Context,3)
                    addItemDecoration(GirdItemDecoration(3, getDp2px(6)))
                    // The adapter receives mGiftBeans while it is still empty; getGift, called
                    // just after, fills that list.
                    myAdapter?.setNewInstance(mGiftBeans)
                }
                getGift()
            }

        }
    }

    fun getGift(){
        // Each emission replaces the whole list rather than appending, so repeated emissions do
        // not duplicate entries. The dialog is the lifecycle owner, so updates stop once it is
        // destroyed.
        giftViewModel.mGifts.observe(this, Observer {

            mGiftBeans.clear()

            // Entries are kept only when their type string equals the enum constant's name; an
            // emission with none leaves the grid empty.
            val rucksacks = it.filter { it.type==GiftType.RUNCKSACK.name }
            mGiftBeans.addAll(rucksacks)
            myAdapter?.notifyDataSetChanged()
        })
    }

    /**
     * Scoped to the host activity, so this is the instance that activity's other RoomGiftViewModel
     * users share. activity!! throws if it is first read while the dialog is detached.
     */
    private val giftViewModel: RoomGiftViewModel by lazy {
        ViewModelProvider(
            activity!!,
            ViewModelProvider.AndroidViewModelFactory.getInstance(activity!!.application)
        )
            .get(RoomGiftViewModel::class.java)
    }




    override fun layoutView(): View? {
        return null
    }

    interface LotteryYgzDialogClickInterface {
        fun onClickBack(dialog: MyBaseLDialog<*>)
    }

    /**
     * While this is null, back clicks do nothing.
     */
    var listener: LotteryYgzDialogClickInterface? = null

    /**
     * Returns the dialog so the call can be chained after init.
     */
    fun setOnclickLitener(listener: LotteryYgzDialogClickInterface): LotteryYgzDialog {
        this.listener = listener
        return this
    }
    var progress:ProgressHView?=null
    var heartRate=0
    private fun receiveMsgInit() {
        LiveEventBus
            .get("mWebSocketReceive", String::class.java)
            .observe(this, object : Observer<String> {
                override fun onChanged(receivedata: String?) {
                    receivedata?.let {
                        val socktResponsebean = Gson().fromJson<SsocktResponsebean>(
                            it,
                            object : TypeToken<SsocktResponsebean>() {}.type
                        )
                        var response = socktResponsebean.response
                        // The response is a fraction; shown as a percentage capped at 100
                        val i = (response*100).toInt()
                        // For example, 0.456 becomes 45 after truncation, and 1.3 becomes 130,
                        // which is stored as 100.
                        heartRate=if(i > 100) 100 else i
                        log("mWebSocket receivedata ${socktResponsebean.toString()}")
                        log("mWebSocket setProgress ${heartRate}")
                        // Posting runs setProgress through the view's message queue on the main
                        // thread. If progress is still null, nothing is posted.
                        progress?.post(object : Runnable {
                            override fun run() {
                                progress?.setProgress(heartRate)
                            }
                        })
                    }
                }
            })
    }

    val myAdapter: BaseQuickAdapter<GiftBean, BaseViewHolder> by lazy {
        object : BaseQuickAdapter<GiftBean, BaseViewHolder>(R.layout.item_gift_list_item02) {
            override fun convert(holder: BaseViewHolder, item: GiftBean) {

                holder.getView<SimpleDraweeView>(R.id.imag_lw).setImageURI( item.showImg)
                holder.setText(R.id.description, item.name)
                    .setText(R.id.price, "${format(item.priceQuota,"##.##")}")

            }
        }

    }
    
    /**
     * Backing list for the grid. getGift clears and refills it, then notifies the adapter.
     */
    internal val mGiftBeans = ArrayList<GiftBean>()
}
