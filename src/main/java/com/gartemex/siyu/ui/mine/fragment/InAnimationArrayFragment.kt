/*
 * Displays a two-column grid of entrance animations passed in as a serialized list, and keeps
 * their selection, ownership and in-use flags in step through local broadcasts. Tapping a cell
 * does not set the selection directly. It broadcasts a select action, which this fragment's own
 * receiver handles, and then opens InAnimationShowDialog, whose buy callback opens
 * BuyDressUpDialog. The buy, use and remove broadcasts find items by id, change them in place and
 * refresh the adapter.
 */
package com.gartemex.siyu.ui.mine.fragment

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import cn.kt.baselib.fragment.BaseFragment
import com.gartemex.siyu.R
import com.gartemex.siyu.ui.mine.adapter.InAnimationAdapter
import com.gartemex.siyu.ui.mine.bean.AvatarBean
import com.gartemex.siyu.ui.mine.dialog.BuyDressUpDialog
import com.gartemex.siyu.ui.mine.dialog.InAnimationShowDialog
import com.gartemex.siyu.util.obBroadcast
import com.gartemex.siyu.util.sendLocalBroadcast

class InAnimationArrayFragment : BaseFragment() {
    /**
     * Read from the "data" argument set by instance. The adapter wraps this same list, so the
     * in-place edits below show up after a notify call.
     */
    private val avatarData: ArrayList<AvatarBean> by lazy {
        arguments?.getSerializable("data") as ArrayList<AvatarBean>//avatar数据
    }
    private val avatarAdapter by lazy {
        InAnimationAdapter(avatarData)
    }

    companion object {
        fun instance(arrayList: ArrayList<AvatarBean>): Fragment {
            val fragment = InAnimationArrayFragment()
            fragment.arguments = bundleOf("data" to arrayList)
            return fragment
        }

    }

    override fun onFirstVisibleToUser() {
        requireView().findViewById<RecyclerView>(R.id.recyclerAvatar).layoutManager =
            GridLayoutManager(context, 2)
        requireView().findViewById<RecyclerView>(R.id.recyclerAvatar).adapter = avatarAdapter
        (requireView().findViewById<RecyclerView>(R.id.recyclerAvatar).itemAnimator as SimpleItemAnimator).supportsChangeAnimations =
            false
        obBroadcast(
            this,
            arrayOf(
                "com.gartemex.siyu.action.DRESS_ANIMATION_SELECT",
                "com.gartemex.siyu.action.DRESS_ANIMATION_BUY",
                "com.gartemex.siyu.action.DRESS_ANIMATION_REMOVE",
                "com.gartemex.siyu.action.DRESS_ANIMATION_USE"
            )
        ) { context, intent ->
            if (intent != null) {
                when (intent.action) {
                    "com.gartemex.siyu.action.DRESS_ANIMATION_SELECT" -> {
                        // Matches by id, so every item with the broadcast bean's id becomes
                        // selected and all others are cleared.
                        val bean = intent.getSerializableExtra("data") as AvatarBean
                        avatarData.forEach {
                            it.isSelect = it.id == bean.id
                        }
                        avatarAdapter.notifyDataSetChanged()
                    }
                    "com.gartemex.siyu.action.DRESS_ANIMATION_BUY" -> {
                        // Marks the bought item as owned (ownType 1) and stores its expiry. The
                        // expiry falls back to 0 when the extra is absent, and an id that is not
                        // in the list changes nothing.
                        val dressId = intent.getStringExtra("id") ?: ""
                        val expireTime = intent.getLongExtra("expireTime", 0)
                        val changePosition = getChangePosition(dressId)
                        if (changePosition >= 0) {
                            avatarData[changePosition].ownType = 1
                            avatarData[changePosition].expireTime = expireTime
                            avatarAdapter.notifyItemChanged(changePosition)
                        }
                    }
                    "com.gartemex.siyu.action.DRESS_ANIMATION_USE" -> {
                        // Only the item with this id stays in use; every other item's dressUp is
                        // reset to 0.
                        val dressId = intent.getStringExtra("id") ?: ""
                        avatarData.forEach {
                            if (it.id == dressId) {
                                it.dressUp = 1
                            } else {
                                it.dressUp = 0
                            }
                        }
                        avatarAdapter.notifyDataSetChanged()
                    }
                    "com.gartemex.siyu.action.DRESS_ANIMATION_REMOVE" -> {
                        // Clears the in-use flag of the first item with this id only.
                        val dressId = intent.getStringExtra("id") ?: ""
                        val changePosition = getChangePosition(dressId)
                        if (changePosition >= 0) {
                            avatarData[changePosition].dressUp = 0
                            avatarAdapter.notifyItemChanged(changePosition)
                        }
                    }

                }

            }
        }
        // Selection goes through the broadcast, so the receiver above is what updates the flags.
        avatarAdapter.setOnItemClickListener { _, _, position ->//点击弹框
            sendLocalBroadcast(
                this,
                "com.gartemex.siyu.action.DRESS_ANIMATION_SELECT",
                bundleOf("data" to avatarData[position])
            )
            // The buy callback opens BuyDressUpDialog for whatever avatar the show dialog reports,
            // tagged with type "inAnimation".
            InAnimationShowDialog(object : InAnimationShowDialog.OnBuyInAnimationListener {
                override fun onBuyAnimation(avatar: AvatarBean?) {
                    val dialog = BuyDressUpDialog()
                    dialog.arguments = bundleOf("data" to avatar, "type" to "inAnimation")
                    dialog.show(childFragmentManager, "")
                }

            }).apply {
                arguments = bundleOf("data" to avatarData[position])
            }.show(childFragmentManager, "")
        }
    }

    /**
     * Returns the index of the first item whose id matches, or -1 if none does. return@forEach
     * only skips to the next element, so the position < 0 check stops later matches from
     * overwriting the first one. For example, ids [a, b, b] searched for "b" give 1.
     */
    private fun getChangePosition(avatarID: String): Int = run {//遍历寻找需要更改的下标
        var position = -1
        avatarData.forEach {
            if (position < 0 && avatarID == it.id) {
                position = avatarData.indexOf(it)
                return@forEach
            }
        }
        return@run position
    }

    override fun contentViewId(): Int = R.layout.fragment_avatar_array
}
