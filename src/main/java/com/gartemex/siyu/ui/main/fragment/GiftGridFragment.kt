package com.gartemex.siyu.ui.main.fragment

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import cn.kt.baselib.fragment.BaseFragment
import com.gartemex.siyu.R
import com.gartemex.siyu.db.entity.GiftBean
import com.gartemex.siyu.net.GiftShowType
import com.gartemex.siyu.net.GiftType
import com.gartemex.siyu.ui.im.view_model.RoomGiftViewModel
import com.gartemex.siyu.ui.main.adapter.GiftGridAdapter
import com.gartemex.siyu.util.sendLocalBroadcast
import kotlinx.android.synthetic.main.fragment_gift_view.*

/**
 * One page (up to RoomGiftPagerFragment.COUNT gifts) of the gift catalogue in a 4-column grid.
 * Tapping a gift selects it in the activity's RoomGiftViewModel and broadcasts SELECT_GIFT with it,
 * like the bag pages (GiftGridBgFragment) do.
 */
class GiftGridFragment : BaseFragment() {
    companion object {
        fun instance(position: Int, type: GiftShowType, giftType: GiftType?, mList: ArrayList<GiftBean>): Fragment =
            GiftGridFragment().apply {
                arguments = bundleOf("position" to position, "type" to type, "giftType" to giftType, "list" to mList)
            }
    }

    override fun contentViewId(): Int = R.layout.fragment_gift_view

    private val mGiftModel by lazy {
        ViewModelProvider(requireActivity(), ViewModelProvider.AndroidViewModelFactory.getInstance(requireActivity().application))
            .get(RoomGiftViewModel::class.java)
    }

    private val mGiftBeans = ArrayList<GiftBean>()
    private val mAdapter by lazy { GiftGridAdapter(mGiftBeans) }

    override fun onFirstVisibleToUser() {
        @Suppress("UNCHECKED_CAST")
        val list = arguments?.getSerializable("list") as? ArrayList<GiftBean> ?: arrayListOf()
        mGiftBeans.clear()
        mGiftBeans.addAll(list)
        mRecyclerView.layoutManager = GridLayoutManager(context, 4)
        mRecyclerView.adapter = mAdapter
        mAdapter.setOnItemClickListener { _, _, position ->
            val gift = mGiftBeans[position]
            if (gift.selected) return@setOnItemClickListener
            // the catalogue entry itself is selected, so every page sees the same selection
            mGiftModel.checkPosition(mGiftModel.mGifts.value?.firstOrNull { it.showId == gift.showId } ?: gift)
            sendLocalBroadcast(this, "com.gartemex.siyu.action.SELECT_GIFT", bundleOf("data" to gift))
        }
        // The catalogue is re-posted on every selection change; the page keeps its own beans and
        // takes their selected flags from the catalogue.
        mGiftModel.mGifts.observe(viewLifecycleOwner, Observer { gifts ->
            val selected = gifts?.firstOrNull { it.selected }?.showId
            mGiftBeans.forEach { it.selected = it.showId == selected }
            mAdapter.notifyDataSetChanged()
        })
    }

    override fun onVisibleToUser() {
        super.onVisibleToUser()
        mAdapter.notifyDataSetChanged()
    }
}
