/*
 * Embeds a gift pager as a child fragment, shows the user's diamond balance and sends the chosen
 * gift in a chat. The picked gift is read from the activity-scoped RoomGiftViewModel, and the
 * balance from a fragment-scoped WalletInfoViewModel, cached in mDiamond. Sending checks that
 * cached balance, opens a dialog and calls ChatViewModel.reward. Its rewardResult either shows a
 * toast, and may finish the request, or deducts the gift price locally. Observers and the child
 * pager are set up only on first visibility, not in onViewCreated.
 */
package com.gartemex.siyu.ui.im.dialog

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import cn.kt.baselib.fragment.BaseFragment
import cn.kt.baselib.utils.format
import com.gartemex.siyu.R
import com.gartemex.siyu.db.entity.GiftBean
import com.gartemex.siyu.net.GiftShowType
import com.gartemex.siyu.net.GiftType
import com.gartemex.siyu.ui.im.session.view_model.ChatViewModel
import com.gartemex.siyu.ui.im.view_model.RoomGiftViewModel
import com.gartemex.siyu.ui.main.fragment.RoomGiftPagerFragment
import com.gartemex.siyu.ui.mine.RechargeJewelActivity
import com.gartemex.siyu.ui.mine.view_model.WalletInfoViewModel
import com.gartemex.siyu.util.fillIntentArguments
import splitties.init.appCtx
import splitties.toast.createToast

class ChatGiftFragment : BaseFragment(){

    override fun contentViewId(): Int {
        return R.layout.fragment_chat_gift
    }

    /**
     * Scoped to the host activity, so every fragment of that activity gets this same instance;
     * only checkedGift is read here, when sending.
     */
    private val mViewModel by lazy {
        ViewModelProvider(
            activity!!,
            ViewModelProvider.AndroidViewModelFactory.getInstance(activity!!.application)
        )[RoomGiftViewModel::class.java]
    }

    private val mChatViewModel by lazy {
        ViewModelProvider(activity!!)[ChatViewModel::class.java]
    }

    /**
     * Cached balance in diamonds (the wallet's jewel field). It stays 0 until the wallet result
     * arrives, so any send before then is refused.
     */
    private var mDiamond = 0.0

    private val mWalletViewModel by lazy {
        ViewModelProvider(this)[WalletInfoViewModel::class.java]
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.tvExchange).setOnClickListener {
            val intent = Intent(context, RechargeJewelActivity::class.java)
            // An empty argument array, so the recharge screen starts with no extras.
            fillIntentArguments(intent, arrayOf())
            startActivityForResult(intent, 0)
        }
        requireView().findViewById<TextView>(R.id.tvSend).setOnClickListener {
            val gift = mViewModel.checkedGift
            if(gift == null) {
                createToast(context ?: appCtx, "请选择打赏的礼物", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // Refuses when the balance is below the price or not positive. With balance 50 and
            // price 60 it is refused; with a null price the price counts as 0, but a balance of 0
            // is still refused.
            if (mDiamond < (gift.priceQuota ?: 0.0) || mDiamond <= 0) {
                createToast(context ?: appCtx, "钻石不足，请先充值", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            reward(gift)
        }
    }


    override fun onFirstVisibleToUser() {
        // Null results are ignored, and a null jewel shows as 0.
        mWalletViewModel.mResult.observe(viewLifecycleOwner) {
            it?.let {
                mDiamond = it.jewel ?: 0.0
                requireView().findViewById<TextView>(R.id.tvDiamondCount).text = mDiamond.format()
            }
        }
        mChatViewModel.rewardResult.observe(viewLifecycleOwner) {
            it?.let { action ->
                when(action) {
                    ChatViewModel.RewardAction.TOAST -> {
                        createToast(context ?: appCtx, action.msg.toString(), Toast.LENGTH_SHORT).show()
                        if (action.dismiss) {
                            // Only TOAST actions with the dismiss flag end the request; the toast
                            // is shown either way.
                            onRequestFinish()
                        }
                    }
                    ChatViewModel.RewardAction.SUCCESS -> {
                        // The balance is deducted locally instead of reloaded. For example, 100
                        // minus a 30 price gives 70, and a null price leaves it unchanged.
                        mDiamond -= (action.gift?.priceQuota ?: 0.0)
                        requireView().findViewById<TextView>(R.id.tvDiamondCount).text = mDiamond.format()
                    }
                    else -> {}
                }
            }
        }
        getTabFragment()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // After recharge (request 0), the balance is reloaded whatever the result code was.
        if (requestCode == 0) {
            mWalletViewModel.loadData()
        }
    }


    private fun reward(gift: GiftBean) {
        // The dialog opens before the request, and this fragment is passed along to the view
        // model.
        showDialog()
        mChatViewModel.reward(gift, this)
    }

    private fun getTabFragment() {
        val fragment = RoomGiftPagerFragment().apply {
            arguments = bundleOf(
                "type" to GiftShowType.DYNAMIC,
                "giftType" to GiftType.SIYUCOIN
            )
        }
        // The tag "content" and replace keep repeated calls from stacking pagers in flContent. The
        // RESUMED cap lets the child resume, and commitAllowingStateLoss avoids an exception if
        // state was already saved.
        childFragmentManager.beginTransaction().replace(R.id.flContent, fragment, "content")
            .setMaxLifecycle(fragment, Lifecycle.State.RESUMED)
            .commitAllowingStateLoss()
    }
}
