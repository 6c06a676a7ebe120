/*
 * Shows one page of gift beans in a four-column grid and hosts a draw flow for one special chest
 * item. The arguments set by instance fix the page index, the display type and an optional gift
 * type. Once the page is first visible, it observes the shared bag list from RoomGiftViewModel,
 * filters it, copies its eight-item page into mGiftBeans and refreshes the adapter. Tapping the
 * chest item opens a home dialog whose buttons call lottery, which sends a request through
 * LotteryViewMode and shows a prize dialog when lotteryCjLive emits a new value.
 */
package com.gartemex.siyu.ui.main.fragment

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import cn.kt.baselib.fragment.BaseFragment
import cn.kt.baselib.utils.log
import com.gartemex.siyu.LApplication
import com.gartemex.siyu.R
import com.gartemex.siyu.db.entity.GiftBean
import com.gartemex.siyu.dialog.LotteryCjDialog
import com.gartemex.siyu.dialog.LotteryGm01Dialog
import com.gartemex.siyu.dialog.LotteryHomeDialog
import com.gartemex.siyu.dialog.LotteryJcDialog
import com.gartemex.siyu.dialog.LotteryJpzsDialog
import com.gartemex.siyu.dialog.LotteryOhDialog
import com.gartemex.siyu.dialog.LotteryRuleDialog
import com.gartemex.siyu.dialog.LotteryYgspDialog
import com.gartemex.siyu.dialog.LotteryYgzDialog
import com.gartemex.siyu.dialog.base.MyBaseLDialog
import com.gartemex.siyu.net.GiftShowType
import com.gartemex.siyu.net.GiftType
import com.gartemex.siyu.ui.base.BaseAdapter
import com.gartemex.siyu.ui.im.view_model.RoomDetailViewModel
import com.gartemex.siyu.ui.im.view_model.RoomGiftViewModel
import com.gartemex.siyu.ui.main.adapter.DynamicGiftGridAdapter
import com.gartemex.siyu.ui.main.adapter.GiftGridBgAdapter
import com.gartemex.siyu.ui.main.bean.CjZjBean
import com.gartemex.siyu.ui.mine.view_model.LotteryViewMode
import com.gartemex.siyu.ui.mine.view_model.WalletInfoViewModel
import com.gartemex.siyu.util.PopViewUtils
import com.gartemex.siyu.util.getBxZjCj
import com.gartemex.siyu.util.saveBxZjCj
import com.gartemex.siyu.util.sendLocalBroadcast
import com.hbzhou.open.flowcamera.util.ScreenUtils
import kotlinx.android.synthetic.main.fragment_gift_view.*

class GiftGridBgFragment : BaseFragment() {
    companion object {
        /**
         * Packs the page index, display type, optional gift type and an initial bean list into the
         * arguments. The key names here must stay equal to the ones the lazy properties and
         * getData read back.
         */
        fun instance(position: Int, type: GiftShowType, giftType: GiftType?, mList: ArrayList<GiftBean>): Fragment =
        GiftGridBgFragment().apply {
            arguments = bundleOf("position" to position, "type" to type, "giftType" to giftType, "list" to mList)
        }

    }

    override fun contentViewId(): Int = R.layout.fragment_gift_view
    // Built by initPopView. It stays null when no context was available, and then the chest
    // dialog's more button does nothing.
    var popView: PopupWindow? = null
    // Holds the cost and count of the latest lottery call, so the repeat button and the confirm
    // dialog reuse the same pair.
    var jewelTemp = 0
    var doubleNumberTemp = 0

    // Scoped to the activity, so this is the same instance that mGiftModel returns. lottery uses
    // it to reload the bag after a prize arrives.
    internal val giftViewModel: RoomGiftViewModel by lazy {
        ViewModelProvider(activity!!, ViewModelProvider.AndroidViewModelFactory.getInstance(activity!!.application))
            .get(RoomGiftViewModel::class.java)
    }

    // Reloaded with loadData after each prize, together with the bag.
    internal val mViewModel: WalletInfoViewModel by lazy {
        ViewModelProvider(activity!!).get(WalletInfoViewModel::class.java)
    }

    // Selects which block of eight beans this page shows. It is 0 when the argument is absent.
    private val mPosition: Int by lazy {
        arguments?.getInt("position", 0) ?: 0
    }

    // A missing or mistyped argument falls back to ROOM, which also decides the adapter class.
    private val type: GiftShowType by lazy {
        (arguments?.getSerializable("type") as? GiftShowType) ?: GiftShowType.ROOM
    }

    // When set, the bag observer keeps only beans whose type string equals this enum's name. When
    // null, the full list is paged.
    private val mGiftType: GiftType? by lazy {
        arguments?.getSerializable("giftType") as? GiftType
    }

    private val mGiftModel by lazy {
        ViewModelProvider(activity!!, ViewModelProvider.AndroidViewModelFactory.getInstance(activity!!.application))
            .get(RoomGiftViewModel::class.java)
    }

    // Backing list shared with the adapter. It is cleared and refilled in place, so every change
    // must be followed by a notify call.
    private val mGiftBeans = ArrayList<GiftBean>()

    // Created on first use, after type can be read. Both adapter classes receive the same list
    // instance.
    private val mAdapter: BaseAdapter<GiftBean> by lazy {
        if (type == GiftShowType.ROOM)
            GiftGridBgAdapter(mGiftBeans) else DynamicGiftGridAdapter(mGiftBeans)
    }

    // Scoped to the activity, so lotteryCjLive can still hold the previous draw's result when a
    // new draw starts. lottery guards against that.
    internal val lotteryViewModeViewModel: LotteryViewMode by lazy {
        ViewModelProvider(activity!!).get(LotteryViewMode::class.java)
    }

    private fun getData() {
        // Fills the grid from the list passed in the arguments, or empties it when none was
        // passed.
        val list = arguments?.getParcelableArrayList<GiftBean>("list") ?: arrayListOf()
        mGiftBeans.clear()
        mGiftBeans.addAll(list)
        mAdapter.notifyDataSetChanged()
    }

    // Runs the setup that needs the view: it builds the popup, attaches a four-column grid, wires
    // item clicks and starts observing the bag list.
    override fun onFirstVisibleToUser() {
        initPopView(context)

        // Four columns with eight beans per page give two full rows.
        mRecyclerView.layoutManager = GridLayoutManager(context, 4)
        mRecyclerView.adapter = mAdapter
        mAdapter.setOnItemClickListener { adapter, view, position ->
            val mGiftBean = mGiftBeans[position]
            // A tap on the bean that is already selected is ignored, so no repeat selection
            // broadcast goes out.
            if (mGiftBean.selected) return@setOnItemClickListener

            // The bean with exactly this name opens the chest dialog instead of being selected.
            // Changing the string breaks this branch.
            if (mGiftBean.name == "月光宝盒") {
                //打开宝箱逻辑
                popUpTreasureChest()
            } else {
                // Any other bean updates the selection in the shared view model and is announced
                // by a local broadcast that carries the bean under the key data.
                mGiftModel.checkBagePosition(mGiftBean)
                sendLocalBroadcast(this, "com.gartemex.siyu.action.SELECT_GIFT", bundleOf("data" to mGiftBean))
            }
        }
        // Observed with the fragment as owner. Each emission replaces this page's slice of the
        // bag.
        mGiftModel.mGiftBags.observe(this, Observer<List<GiftBean>> {
            // A bean whose count is null counts as 0, and beans with a count of 0 are dropped.
            val list = if (mGiftType != null) {
                it?.filter {
                    it.type == mGiftType!!.name && (it.giftNum?.toInt() ?: 0) > 0
                }
            } else {
                it
            }

            // End index of this page, capped at the list size. With 20 beans, page 1 gives 16
            // because 16 < 20, and page 2 gives 20 because 24 is not below 20. A null list gives
            // null, which is read as 0 below.
            var interval: Int? = if ((mPosition + 1) * 8 < list?.size ?: 0) {
                (mPosition + 1) * 8
            } else {
                list?.size
            };
            // Only a page whose start index lies within the list is refilled. With 20 beans, page
            // 2 shows indices 16 to 19, while page 3 starts at 24 > 20 and keeps its current
            // beans.
            if ((mPosition) * 8 <= interval ?: 0) {
                // subList is a view onto the emitted list; addAll copies its elements into
                // mGiftBeans.
                val subList = list?.subList(mPosition * 8, interval ?: 0)
                mGiftBeans.clear()
                subList?.run {
                    mGiftBeans.addAll(subList)
                }
                mAdapter.notifyDataSetChanged()
            }

        })
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

    }

    override fun onResume() {
        super.onResume()

    }

    override fun onVisibleToUser() {
        super.onVisibleToUser()
        // Rebinds all items each time the page becomes visible again.
        mAdapter.notifyDataSetChanged()
    }
    private val mRoomVM by lazy {
        // Read only through roomId.
        ViewModelProvider(activity!!).get(RoomDetailViewModel::class.java)
    }
    // Evaluated once, on first read during a draw. The value then stays fixed for this fragment.
    val roomId by lazy {
        mRoomVM.roomId
    }
    /**
     * 初始化更多按钮，弹出来的popWindows
     */
    fun initPopView(context: Context?) {
        // Without a context nothing is built, and popView keeps its previous value.
        if (context != null) {
            val popContentView: View = LayoutInflater.from(context).inflate(
                R.layout.pop_windos_layout,
                null
            )
            // The width is 19.4% of the screen width and the height wraps the content. The last
            // argument makes the window focusable.
            popView = PopupWindow(
                popContentView,
                (ScreenUtils.getScreenWidth(LApplication.app) * 0.194).toInt(),
                ViewGroup.LayoutParams.WRAP_CONTENT,
                true
            )
            // Each of the three menu entries first dismisses the popup, then opens its own dialog
            // at the bottom through childFragmentManager, so these dialogs belong to this
            // fragment.
            popView?.run {
                popContentView.findViewById<AppCompatTextView>(R.id.rule).setOnClickListener(object :
                    View.OnClickListener {
                    override fun onClick(v: View?) {
                        dismiss()
                        LotteryRuleDialog.init(childFragmentManager)
                            .setAnimStyle(R.style.LDialogScaleAnimation)
                            .setCancelableOutside(false)
                            .setWidthScale(1.00f)
                            .setHeightScale(0.523f)
                            .setGravity(Gravity.BOTTOM)
                            .setOnclickLitener(object :
                                LotteryRuleDialog.LotteryRuleDialogClickInterface {
                                override fun onClickBack(dialog: MyBaseLDialog<*>) {
                                    dialog.dismiss()
                                }
                            })
                            .show()
                    }
                })
                popContentView.findViewById<AppCompatTextView>(R.id.record).setOnClickListener(object :
                    View.OnClickListener {
                    override fun onClick(v: View?) {
                        dismiss()
                        LotteryCjDialog.init(childFragmentManager)
                            .setAnimStyle(R.style
                                .LDialogScaleAnimation)
                            .setCancelableOutside(false)
                            .setWidthScale(1.00f)
                            .setHeightScale(0.523f)
                            .setGravity(
                                Gravity
                                    .BOTTOM
                            )
                            .setOnclickLitener(object :
                                LotteryCjDialog.LotteryCjDialogClickInterface {
                                override fun onClickBack(dialog: MyBaseLDialog<*>) {
                                    dialog.dismiss()
                                }
                            })
                            .show()
                    }
                })
                popContentView.findViewById<AppCompatTextView>(R.id.prizepool).setOnClickListener(object :
                    View.OnClickListener {
                    override fun onClick(v: View?) {
                        dismiss()
                        //查看奖池
                        LotteryJcDialog.init(childFragmentManager)
                            .setAnimStyle(R.style
                                .LDialogScaleAnimation)
                            .setCancelableOutside(false)
                            .setWidthScale(1.00f)
                            .setHeightScale(0.523f)
                            .setGravity(
                                Gravity
                                    .BOTTOM
                            )
                            .setOnclickLitener(object :
                                LotteryJcDialog.LotteryJcDialogClickInterface {
                                override fun onClickBack(dialog: MyBaseLDialog<*>) {
                                    dialog.dismiss()
                                }
                            })
                            .show()
                    }
                })
            }
        }
    }

    /**
     * 弹出打开宝盒
     * */
    fun popUpTreasureChest() {
        // Entry point of the draw flow. The more button shows the popup menu, three info buttons
        // open their own dialogs, and three draw buttons call lottery with a fixed cost and count.
        LotteryHomeDialog.init(childFragmentManager)
            .setAnimStyle(R.style.LDialogScaleAnimation)
            .setCancelableOutside(false)
            .setWidthScale(1.00f)
            .setHeightScale(0.523f)
            .setGravity(Gravity.BOTTOM)
            .setOnclickLitener(object :
                LotteryHomeDialog.LotteryHomeDialogClickInterface {
                override fun onClickBack(dialog: MyBaseLDialog<*>) {
                    dialog.dismiss()
                }

                override fun onClickMore(clickView: View) {
                    // Does nothing when initPopView ran without a context.
                    popView?.let { PopViewUtils.showAsDropDown(clickView, it) }
                }

                override fun onClickYgz(heartRate: Int) {
                    // Passes the value handed back by the chest dialog straight into the next
                    // dialog.
                    LotteryYgzDialog.init(childFragmentManager, heartRate)
                        .setAnimStyle(R.style.LDialogScaleAnimation)
                        .setCancelableOutside(false)
                        .setWidthScale(1.00f)
                        .setHeightScale(0.523f)
                        .setGravity(Gravity.BOTTOM)
                        .setOnclickLitener(object :
                            LotteryYgzDialog.LotteryYgzDialogClickInterface {
                            override fun onClickBack(dialog: MyBaseLDialog<*>) {
                                dialog.dismiss()
                            }
                        })
                        .show()
                }

                override fun onClickOh() {
                    LotteryOhDialog.init(childFragmentManager)
                        .setAnimStyle(R.style.LDialogScaleAnimation)
                        .setCancelableOutside(false)
                        .setWidthScale(1.00f)
                        .setHeightScale(0.523f)
                        .setGravity(Gravity.BOTTOM)
                        .setOnclickLitener(object :
                            LotteryOhDialog.LotteryOhDialogClickInterface {
                            override fun onClickBack(dialog: MyBaseLDialog<*>) {
                                dialog.dismiss()
                            }
                        })
                        .show()
                }

                override fun onClickYg() {
                    LotteryYgspDialog.init(childFragmentManager)
                        .setAnimStyle(R.style.LDialogScaleAnimation)
                        .setCancelableOutside(false)
                        .setWidthScale(1.00f)
                        .setHeightScale(0.523f)
                        .setGravity(Gravity.BOTTOM)
                        .setOnclickLitener(object :
                            LotteryYgspDialog.LotteryYgspDialogClickInterface {
                            override fun onClickBack(dialog: MyBaseLDialog<*>) {
                                dialog.dismiss()
                            }
                        })
                        .show()
                }


                override fun onClickOneBt(dialog: LotteryHomeDialog) {
                    // One draw: cost 100, count 1.
                    lottery(dialog, 100, 1)
                }

                override fun onClickTenBt(dialog: LotteryHomeDialog) {
                    // Cost 1000, count 10.
                    lottery(dialog, 1000, 10)
                }

                override fun onClick51Bt(dialog: LotteryHomeDialog) {
                    // Cost 10000, count 100.
                    lottery(dialog, 10000, 100)
                }
            })
            .show()


    }

    // Starts a draw with the given cost and count. If getBxZjCj returns true, the request goes out
    // at once; otherwise a confirm dialog shows the pair first and sends the same request from its
    // button. The chest dialog's animation plays until lotteryCjLive emits a fresh value, and a
    // non-null value opens the prize dialog, whose repeat button calls this method again.
    fun lottery(dialogPlay: LotteryHomeDialog, jewel: Int, doubleNumber: Int) {

        jewelTemp = jewel
        doubleNumberTemp = doubleNumber
        // This flag is written by saveBxZjCj from the confirm dialog's checkbox, so ticking it
        // skips the confirm step on later draws.
        if (getBxZjCj(this)) {
            //开始抽奖
            if (activity != null) {
                // The animation and the request run only while attached. The observer below also
                // needs viewLifecycleOwner, which requires the view to exist.
                dialogPlay.playGiftAnimation()
                // Removes the observer left by any earlier draw, so one result never opens several
                // prize dialogs.
                lotteryViewModeViewModel.lotteryCjLive.removeObservers(viewLifecycleOwner)
                // Remembered before the request, because observe below redelivers the current
                // value to the new observer at once. The identity check skips that old result.
                val stale = lotteryViewModeViewModel.lotteryCjLive.value
                lotteryViewModeViewModel.loadLotteryCj(
                    this,
                    jewelTemp,
                    doubleNumberTemp,
                    roomId
                )
                lotteryViewModeViewModel.lotteryCjLive.observe(
                    viewLifecycleOwner,
                    Observer {
                        // Skips the redelivered old result. A fresh null still stops the animation
                        // but shows no prize.
                        if (it != null && it === stale) return@Observer
                        dialogPlay.stopPlayGiftAnimation()
                        if (it != null) {
                            log("收到抽奖奖品")
                            //刷新背包
                            giftViewModel.getBagGifts(this)
                            // Reloads the bag and the wallet data before the prize dialog opens.
                            mViewModel.loadData()
                            //弹出中奖
                            LotteryJpzsDialog.init(childFragmentManager, it)
                                .setAnimStyle(R.style.LDialogScaleAnimation)
                                .setCancelableOutside(true)
                                .setWidthScale(1.00f)
                                .setHeightScale(0.523f)
                                .setGravity(Gravity.BOTTOM)
                                .setOnclickLitener(object :
                                    LotteryJpzsDialog.LotteryJpzsDialogClickInterface {
                                    override fun onClickBack(dialog_nei: MyBaseLDialog<*>) {
                                        dialog_nei.dismissAllowingStateLoss()
                                    }

                                    override fun onClickSxBt(dialog_nei: MyBaseLDialog<*>) {
                                        dialog_nei.dismissAllowingStateLoss()
                                    }

                                    override fun onClickJxBt(dialog_nei: MyBaseLDialog<*>) {
                                        // Repeats with jewelTemp and doubleNumberTemp, which hold
                                        // the pair from the latest lottery call.
                                        dialog_nei.dismissAllowingStateLoss()
                                        //再来一个
                                        lottery(dialogPlay, jewelTemp, doubleNumberTemp)
                                    }
                                })
                                .show()
                        }
                    }
                )

            }

        } else {
            // The confirm dialog receives the cost as text and the count before any request is
            // sent.
            LotteryGm01Dialog.init(
                childFragmentManager,
                CjZjBean(jewelTemp.toString(), doubleNumberTemp)
            )
                .setAnimStyle(R.style.LDialogScaleAnimation)
                .setCancelableOutside(false)
                .setWidthScale(1.00f)
                .setHeightScale(0.523f)
                .setGravity(Gravity.BOTTOM)
                .setOnclickLitener(object :
                    LotteryGm01Dialog.LotteryGm01DialogClickInterface {
                    override fun onClickXc(dialog: MyBaseLDialog<*>, isCheck: Boolean) {
                        context?.let {
                            // Stores the checkbox state at once, so unticking it later brings the
                            // confirm step back.
                            saveBxZjCj(it, isCheck)
                        }
                    }

                    override fun onClickBack(dialog: MyBaseLDialog<*>) {
                        dialog.dismissAllowingStateLoss()
                    }

                    // Follows the same request and observer steps as the direct path above, with
                    // showDialog called first.
                    override fun onClickBt(dialog: MyBaseLDialog<*>) {
                        dialog.dismissAllowingStateLoss()
                        //开始抽奖
                        dialogPlay.playGiftAnimation()
                        if (activity != null) {
                            showDialog()

                            // As in the direct path, old observers are removed and the current
                            // value is remembered so its redelivery is skipped.
                            lotteryViewModeViewModel.lotteryCjLive.removeObservers(viewLifecycleOwner)
                            val stale = lotteryViewModeViewModel.lotteryCjLive.value
                            // The fragment is passed as this@GiftGridBgFragment because a plain
                            // this here refers to the anonymous listener.
                            lotteryViewModeViewModel.loadLotteryCj(
                                this@GiftGridBgFragment,
                                jewelTemp,
                                doubleNumberTemp,
                                roomId
                            )
                            lotteryViewModeViewModel.lotteryCjLive.observe(
                                viewLifecycleOwner,
                                Observer {
                                    // Same staleness check: a fresh null stops the animation and
                                    // shows nothing.
                                    if (it != null && it === stale) return@Observer
                                    dialogPlay.stopPlayGiftAnimation()
                                    if (it != null) {
                                        log("收到抽奖奖品")
                                        //刷新背包
                                        giftViewModel.getBagGifts(this@GiftGridBgFragment)
                                        // Reloads the bag and wallet data after a prize, as in the
                                        // direct path.
                                        mViewModel.loadData()
                                        //弹出中奖
                                        LotteryJpzsDialog.init(childFragmentManager, it)
                                            .setAnimStyle(R.style.LDialogScaleAnimation)
                                            .setCancelableOutside(true)
                                            .setWidthScale(1.00f)
                                            .setHeightScale(0.523f)
                                            .setGravity(Gravity.BOTTOM)
                                            .setOnclickLitener(object :
                                                LotteryJpzsDialog.LotteryJpzsDialogClickInterface {
                                                override fun onClickBack(dialog_nei: MyBaseLDialog<*>) {
                                                    dialog_nei.dismissAllowingStateLoss()
                                                }

                                                override fun onClickSxBt(dialog_nei: MyBaseLDialog<*>) {
                                                    dialog_nei.dismissAllowingStateLoss()
                                                }

                                                override fun onClickJxBt(dialog_nei: MyBaseLDialog<*>) {
                                                    // Starts another draw through lottery, which checks
                                                    // the stored flag again and may skip the confirm
                                                    // dialog this time.
                                                    dialog_nei.dismissAllowingStateLoss()
                                                    //再来一个
                                                    lottery(dialogPlay, jewelTemp, doubleNumberTemp)
                                                }
                                            })
                                            .show()
                                    }
                                }
                            )

                        }
                    }
                })
                .show()
        }
    }

}
