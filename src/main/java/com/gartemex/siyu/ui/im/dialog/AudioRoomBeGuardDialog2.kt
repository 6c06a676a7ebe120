/*
 * Shows two guard pages as tabs of a dialog whose content is built in code. init stores the room
 * detail, the room and the starting tab in the arguments. layoutView reads them back, creates both
 * pages and forwards each page's click to the dialog's listener with that page's queue type.
 */
package com.gartemex.siyu.ui.im.dialog

import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import com.gartemex.siyu.R
import com.gartemex.siyu.dialog.base.MyBaseLDialog
import com.gartemex.siyu.dialog.helper.MyViewHandlerListener
import com.gartemex.siyu.dialog.helper.MyViewHolder
import com.gartemex.siyu.dialog.tabPager
import com.gartemex.siyu.net.QueueType
import com.gartemex.siyu.ui.im.model.RoomDetailInfo
import com.gartemex.siyu.ui.im.model.RoomInfo
import com.gartemex.siyu.ui.main.fragment.MyHjShFragment
import com.gartemex.siyu.ui.main.fragment.MyShFragment

/**
 * FM-room guardianship: golden guard (MyHjShFragment) and ordinary guard (MyShFragment) pages.
 * Once a guardianship is active, its page hands the matching queue (GOLD_GUARD / GUARD) to the
 * listener to apply for the seat. whereClick 1 (the ordinary guard seat) opens the ordinary page.
 */
class AudioRoomBeGuardDialog2 : MyBaseLDialog<AudioRoomBeGuardDialog2>() {

    companion object {
        /**
         * Any whereClick other than 1, including the default 0, opens on the golden guard tab.
         */
        fun init(fragmentManager: FragmentManager, detailInfo: RoomDetailInfo, roomInfo: RoomInfo, whereClick: Int = 0) =
            AudioRoomBeGuardDialog2().apply {
                arguments = bundleOf("detail" to detailInfo, "room" to roomInfo, "where" to whereClick)
                setFragmentManager(fragmentManager)
                setBackgroundDrawableRes(R.drawable.all_shape_dialog_write_bg)
            }
    }

    private var listener: ((AudioRoomBeGuardDialog2, QueueType) -> Unit)? = null

    fun setOnclickListener(l: (AudioRoomBeGuardDialog2, QueueType) -> Unit): AudioRoomBeGuardDialog2 = apply { listener = l }

    override fun layoutRes(): Int = 0

    override fun layoutView(): View {
        // detail may be absent and is passed on as null, but room must be in the arguments or this
        // cast throws.
        val detail = arguments?.getSerializable("detail") as? RoomDetailInfo
        val room = arguments?.getSerializable("room") as RoomInfo
        val gold = MyHjShFragment.newInstance(detail, room)
        // The listener field is read at click time, so a listener set after the view is built
        // still receives the click.
        gold.setOnclickListener { listener?.invoke(this, QueueType.GOLD_GUARD) }
        val normal = MyShFragment.newInstance(detail, room)
        normal.setOnclickListener { listener?.invoke(this, QueueType.GUARD) }
        // Titles and pages pair by position, 0 golden and 1 ordinary; a missing "where" reads as 0
        // and opens tab 0.
        return requireContext().tabPager(childFragmentManager, listOf("黄金守护", "守护"), listOf(gold, normal),
            if (arguments?.getInt("where") == 1) 1 else 0)
    }

    override fun viewHandler(): MyViewHandlerListener = object : MyViewHandlerListener() {
        override fun convertView(holder: MyViewHolder, dialog: MyBaseLDialog<*>) {}
    }
}
