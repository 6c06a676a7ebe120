/*
 * Shows a three-column grid of avatar items taken from the fragment arguments, and keeps it in
 * step with four dress-up actions received as broadcasts: select, buy, remove and use. Each action
 * changes fields on the matching items in place and then tells the adapter which rows to redraw.
 * Tapping an item does not change the selection directly. It sends the select action when the item
 * is not already selected, and it always opens a preview dialog, which can in turn open a purchase
 * dialog.
 */
package com.gartemex.siyu.ui.mine.fragment

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import cn.kt.baselib.fragment.BaseFragment
import com.gartemex.siyu.R
import com.gartemex.siyu.ui.mine.adapter.AvatarAdapter
import com.gartemex.siyu.ui.mine.bean.AvatarBean
import com.gartemex.siyu.ui.mine.dialog.AvatarShowDialog
import com.gartemex.siyu.ui.mine.dialog.BuyDressUpDialog
import com.gartemex.siyu.util.obBroadcast
import com.gartemex.siyu.util.sendLocalBroadcast
import kotlinx.android.synthetic.main.fragment_avatar_array.*

class AvatarArrayFragment : BaseFragment() {

    // Read lazily from the "data" argument that instance stores, so arguments must be set before
    // first access.
    private val avatarData by lazy { arguments?.getSerializable("data") as ArrayList<AvatarBean> }

    private val avatarAdapter by lazy { AvatarAdapter(avatarData) }

    companion object {

        /**
         * Stores the list under "data", the key avatarData reads back.
         */
        fun instance(arrayList: ArrayList<AvatarBean>): Fragment = AvatarArrayFragment().apply {
            arguments = bundleOf("data" to arrayList)
        }
    }

    override fun contentViewId(): Int = R.layout.fragment_avatar_array

    override fun onFirstVisibleToUser() {
        recyclerAvatar.layoutManager = GridLayoutManager(context, 3)
        recyclerAvatar.adapter = avatarAdapter
        (recyclerAvatar.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        // The handler returns early when the intent or its action is null.
        obBroadcast(
            "com.gartemex.siyu.action.DRESS_AVATAR_SELECT",
            "com.gartemex.siyu.action.DRESS_AVATAR_BUY",
            "com.gartemex.siyu.action.DRESS_AVATAR_REMOVE",
            "com.gartemex.siyu.action.DRESS_AVATAR_USE"
        ) { _, intent ->
            when (intent?.action ?: return@obBroadcast) {
                "com.gartemex.siyu.action.DRESS_AVATAR_SELECT" -> {
                    // Select marks only items whose id equals the sent bean's; e.g. ids a, b, c
                    // with bean b become false, true, false.
                    val bean = intent.getSerializableExtra("data") as AvatarBean
                    avatarData.forEach {
                        it.isSelect = it.id == bean.id
                    }
                    // A full refresh is used because any row's selection may have flipped.
                    avatarAdapter.notifyDataSetChanged()
                }
                "com.gartemex.siyu.action.DRESS_AVATAR_USE" -> {
                    // Use makes the matching item the only one with dressUp 1; all others are
                    // reset to 0.
                    val id = intent.getStringExtra("id") ?: ""
                    avatarData.forEach {
                        it.dressUp = if (it.id == id) 1 else 0
                    }
                    avatarAdapter.notifyDataSetChanged()
                }
                "com.gartemex.siyu.action.DRESS_AVATAR_REMOVE" -> {
                    val id = intent.getStringExtra("id") ?: ""
                    // Remove touches a single row, so only that position is redrawn; an unknown id
                    // (-1) is ignored.
                    val position = getChangePosition(id)
                    if (position >= 0) {
                        avatarData[position].dressUp = 0
                        avatarAdapter.notifyItemChanged(position)
                    }
                }
                "com.gartemex.siyu.action.DRESS_AVATAR_BUY" -> {
                    val id = intent.getStringExtra("id") ?: ""
                    // Buy marks the item owned (ownType 1) and stores expireTime, which is 0 when
                    // the extra is absent.
                    val expireTime = intent.getLongExtra("expireTime", 0L)
                    val position = getChangePosition(id)
                    if (position >= 0) {
                        avatarData[position].apply {
                            ownType = 1
                            this.expireTime = expireTime
                        }
                        avatarAdapter.notifyItemChanged(position)
                    }
                }
            }
        }
        // The selection change goes through the select action rather than being set here.
        avatarAdapter.setOnItemClickListener { _, _, position ->
            if (!avatarData[position].isSelect) {
                sendLocalBroadcast(
                    "com.gartemex.siyu.action.DRESS_AVATAR_SELECT",
                    bundleOf("data" to avatarData[position])
                )
            }
            // The buy callback opens the purchase dialog with "type" set to "avatar" and the item
            // chosen in the preview.
            val dialog = AvatarShowDialog(object : AvatarShowDialog.OnBuyAvatarListener {
                override fun onBuyAvatar(avatar: AvatarBean?) {
                    val buyDialog = BuyDressUpDialog().apply {
                        arguments = bundleOf("data" to avatar, "type" to "avatar")
                    }
                    buyDialog.show(childFragmentManager, "")
                }
            })
            dialog.arguments = bundleOf("data" to avatarData[position])
            dialog.show(childFragmentManager, "")
        }
    }

    // Returns the index of the first item with the given id, or -1 when none matches; callers skip
    // -1.
    private fun getChangePosition(avatarID: String): Int {
        val findModel = avatarData.firstOrNull { avatarID == it.id }
        return if (findModel != null)
            avatarData.indexOf(findModel)
        else -1
    }
}
