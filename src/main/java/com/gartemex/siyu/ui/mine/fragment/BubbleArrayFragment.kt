/*
 * Shows a three-column grid of bubble dress-up items passed in as a serializable list, and keeps
 * each item's selection, ownership and worn state in step with local broadcasts. Clicking a cell
 * may broadcast a select action, then opens a preview dialog whose buy callback opens a purchase
 * dialog. Broadcast handlers change the shared list in place and then refresh the adapter. All
 * setup runs once, on first visibility.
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
import com.gartemex.siyu.ui.mine.dialog.BubbleShowDialog
import com.gartemex.siyu.ui.mine.dialog.BuyDressUpDialog
import com.gartemex.siyu.util.obBroadcast
import com.gartemex.siyu.util.sendLocalBroadcast
import kotlinx.android.synthetic.main.fragment_avatar_array.view.*

class BubbleArrayFragment : BaseFragment() {

    companion object {
        /**
         * Stores the list under the "data" key that avatarData reads back.
         */
        fun instance(arrayList: ArrayList<AvatarBean>): Fragment {
            return BubbleArrayFragment().apply {
                arguments = bundleOf("data" to arrayList)
            }
        }
    }


    // Read from arguments on first access; the adapter wraps this same list, so the in-place edits
    // below appear after a notify call.
    internal val avatarData by lazy { arguments?.getSerializable("data") as ArrayList<AvatarBean> }
    private val avatarAdapter by lazy { AvatarAdapter(avatarData) }

    override fun contentViewId() = R.layout.fragment_avatar_array
    override fun onFirstVisibleToUser() {
        requireView().recyclerAvatar.apply {
            layoutManager = GridLayoutManager(this@BubbleArrayFragment.context, 3)
            adapter = avatarAdapter
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        }

        // One receiver handles four actions: select and use rewrite every item, while buy and
        // remove touch only the item with a matching id.
        obBroadcast("com.gartemex.siyu.action.DRESS_BUBBLE_SELECT", "com.gartemex.siyu.action.DRESS_BUBBLE_BUY", "com.gartemex.siyu.action.DRESS_BUBBLE_REMOVE", "com.gartemex.siyu.action.DRESS_BUBBLE_USE") { _, intent ->
            when (intent?.action) {
                "com.gartemex.siyu.action.DRESS_BUBBLE_SELECT" -> {
                    (intent.getSerializableExtra("data") as AvatarBean)?.run {
                        // Only items whose id matches the broadcast bean stay selected; with ids
                        // a, b, c and b broadcast, the flags become false, true, false.
                        avatarData.forEach { v -> v.isSelect = v.id == id }
                        avatarAdapter.notifyDataSetChanged()
                    }


                }

                "com.gartemex.siyu.action.DRESS_BUBBLE_BUY" -> {
                    val id = intent.getStringExtra("id") ?: ""
                    val expireTime = intent.getLongExtra("expireTime", 0)
                    val changePositionData = getChangePosition(id)
                    // A negative position means no item has that id, so nothing changes.
                    if (changePositionData >= 0) {
                        avatarData[changePositionData].ownType = 1
                        avatarData[changePositionData].expireTime = expireTime
                        avatarAdapter.notifyItemChanged(changePositionData)
                    }
                }

                "com.gartemex.siyu.action.DRESS_BUBBLE_REMOVE" -> {
                    val id = intent.getStringExtra("id") ?: ""
                    val changePositionData = getChangePosition(id)
                    if (changePositionData >= 0) {
                        avatarData[changePositionData].dressUp = 0
                        avatarAdapter.notifyItemChanged(changePositionData)
                    }
                }

                "com.gartemex.siyu.action.DRESS_BUBBLE_USE" -> {
                    val id = intent.getStringExtra("id") ?: ""
                    // Wearing is exclusive: the matching item gets 1 and all others 0, so a bubble
                    // worn earlier is cleared.
                    avatarData.forEach { item -> if (item.id == id) item.dressUp = 1 else item.dressUp = 0 }
                    avatarAdapter.notifyDataSetChanged()
                }

            }
        }

        avatarAdapter.setOnItemClickListener { _, _, position ->
            if (!avatarData[position].isSelect) {
                sendLocalBroadcast("com.gartemex.siyu.action.DRESS_BUBBLE_SELECT", bundleOf("data" to avatarData[position]))
            }
            val fragmentShow = BubbleShowDialog(object : BubbleShowDialog.OnBuyBubbleListener {

                override fun onBuyBubble(bubble: AvatarBean?) {
                    BuyDressUpDialog().apply {
                        arguments = bundleOf("data" to bubble, "type" to "avatar")
                        show(this@BubbleArrayFragment.childFragmentManager, "")
                    }
                }

            })
            fragmentShow.arguments = bundleOf("data" to avatarData[position])
            fragmentShow.show(childFragmentManager, "")
        }
    }

    private fun getChangePosition(avatarID: String): Int {
        // Finds the first item with a matching id and returns its position, or -1 when none
        // matches.
        return avatarData.firstOrNull { avatarID == it.id }?.run { avatarData.indexOf(this) } ?: -1
    }

}
