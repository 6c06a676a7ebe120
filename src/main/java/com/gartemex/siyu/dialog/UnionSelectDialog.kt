/*
 * Lets the user pick one of four durations on a wheel and hands the result to a listener. The init
 * factory puts the starting choice into the arguments and sets the fragment manager and
 * background. convertView fills the wheel, moves it to that choice, and keeps selectData in step
 * with scrolling. The confirm and cancel taps go to the listener along with this dialog, and
 * neither button closes the dialog here.
 */
package com.gartemex.siyu.dialog

import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import com.aigestudio.wheelpicker.WheelPicker
import com.gartemex.siyu.R
import com.gartemex.siyu.dialog.base.MyBaseLDialog
import com.gartemex.siyu.dialog.helper.MyViewHandlerListener
import com.gartemex.siyu.dialog.helper.MyViewHolder
import com.gartemex.siyu.myenum.UnionSignEnum

class UnionSelectDialog : MyBaseLDialog<UnionSelectDialog>() {

    companion object {
        /**
         * The initial choice goes into arguments rather than a field, so it is restored if the
         * fragment is recreated.
         */
        fun init(fragmentManager: FragmentManager, s: String): UnionSelectDialog {
            val dialog = UnionSelectDialog()
            dialog.arguments = bundleOf("selectString" to s)
            dialog.setFragmentManager(fragmentManager)
            dialog.setBackgroundDrawableRes(R.drawable.all_shape_guoguo_dialog_tm_bg)
            return dialog
        }
    }

    /**
     * Lazy, so arguments are read on first use after attachment; with no argument it falls back to
     * the first option.
     */
    internal val selectString: String by lazy { arguments?.getString("selectString") ?: "三个月" }
    /**
     * List order fixes the wheel positions: onItemSelected maps a position back through this list.
     */
    internal val datas = listOf("三个月", "六个月", "一年", "三年")
    internal var selectData: String? = null

    override fun viewHandler(): MyViewHandlerListener {
        return object : MyViewHandlerListener() {
            override fun convertView(holder: MyViewHolder, dialog: MyBaseLDialog<*>) {
                requireView().findViewById<WheelPicker>(R.id.wheelpicker).data = datas
                // selectData starts as the incoming string even if it matches no option, so
                // confirming without scrolling returns it unchanged; e.g. "两年" leaves the wheel at
                // position 0, yet confirm sends "两年".
                selectData = selectString
                // Compares against UnionSignEnum values, not datas; any string that matches none
                // of them takes the else branch and shows position 0.
                when (selectString) {
                    UnionSignEnum.THREEMONTHS.value -> {
                        requireView().findViewById<WheelPicker>(R.id.wheelpicker).setSelectedItemPosition(0, false)
                    }
                    UnionSignEnum.SIXMONTHS.value -> {
                        requireView().findViewById<WheelPicker>(R.id.wheelpicker).setSelectedItemPosition(1, false)
                    }
                    UnionSignEnum.ONEYEAR.value -> {
                        requireView().findViewById<WheelPicker>(R.id.wheelpicker).setSelectedItemPosition(2, false)
                    }
                    UnionSignEnum.THREEYEARS.value -> {
                        requireView().findViewById<WheelPicker>(R.id.wheelpicker).setSelectedItemPosition(3, false)
                    }
                    else -> {
                        requireView().findViewById<WheelPicker>(R.id.wheelpicker).setSelectedItemPosition(0, false)
                    }
                }
                requireView().findViewById<WheelPicker>(R.id.wheelpicker).setOnItemSelectedListener(object : WheelPicker.OnItemSelectedListener{
                    override fun onItemSelected(picker: WheelPicker, data: Any?, position: Int) {
                        // The position indexes datas directly because that list is the wheel's
                        // data.
                        selectData = datas[position]
                    }
                })

                requireView().findViewById<TextView>(R.id.tv_sure).setOnClickListener {
                    // The fallback is only used if selectData is null.
                    listener?.onClickConfirm(this@UnionSelectDialog,selectData?:"三个月")
                }
                requireView().findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
                    listener?.onClickCancle(this@UnionSelectDialog)
                }
            }
        }
    }

    override fun layoutRes(): Int {
        return R.layout.dialog_select_union
    }

    override fun layoutView(): View? {
        return null
    }

    /**
     * Set through setOnclickLitener; while it is null, confirm and cancel taps do nothing.
     */
    var listener: UnionSelectDialogClickInterface? = null

    fun setOnclickLitener(listener: UnionSelectDialogClickInterface): UnionSelectDialog {
        this.listener = listener
        return this
    }

    interface UnionSelectDialogClickInterface {
        fun onClickSelect(dialog: MyBaseLDialog<*>, select: String)
        fun onClickConfirm(dialog: MyBaseLDialog<*>, select: String)
        fun onClickCancle(dialog: MyBaseLDialog<*>)
    }
}
