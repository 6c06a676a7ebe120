/*
 * Lets the user tip a post's author with one gift from a bottom sheet. A RoomGiftPagerFragment
 * placed in flContent shows the gifts, and the checked gift is read from the activity-scoped
 * RoomGiftViewModel. WalletInfoViewModel results set the diamond balance, which is checked before
 * sending. A successful post lowers the local balance and passes the returned DynamicDetailBean to
 * onActionListener. Returning from the recharge screen reloads the wallet.
 */
package com.gartemex.siyu.ui.main.dialog

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.format
import com.gartemex.siyu.R
import com.gartemex.siyu.db.entity.GiftBean
import com.gartemex.siyu.dialog.base.BaseBottomSheetDialogFragment
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.GiftShowType
import com.gartemex.siyu.net.GiftType
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.ui.im.view_model.RoomGiftViewModel
import com.gartemex.siyu.ui.main.bean.DynamicBean
import com.gartemex.siyu.ui.main.bean.DynamicDetailBean
import com.gartemex.siyu.ui.main.fragment.RoomGiftPagerFragment
import com.gartemex.siyu.ui.mine.RechargeJewelActivity
import com.gartemex.siyu.ui.mine.view_model.WalletInfoViewModel
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.startActivityForResult
import com.gartemex.siyu.util.toRequestBody
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlinx.android.synthetic.main.dialog_dynamic_gift.*
import splitties.toast.toast

class DynamicGiftDialog : BaseBottomSheetDialogFragment() {

    private val dynamicBean: DynamicBean by lazy {
        arguments?.getSerializable("data") as DynamicBean
    }

    /**
     * Scoped to the hosting activity rather than this dialog, so the checked gift is stored in an
     * instance shared beyond this fragment.
     */
    private val mViewModel by lazy {
        ViewModelProvider(activity!!, ViewModelProvider.AndroidViewModelFactory.getInstance(activity!!.application))
            .get(RoomGiftViewModel::class.java)
    }

    private val mWalletViewModel by lazy {
        ViewModelProvider(this).get(WalletInfoViewModel::class.java)
    }

    /**
     * Balance in diamonds; 0 until the first wallet result arrives, so sending is blocked until
     * then.
     */
    private var mDiamond = 0.0

    override fun layoutId(): Int = R.layout.dialog_dynamic_gift

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.apply {
            setCanceledOnTouchOutside(true)
            if (this is BottomSheetDialog) {
                // Collapsed height of 336 dp; at density 2.0 that is 672 px.
                behavior.peekHeight = (336 * this@DynamicGiftDialog.context!!.resources.displayMetrics.density).toInt()
            }
        }
    }

    // 打赏成功回调
    interface ActionListener {

        fun onReward(dynamicDetail: DynamicDetailBean)
    }

    /**
     * Set by the caller; if it stays null, a successful reward is not reported.
     */
    var onActionListener: ActionListener? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tvTitle.text = "给" + dynamicBean.userNickName + "打赏个礼物"

        //兑换
        tvExchange.setOnClickListener {
            // Request code 0 is the one onActivityResult checks before reloading the wallet.
            startActivityForResult<RechargeJewelActivity>(0)
        }
        tvSend.setOnClickListener {
            val gift = mViewModel.getCheckedGift()
            if (gift == null) {
                toast("请选择打赏的礼物")
                return@setOnClickListener
            }
            // The elvis operator binds tighter than "<", so this compares mDiamond with
            // priceQuota, or with 0.0 when that is null. A balance of 5 with a price of 10 is
            // blocked, and a balance of 0 is blocked even for a free gift.
            if (mDiamond < gift.priceQuota ?: 0.0 || mDiamond <= 0.0) {
                toast("钻石不足，请先充值")
                return@setOnClickListener
            }
            reward(gift)
        }
        // Tied to the view lifecycle so updates stop when the view is destroyed; null results
        // leave the balance unchanged.
        mWalletViewModel.mResult.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                mDiamond = it.jewel ?: 0.0
                tvDiamondCount.text = mDiamond.format()
            }
        })
        getTabFragment()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result code is not checked, so the wallet reloads even if recharge was cancelled.
        if (requestCode == 0) {
            mWalletViewModel.loadData()
        }
    }

    private fun reward(gift: GiftBean) {
        showPD()
        // Sends one gift with type "BLOG": parentId is the post and targetId its author, and a
        // null name or id is sent as an empty string.
        Api.get().post("chat/giftReceiveLog", mapOf(
            "giftId" to gift.showId,
            "priceQuota" to gift.priceQuota,
            "giftName" to (gift.name ?: ""),
            "showImg" to gift.showImg,
            "number" to 1,
            "parentId" to (dynamicBean.id ?: ""),
            "targetId" to (dynamicBean.userId ?: ""),
            "type" to "BLOG",
            "userId" to loginUser()
        ).toRequestBody())
            .defaultScheduler()
            .subscribe(object : RespSubscriber<DynamicDetailBean>(this, null) {

                override fun onSuccess(o: DynamicDetailBean?, msg: String) {
                    toast("打赏成功")
                    // Adjusts the balance locally without reloading it; 100 minus a price of 10
                    // shows 90.
                    mDiamond -= gift.priceQuota ?: 0.0
                    tvDiamondCount.text = mDiamond.format()
                    // The listener is called only when the response carries a detail body.
                    o?.let {
                        onActionListener?.onReward(it)
                    }
                }

                override fun showToast(): Boolean = true
            })
    }

    /**
     * 加载礼物面板fragment
     * */
    private fun getTabFragment() {
        // These arguments make the gift panel use the dynamic display mode and the SIYUCOIN gift
        // type.
        val fragment = RoomGiftPagerFragment().apply {
            arguments = bundleOf("type" to GiftShowType.DYNAMIC, "giftType" to GiftType.SIYUCOIN)
        }

        // Replaces whatever is in flContent under the tag "content". The panel is capped at
        // RESUMED, and commitAllowingStateLoss avoids an exception if state was already saved.
        childFragmentManager.beginTransaction()
                .replace(R.id.flContent, fragment, "content")
                .setMaxLifecycle(fragment, Lifecycle.State.RESUMED)
                .commitAllowingStateLoss()
    }
}
