/*
 * Bottom sheet that lets the user switch between ChangeUrlType.OFFLINE and ONLINE and reports the
 * choice through a listener given to the constructor. The default null listener also makes a
 * no-argument constructor; a sheet built that way simply closes when an option is tapped. Cancel
 * closes the sheet without reporting anything.
 */
package com.gartemex.siyu.ui.mine.dialog

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.gartemex.siyu.R
import com.gartemex.siyu.dialog.base.BaseBottomSheetDialogFragment
import com.gartemex.siyu.net.ChangeUrlType

@SuppressLint("ValidFragment")
class ChangeUrlDialog (var listener: ChangUrlListener? = null) : BaseBottomSheetDialogFragment() {

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.setCanceledOnTouchOutside(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<TextView>(R.id.tvOffline).setOnClickListener {
            // The sheet is dismissed first, and the listener is still called afterwards with the
            // chosen type.
            dismissAllowingStateLoss()
            listener?.onChangUrl(ChangeUrlType.OFFLINE)
        }
        view.findViewById<TextView>(R.id.tvOnline).setOnClickListener {
            dismissAllowingStateLoss()
            listener?.onChangUrl(ChangeUrlType.ONLINE)
        }
        view.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            dismissAllowingStateLoss()
        }
    }

    /**
     * The base bottom sheet class inflates the layout id returned here.
     */
    override fun layoutId(): Int {
        return R.layout.dialog_change_url
    }

    interface ChangUrlListener {
        fun onChangUrl(type: ChangeUrlType)
    }

}
