/*
 * Shows a dialog with a three-column grid of backpack-type gifts, each with its jewel and fragment
 * price, and lets the user exchange one. When the view is built, viewHandler attaches the adapter
 * to mGiftBeans and calls getGift. getGift observes the wallet balance and the activity-scoped
 * gift list, and each update refills the list or the balance and redraws the grid. Tapping an
 * enabled item calls lottery, which sends the exchange at once or first shows a LotteryDGDialog
 * confirmation, depending on a stored flag. A non-null result reloads the balance and bag gifts,
 * then opens a LotteryDjGmSuccessDialog.
 */
package com.gartemex.siyu.dialog

import android.view.Gravity
import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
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
import com.gartemex.siyu.ui.main.bean.CjDhGmBean
import com.gartemex.siyu.ui.main.bean.CjdGSuccesBean
import com.gartemex.siyu.ui.mine.view_model.LotteryViewMode
import com.gartemex.siyu.ui.mine.view_model.WalletInfoViewModel
import com.gartemex.siyu.util.dp2px
import com.gartemex.siyu.util.getBxZjDh
import com.gartemex.siyu.util.getBxZjGm
import com.gartemex.siyu.util.saveBxZjDh
import com.gartemex.siyu.util.saveBxZjGm
import com.example.liv_common_renyu.itemdecoratio.GirdItemDecoration
import com.facebook.drawee.view.SimpleDraweeView

import splitties.toast.toast

class LotteryYgspDialog : MyBaseLDialog<LotteryYgspDialog>() {
    override fun layoutRes(): Int {
        return R.layout.dialog_lottery_ygsp
    }
    /**
     * Scoped to the hosting activity, so its gift list is shared beyond this dialog. The
     * activity!! calls throw if this is first read while the dialog has no activity.
     */
    private val giftViewModel by lazy {
        ViewModelProvider(
            activity!! as ViewModelStoreOwner,
            ViewModelProvider.AndroidViewModelFactory.getInstance(activity!!.application)
        ).get(
            RoomGiftViewModel::class.java
        )
    }
    /**
     * Type of the most recent lottery call, written before any branch runs. The result callbacks
     * read this field when they fire, not when they were created, so a later call changes what
     * earlier pending callbacks pass to the success dialog.
     */
    var tyoe:Int=0
    /**
     * Receives the back-button tap; while null, the tap does nothing.
     */
    var listener: LotteryYgspDialogClickInterface? = null
    /**
     * Scoped to this dialog rather than the activity, so the balance data lives only as long as
     * the dialog.
     */
    private val mBankViewModel by lazy { ViewModelProvider(this).get(WalletInfoViewModel::class.java) }

    companion object {

        /**
         * Sets the fragment manager and background, then returns the instance so callers can chain
         * further setters, as lottery does with the dialogs it opens.
         */
        fun init(fragmentManager: FragmentManager): LotteryYgspDialog {
            val ltd = LotteryYgspDialog()
            ltd.setFragmentManager(fragmentManager)
            ltd.setBackgroundDrawableRes(R.drawable.all_shape_guoguo_dialog_tm_bg)
            return ltd
        }
    }
    override fun layoutView(): View? {
        return null
    }
    /**
     * Dialog-scoped view model whose lotteryDh result is observed in every exchange path of
     * lottery.
     */
    private val lotteryViewModeViewModel by lazy { ViewModelProvider(this).get(LotteryViewMode::class.java) }
    /**
     * Lets the host decide what the back button does; the dialog passes itself so the host can
     * dismiss it.
     */
    interface LotteryYgspDialogClickInterface  {
        fun onClickBack(dialog: MyBaseLDialog<*>)

    }


    /**
     * setNewInstance hands this same list to the adapter, so getGift refills it in place and then
     * notifies, instead of replacing it.
     */
    private val mGiftBeans = mutableListOf<GiftBean>()
    val myAdapter: BaseQuickAdapter<GiftBean, BaseViewHolder> by lazy {
        object : BaseQuickAdapter<GiftBean, BaseViewHolder>(R.layout.item_gift_ygsp_list_item) {
            override fun convert(holder: BaseViewHolder, item: GiftBean) {
                holder.getView<AppCompatTextView>(R.id.bt_left).apply {
                    // Enabled only when the fragment quota, with null treated as 0, does not
                    // exceed suipian and the quota does not format to zero. With suipian 50, a
                    // quota of 30 enables the button, a quota of 80 disables it, and a quota of 0
                    // disables it.
                    isEnabled =
                        !(item.fragmentExchangeQuota ?: 0 > suipian || format(
                            item.fragmentExchangeQuota,
                            "##.##"
                        ).toDouble() == 0.0)
                    // Each bind sets a new listener for this row's item. The argument 1 sends
                    // lottery into its first branch.
                    setOnClickListener {
                        lottery(1, item)
                    }
                }

                holder.getView<SimpleDraweeView>(R.id.imag_lw).setImageURI(item.showImg)
                holder.getView<AppCompatTextView>(R.id.description).text = item.name
                // Shows -- when the jewel quota formats to zero, otherwise the formatted quota.
                holder.getView<AppCompatTextView>(R.id.zs_price).text =
                    if (format(item.jewelExchangeQuota, "##.##").toDouble() == 0.0) "--" else format(
                        item.jewelExchangeQuota,
                        "##.##"
                    )
                // Same rule as the jewel price, applied to the fragment quota.
                holder.getView<AppCompatTextView>(R.id.sp_price).text =
                    if (format(
                            item.fragmentExchangeQuota,
                            "##.##"
                        ).toDouble() != 0.0
                    ) format(
                        item.fragmentExchangeQuota,
                        "##.##"
                    ) else "--"
            }
        }
    }
    /**
     * Fragment balance read from the wallet result. It starts at 0.0, so every button with a
     * positive quota stays disabled until the first result arrives.
     */
    var suipian: Double = 0.0
    private var zushi: Double = 0.0
    /**
     * Starts the wallet load and attaches observers bound to the view lifecycle. It runs from
     * convertView after the adapter is set, because both observers notify myAdapter and need
     * viewLifecycleOwner.
     */
    fun getGift() {
        mBankViewModel.loadData()
        mBankViewModel.mResult.observe(
            viewLifecycleOwner
        ) {
            // A null wallet result is ignored, leaving the previous balance and button states in
            // place.
            if (it != null) {
                zushi = it.jewel ?: 0.0
                // A missing boxFragment counts as 0.0, which disables every button with a positive
                // quota.
                suipian =it.boxFragment?.toDouble() ?: 0.0
                requireView().findViewById<AppCompatTextView>(R.id.title_container_02).text= format(suipian, "##")
                // Rebinds every row so isEnabled is recomputed against the new suipian.
                myAdapter.notifyDataSetChanged()
            }

        }
        giftViewModel.mGifts.observe(viewLifecycleOwner) { beans ->
            mGiftBeans.clear()
            // Keeps only gifts whose type string equals the RUNCKSACK enum name. If nothing
            // matches, the grid shows no items.
            mGiftBeans.addAll(beans.filter {
                it.type == GiftType.RUNCKSACK.name
            })
            myAdapter.notifyDataSetChanged()

        }
    }
    override fun viewHandler(): MyViewHandlerListener {
        return object : MyViewHandlerListener() {
            override fun convertView(holder: MyViewHolder, dialog: MyBaseLDialog<*>) {
                holder.getView<AppCompatImageView>(androidx.camera.view.R.id.back).setOnClickListener {
                    listener?.onClickBack(dialog)
                }
                holder.getView<RecyclerView>(R.id.rv_qq).apply {
                    // The adapter must hold mGiftBeans before getGift runs, because the observers
                    // mutate that list and notify.
                    myAdapter.setNewInstance(mGiftBeans)
                    this.adapter = myAdapter
                    this.layoutManager = GridLayoutManager(activity, 3)
                    // Grid spacing of 10 dp, converted to pixels, across three columns.
                    this.addItemDecoration(GirdItemDecoration(3, 10.dp2px))
                }
                // Called last, once the adapter and layout manager are in place.
                getGift()
            }

        }

    }

    /**
     * Returns this so the call can be chained after init.
     */
    fun setOnclickLitener(listener: LotteryYgspDialogClickInterface): LotteryYgspDialog {
        this.listener = listener
        return this
    }



    /**
     * Stores tyoein in tyoe, then picks a path. For 1, getBxZjDh decides; for 2, getBxZjGm
     * decides. True sends LotteryDh directly, false shows LotteryDGDialog first. Any other value
     * always shows the confirmation. The grid's buttons call it with 1.
     */
    fun lottery(tyoein: Int, item: GiftBean) {
        tyoe=tyoein
        when (tyoein) {
            1 -> {
                if (getBxZjDh(this@LotteryYgspDialog)) {
                    // Sends the exchange with the type and the item's showId; the outcome arrives
                    // through lotteryDh.
                    lotteryViewModeViewModel.LotteryDh(
                        this@LotteryYgspDialog,
                        tyoe,  item.showId)
                    // A new observer is added on each call and stays until the view is destroyed.
                    // A null value means the exchange failed, and only the failure toast is shown.
                    lotteryViewModeViewModel.lotteryDh.observe(viewLifecycleOwner) { it ->
                        if (it==null){
                            toast("兑换失败")
                            return@observe
                        }
                        // After success, reloads the balance so suipian and the button states
                        // refresh, and reloads bag gifts through the activity-scoped gift view
                        // model.
                        mBankViewModel.loadData()
                        giftViewModel.getBagGifts(this@LotteryYgspDialog)
                        // Hosted by childFragmentManager, bottom-aligned, full width, 0.523 of the
                        // height, and not closable by tapping outside. Its back button only
                        // dismisses it.
                        LotteryDjGmSuccessDialog
                            .init(childFragmentManager, CjdGSuccesBean(tyoe, it))
                            .setAnimStyle(R.style.LDialogScaleAnimation)
                            .setCancelableOutside(false)
                            .setWidthScale(1.0f)
                            .setHeightScale(0.523F)
                            .setGravity(Gravity.BOTTOM)
                            .setOnclickLitener(object :
                                LotteryDjGmSuccessDialog.LotteryDjGmSuccessDialogClickInterface {
                                override fun onClickBack(dialog: MyBaseLDialog<*>) {
                                    dialog.dismiss()
                                }
                            })
                            .show()
                    }
                } else {
                    // Confirmation dialog that receives the type and the whole item. Nothing is
                    // sent unless its onClickBt callback fires.
                    LotteryDGDialog.init(childFragmentManager, CjDhGmBean(tyoe, item))
                        .setAnimStyle(R.style.LDialogScaleAnimation)
                        .setCancelableOutside(false)
                        .setWidthScale(1.0f)
                        .setHeightScale(0.523F)
                        .setGravity(Gravity.BOTTOM)
                        .setOnclickLitener(object :
                            LotteryDGDialog.LotteryDGDialogClickInterface {

                            override fun onClickXc(
                                dialog: MyBaseLDialog<*>,
                                type: Int,
                                isCheck: Boolean
                            ) {
                                // Type 1 passes the checkbox state to saveBxZjDh and type 2 to
                                // saveBxZjGm; other types are ignored. Nothing is saved when the
                                // dialog is detached and context is null.
                                when (type) {
                                    1 -> {
                                        context?.run {
                                            saveBxZjDh(this, isCheck)
                                        }
                                    }
                                    2 -> {
                                        context?.run {
                                            saveBxZjGm(this, isCheck)
                                        }
                                    }
                                }


                            }

                            // Backing out of the confirmation closes it and sends nothing.
                            override fun onClickBack(dialog: MyBaseLDialog<*>) {
                                dialog.dismiss()
                            }

                            override fun onClickBt(dialog: MyBaseLDialog<*>) {

                                // The confirmation is dismissed before the exchange is sent, so it
                                // is gone while the request runs.
                                dialog.dismiss()

                                lotteryViewModeViewModel.LotteryDh(
                                    this@LotteryYgspDialog,
                                    tyoe,  item.showId)
                                // Unlike the direct path, this observer uses the dialog itself as
                                // its lifecycle owner instead of viewLifecycleOwner.
                                lotteryViewModeViewModel.lotteryDh.observe(this@LotteryYgspDialog) { it ->
                                    if (it==null){
                                        toast("兑换失败")
                                        return@observe
                                    }
                                    mBankViewModel.loadData()
                                    giftViewModel.getBagGifts(this@LotteryYgspDialog)
                                    LotteryDjGmSuccessDialog
                                        .init(childFragmentManager, CjdGSuccesBean(tyoe, it))
                                        .setAnimStyle(R.style.LDialogScaleAnimation)
                                        .setCancelableOutside(false)
                                        .setWidthScale(1.0f)
                                        .setHeightScale(0.523F)
                                        .setGravity(Gravity.BOTTOM)
                                        .setOnclickLitener(object :
                                            LotteryDjGmSuccessDialog.LotteryDjGmSuccessDialogClickInterface {
                                            override fun onClickBack(dialog: MyBaseLDialog<*>) {
                                                dialog.dismiss()
                                            }
                                        })
                                        .show()
                                }
                            }
                        })
                        .show()
                }
            }
            else -> {
                // Reached for any tyoein other than 1. Only 2 can skip the confirmation, and only
                // when getBxZjGm returns true.
                if (tyoein == 2 && getBxZjGm(this@LotteryYgspDialog)) {
                    lotteryViewModeViewModel.LotteryDh(
                        this@LotteryYgspDialog,
                        tyoe,  item.showId)
                    // Same failure rule as the first branch: a null result shows the toast and
                    // stops.
                    lotteryViewModeViewModel.lotteryDh.observe(viewLifecycleOwner) { it ->
                        if (it==null){
                            toast("兑换失败")
                            return@observe
                        }
                        // Refreshes the balance and bag gifts, as in the first branch.
                        mBankViewModel.loadData()
                        giftViewModel.getBagGifts(this@LotteryYgspDialog)
                        LotteryDjGmSuccessDialog
                            .init(childFragmentManager, CjdGSuccesBean(tyoe, it))
                            .setAnimStyle(R.style.LDialogScaleAnimation)
                            .setCancelableOutside(false)
                            .setWidthScale(1.0f)
                            .setHeightScale(0.523F)
                            .setGravity(Gravity.BOTTOM)
                            .setOnclickLitener(object :
                                LotteryDjGmSuccessDialog.LotteryDjGmSuccessDialogClickInterface {
                                override fun onClickBack(dialog: MyBaseLDialog<*>) {
                                    dialog.dismiss()
                                }
                            })
                            .show()
                    }
                } else {
                    // Mirrors the first branch's confirmation, with tyoe carrying the non-1 type
                    // into CjDhGmBean.
                    LotteryDGDialog.init(childFragmentManager, CjDhGmBean(tyoe, item))
                        .setAnimStyle(R.style.LDialogScaleAnimation)
                        .setCancelableOutside(false)
                        .setWidthScale(1.0f)
                        .setHeightScale(0.523F)
                        .setGravity(Gravity.BOTTOM)
                        .setOnclickLitener(object :
                            LotteryDGDialog.LotteryDGDialogClickInterface {

                            override fun onClickXc(
                                dialog: MyBaseLDialog<*>,
                                type: Int,
                                isCheck: Boolean
                            ) {
                                // Saves the checkbox state for type 1 or 2 exactly as in the first
                                // branch's confirmation.
                                when (type) {
                                    1 -> {
                                        context?.run {
                                            saveBxZjDh(this, isCheck)
                                        }
                                    }
                                    2 -> {
                                        context?.run {
                                            saveBxZjGm(this, isCheck)
                                        }
                                    }
                                }
                            }

                            override fun onClickBack(dialog: MyBaseLDialog<*>) {
                                dialog.dismiss()
                            }

                            // Dismisses the confirmation, sends the exchange, and shows the
                            // success dialog only for a non-null result.
                            override fun onClickBt(dialog: MyBaseLDialog<*>) {

                                dialog.dismiss()

                                lotteryViewModeViewModel.LotteryDh(
                                    this@LotteryYgspDialog,
                                    tyoe, item.showId)
                                // Observer owned by the dialog itself; a new one is added each
                                // time this button is pressed.
                                lotteryViewModeViewModel.lotteryDh.observe(this@LotteryYgspDialog) { it ->
                                    if (it==null){
                                        toast("兑换失败")
                                        return@observe
                                    }
                                    mBankViewModel.loadData()
                                    giftViewModel.getBagGifts(this@LotteryYgspDialog)
                                    LotteryDjGmSuccessDialog
                                        .init(childFragmentManager, CjdGSuccesBean(tyoe, it))
                                        .setAnimStyle(R.style.LDialogScaleAnimation)
                                        .setCancelableOutside(false)
                                        .setWidthScale(1.0f)
                                        .setHeightScale(0.523F)
                                        .setGravity(Gravity.BOTTOM)
                                        .setOnclickLitener(object :
                                            LotteryDjGmSuccessDialog.LotteryDjGmSuccessDialogClickInterface {
                                            override fun onClickBack(dialog: MyBaseLDialog<*>) {
                                                dialog.dismiss()
                                            }
                                        })
                                        .show()
                                }
                            }
                        })
                        .show()
                }
            }
        }
    }


}
