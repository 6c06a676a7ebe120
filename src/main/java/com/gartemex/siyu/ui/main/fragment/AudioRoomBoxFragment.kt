/*
 * Hosts the box entry of an audio room: tapping llBox opens LotteryHomeDialog, whose three draw
 * buttons call lottery with a jewel amount and a count, while its other buttons open sub-dialogs
 * or a dropdown PopupWindow built by initPopView. lottery either runs the draw at once or first
 * shows LotteryGm01Dialog, depending on the flag read by getBxZjCj, which that dialog's checkbox
 * writes through saveBxZjCj. A draw calls loadLotteryCj on the activity-scoped LotteryViewMode and
 * observes lotteryCjLive. A non-null result refreshes the gift and wallet view models and shows
 * LotteryJpzsDialog, whose continue button calls lottery again with the same arguments.
 * onFirstVisibleToUser calls initPopView before wiring llBox, so the popup can exist before the
 * home dialog's more button is tapped.
 */
package com.gartemex.siyu.ui.main.fragment

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider

import cn.kt.baselib.fragment.BaseFragment
import cn.kt.baselib.utils.log

import com.gartemex.siyu.LApplication
import com.gartemex.siyu.R
import com.gartemex.siyu.dialog.LotteryCjDialog
import com.gartemex.siyu.dialog.LotteryCjDialog.LotteryCjDialogClickInterface
import com.gartemex.siyu.dialog.LotteryGm01Dialog
import com.gartemex.siyu.dialog.LotteryGm01Dialog.LotteryGm01DialogClickInterface
import com.gartemex.siyu.dialog.LotteryHomeDialog
import com.gartemex.siyu.dialog.LotteryHomeDialog.LotteryHomeDialogClickInterface
import com.gartemex.siyu.dialog.LotteryJcDialog
import com.gartemex.siyu.dialog.LotteryJcDialog.LotteryJcDialogClickInterface
import com.gartemex.siyu.dialog.LotteryJpzsDialog
import com.gartemex.siyu.dialog.LotteryJpzsDialog.LotteryJpzsDialogClickInterface
import com.gartemex.siyu.dialog.LotteryOhDialog
import com.gartemex.siyu.dialog.LotteryOhDialog.LotteryOhDialogClickInterface
import com.gartemex.siyu.dialog.LotteryRuleDialog
import com.gartemex.siyu.dialog.LotteryRuleDialog.LotteryRuleDialogClickInterface
import com.gartemex.siyu.dialog.LotteryYgspDialog
import com.gartemex.siyu.dialog.LotteryYgspDialog.LotteryYgspDialogClickInterface
import com.gartemex.siyu.dialog.LotteryYgzDialog
import com.gartemex.siyu.dialog.LotteryYgzDialog.LotteryYgzDialogClickInterface
import com.gartemex.siyu.dialog.base.MyBaseLDialog
import com.gartemex.siyu.ui.im.view_model.RoomGiftViewModel
import com.gartemex.siyu.ui.main.bean.CjZjBean
import com.gartemex.siyu.ui.mine.view_model.LotteryViewMode
import com.gartemex.siyu.ui.mine.view_model.WalletInfoViewModel
import com.gartemex.siyu.util.PopViewUtils
import com.gartemex.siyu.util.getBxZjCj
import com.gartemex.siyu.util.saveBxZjCj
import com.hbzhou.open.flowcamera.util.ScreenUtils

class AudioRoomBoxFragment : BaseFragment() {

    /**
     * Read lazily on first use, so it sees the bundle set by instance. A missing key yields an
     * empty string, which is passed on unchanged to loadLotteryCj.
     */
    val roomId by lazy { arguments?.getString("roomId") ?: "" }

    /**
     * Scoped to the host activity, so any caller asking the same activity for RoomGiftViewModel
     * gets this instance. It is refreshed with getBagGifts after each non-null draw result.
     * activity!! throws if it is first touched while the fragment is detached.
     */
    private val giftViewModel by lazy {
        ViewModelProvider(
            activity!!,
            ViewModelProvider.AndroidViewModelFactory.getInstance(activity!!.application)
        ).get(RoomGiftViewModel::class.java)
    }

    /**
     * Also activity-scoped. loadData is called on it after every non-null draw result, so its data
     * is reloaded once jewels have been spent.
     */
    private val mViewModel by lazy {
        ViewModelProvider(activity!!).get(WalletInfoViewModel::class.java)
    }

    /**
     * The layout must contain the LinearLayout with id llBox, which onFirstVisibleToUser looks up
     * with view!!.
     */
    override fun contentViewId(): Int = R.layout.fragment_audio_room_box

    /**
     * Activity-scoped, so lotteryCjLive outlives this fragment's view. That is why the observers
     * in lottery are bound to viewLifecycleOwner and not to the fragment itself.
     */
    private val lotteryViewModeViewModel by lazy {
        ViewModelProvider(activity!!).get(LotteryViewMode::class.java)
    }

    companion object {
        /**
         * Puts roomId into the arguments bundle, so a fragment recreated by the system still has
         * it for the lazy roomId.
         */
        fun instance(roomId: String) = AudioRoomBoxFragment().apply {
            arguments = bundleOf("roomId" to roomId)
        }

        const val COUNT = 8
    }

    /**
     * Stays null if initPopView gets a null context. onClickMore then does nothing, because it
     * only shows the popup when this is set.
     */
    var popView: PopupWindow? = null
    /**
     * Builds the dropdown menu. Its width is 19.4% of the screen width: a 1080 px wide screen
     * gives 1080 * 0.194 = 209.52, truncated to 209 px. The height wraps the content, and the last
     * argument makes the window focusable.
     */
    fun initPopView(context: Context?) {
        context?.let {
            var popContentView = LayoutInflater.from(context).inflate(R.layout.pop_windos_layout, null);
            popView =
                PopupWindow(
                    popContentView,
                    (ScreenUtils.getScreenWidth(LApplication.app) * 0.194).toInt(),
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    true
                )

            // Each menu entry dismisses the popup before opening its dialog, so the popup is not
            // left showing over the new dialog. All dialogs go through childFragmentManager, which
            // ties them to this fragment.
            popView?.let { view ->
                popContentView.findViewById<AppCompatTextView>(R.id.rule).setOnClickListener {
                    view.dismiss()
                    // The rule, record and prize pool dialogs share the same setup: full width,
                    // 52.3% height, bottom gravity, and no dismissal on outside touch. Their only
                    // way out is the back callback.
                    LotteryRuleDialog.init(childFragmentManager)
                        .setAnimStyle(R.style.LDialogScaleAnimation)
                        .setCancelableOutside(false)
                        .setWidthScale(1.0f)
                        .setHeightScale(0.523f)
                        .setGravity(Gravity.BOTTOM)
                        .setOnclickLitener(object : LotteryRuleDialogClickInterface {
                            override fun onClickBack(dialog: MyBaseLDialog<*>) {
                                dialog.dismiss()
                            }
                        }).show()
                }

                popContentView.findViewById<AppCompatTextView>(R.id.record).setOnClickListener {
                    view.dismiss()
                    LotteryCjDialog.init(childFragmentManager)
                        .setAnimStyle(R.style.LDialogScaleAnimation)
                        .setCancelableOutside(false)
                        .setWidthScale(1.0f)
                        .setHeightScale(0.523f)
                        .setGravity(Gravity.BOTTOM)
                        .setOnclickLitener(object : LotteryCjDialogClickInterface {
                            override fun onClickBack(dialog: MyBaseLDialog<*>) {
                                dialog.dismiss()
                            }
                        }).show()
                }

                popContentView.findViewById<AppCompatTextView>(R.id.prizepool).setOnClickListener {
                    view.dismiss()
                    LotteryJcDialog.init(childFragmentManager)
                        .setAnimStyle(R.style.LDialogScaleAnimation)
                        .setCancelableOutside(false)
                        .setWidthScale(1.0f)
                        .setHeightScale(0.523f)
                        .setGravity(Gravity.BOTTOM)
                        .setOnclickLitener(object : LotteryJcDialogClickInterface {
                            override fun onClickBack(dialog: MyBaseLDialog<*>) {
                                dialog.dismiss()
                            }
                        }).show()
                }

            }
        }

    }

    /**
     * Runs the one-time setup on the first visibility rather than in onViewCreated. view!! assumes
     * the view already exists at that point.
     */
    override fun onFirstVisibleToUser() {
        initPopView(context)

        view!!.findViewById<LinearLayout>(R.id.llBox).setOnClickListener {
            // Outside touches do not close the home dialog; only onClickBack dismisses it. The
            // same dialog instance is passed into lottery, so it can start and stop its own
            // animation.
            LotteryHomeDialog.init(childFragmentManager)
                .setAnimStyle(R.style.LDialogScaleAnimation)
                .setCancelableOutside(false)
                .setWidthScale(1.0f)
                .setHeightScale(0.523f)
                .setGravity(Gravity.BOTTOM)
                .setOnclickLitener(object : LotteryHomeDialogClickInterface {

                    // All three buttons charge 100 jewels per draw: one draw costs 100, ten draws
                    // cost 1000, and the 51 button sends 100 draws for 10000.
                    override fun onClickOneBt(dialog: LotteryHomeDialog) {
                        lottery(dialog, 100, 1)
                    }

                    override fun onClick51Bt(dialog: LotteryHomeDialog) {
                        lottery(dialog, 10000, 100)
                    }

                    override fun onClickTenBt(dialog: LotteryHomeDialog) {
                        lottery(dialog, 1000, 10)
                    }

                    override fun onClickBack(dialog: MyBaseLDialog<*>) {
                        dialog.dismiss()
                    }

                    // The tapped view inside the home dialog is the anchor that PopViewUtils uses
                    // to place the dropdown.
                    override fun onClickMore(clickView: View) {
                        popView?.let {
                            PopViewUtils.showAsDropDown(clickView, it)
                        }
                    }

                    override fun onClickYg() {
                        LotteryYgspDialog.init(childFragmentManager)
                            .setAnimStyle(R.style.LDialogScaleAnimation)
                            .setCancelableOutside(false)
                            .setWidthScale(1.0f)
                            .setHeightScale(0.523f)
                            .setGravity(Gravity.BOTTOM)
                            .setOnclickLitener(object : LotteryYgspDialogClickInterface {
                                override fun onClickBack(dialog: MyBaseLDialog<*>) {
                                    dialog.dismiss()
                                }
                            }).show()
                    }

                    // heartRate comes from the home dialog and is passed unchanged into
                    // LotteryYgzDialog.init.
                    override fun onClickYgz(heartRate: Int) {
                        LotteryYgzDialog.init(childFragmentManager, heartRate)
                            .setAnimStyle(R.style.LDialogScaleAnimation)
                            .setCancelableOutside(false)
                            .setWidthScale(1.0f)
                            .setHeightScale(0.523f)
                            .setGravity(Gravity.BOTTOM)
                            .setOnclickLitener(object : LotteryYgzDialogClickInterface {
                                override fun onClickBack(dialog: MyBaseLDialog<*>) {
                                    dialog.dismiss()
                                }
                            }).show()
                    }

                    override fun onClickOh() {
                        LotteryOhDialog.init(childFragmentManager)
                            .setAnimStyle(R.style.LDialogScaleAnimation)
                            .setCancelableOutside(false)
                            .setWidthScale(1.0f)
                            .setHeightScale(0.523f)
                            .setGravity(Gravity.BOTTOM)
                            .setOnclickLitener(object : LotteryOhDialogClickInterface {
                                override fun onClickBack(dialog: MyBaseLDialog<*>) {
                                    dialog.dismiss()
                                }
                            }).show()
                    }

                })
                .show()
        }

    }

    /**
     * Performs one draw request of doubleNumber draws costing jewel in total, with the home dialog
     * as the animation host. It skips the confirmation step when getBxZjCj returns true, and
     * otherwise asks first through LotteryGm01Dialog.
     */
    fun lottery(dialogPlay: LotteryHomeDialog, jewel: Int, doubleNumber: Int) {
        if (getBxZjCj()) {
            // Guards the activity!! inside the lazy view models. If the activity is gone, nothing
            // is requested and no animation starts.
            if (activity != null) {
                // The animation starts before the request and is stopped in the observer whenever
                // a value arrives, even a null one.
                dialogPlay.playGiftAnimation()
                lotteryViewModeViewModel.loadLotteryCj(this, jewel, doubleNumber, roomId)
                lotteryViewModeViewModel.lotteryCjLive.observe(viewLifecycleOwner, { data ->
                    dialogPlay.stopPlayGiftAnimation()
                    // A null result only stops the animation. No gift refresh, wallet reload or
                    // prize dialog follows.
                    if (data != null) {
                        log("收到抽奖奖品")
                        giftViewModel.getBagGifts(this)
                        mViewModel.loadData()
                        // The prize dialog, unlike the others, can be closed by an outside touch.
                        LotteryJpzsDialog.init(childFragmentManager, data)
                            .setAnimStyle(R.style.LDialogScaleAnimation)
                            .setCancelableOutside(true)
                            .setWidthScale(1.0f)
                            .setHeightScale(0.523f)
                            .setGravity(Gravity.BOTTOM)
                            .setOnclickLitener(object : LotteryJpzsDialogClickInterface {
                                override fun onClickBack(dialog_nei: MyBaseLDialog<*>) {
                                    dialog_nei.dismiss()
                                }

                                // Continuing dismisses the prize dialog and re-enters lottery with
                                // the same jewel and count. The confirmation check therefore runs
                                // again, so a box ticked in the meantime takes effect.
                                override fun onClickJxBt(dialog_nei: MyBaseLDialog<*>) {
                                    dialog_nei.dismiss()
                                    lottery(dialogPlay, jewel, doubleNumber)
                                }

                                override fun onClickSxBt(dialog_nei: MyBaseLDialog<*>) {
                                    dialog_nei.dismiss()
                                }
                            }).show()
                    }
                })
            }
        } else {
            // The confirmation dialog gets the amount as a string together with the draw count.
            // For the ten-draw button that is CjZjBean("1000", 10).
            LotteryGm01Dialog.init(
                childFragmentManager,
                CjZjBean(jewel.toString(), doubleNumber)
            ).setAnimStyle(R.style.LDialogScaleAnimation).setCancelableOutside(false)
                .setWidthScale(1.0f)
                .setHeightScale(0.523f)
                .setGravity(Gravity.BOTTOM)
                .setOnclickLitener(object : LotteryGm01DialogClickInterface {
                    // Confirming repeats the direct branch, started from this callback, and also
                    // calls showDialog before the request. Here the animation starts before the
                    // activity check.
                    override fun onClickBt(dialog: MyBaseLDialog<*>) {
                        dialog.dismiss()
                        dialogPlay.playGiftAnimation()
                        if (activity != null) {
                            showDialog()
                            lotteryViewModeViewModel.loadLotteryCj(
                                this@AudioRoomBoxFragment,
                                jewel,
                                doubleNumber, roomId
                            )
                            lotteryViewModeViewModel.lotteryCjLive.observe(
                                viewLifecycleOwner,
                                { data ->
                                    dialogPlay.stopPlayGiftAnimation()
                                    if (data != null) {
                                        log("收到抽奖奖品")
                                        giftViewModel.getBagGifts(this@AudioRoomBoxFragment)
                                        mViewModel.loadData()
                                        LotteryJpzsDialog.init(childFragmentManager, data)
                                            .setAnimStyle(R.style.LDialogScaleAnimation)
                                            .setCancelableOutside(true)
                                            .setWidthScale(1.0f)
                                            .setHeightScale(0.523f)
                                            .setGravity(Gravity.BOTTOM)
                                            .setOnclickLitener(object :
                                                LotteryJpzsDialogClickInterface {
                                                override fun onClickBack(dialog_nei: MyBaseLDialog<*>) {
                                                    dialog_nei.dismiss()
                                                }

                                                override fun onClickJxBt(dialog_nei: MyBaseLDialog<*>) {
                                                    dialog_nei.dismiss()
                                                    lottery(dialogPlay, jewel, doubleNumber)
                                                }

                                                override fun onClickSxBt(dialog_nei: MyBaseLDialog<*>) {
                                                    dialog_nei.dismiss()
                                                }
                                            }).show()
                                    }
                                })
                        }
                    }

                    // Saves the checkbox state right away, without waiting for confirmation. Once
                    // true is stored, later calls to lottery take the direct branch. Nothing is
                    // saved when context is null.
                    override fun onClickXc(dialog: MyBaseLDialog<*>, isCheck: Boolean) {
                        context?.saveBxZjCj(isCheck)
                    }

                    override fun onClickBack(dialog: MyBaseLDialog<*>) {
                        dialog.dismiss()
                    }
                }).show()
        }
    }

    override fun onVisibleToUser() {
        super.onVisibleToUser()
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Only delegates to the base class, since the click wiring happens in onFirstVisibleToUser.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }
}
