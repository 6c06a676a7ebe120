/*
 * Shows a bottom sheet with a grid of the seven weekdays for the user to toggle, pre-ticked from
 * the activity-scoped GodAcceptSettingVM and saved back through it. The days list is the shared
 * state: the adapter renders it, cell clicks flip each flag, the mSetting observer overwrites all
 * flags, and the sure button reads them back. Saving joins the selected ids with commas and
 * dismisses only in the updateSetting callback.
 */
package com.gartemex.siyu.ui.mine.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import cn.kt.baselib.fragment.BaseDialogFragment
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.ui.base.BaseAdapter
import com.gartemex.siyu.ui.mine.bean.GodOrderSettingBean
import com.gartemex.siyu.ui.mine.view_model.GodAcceptSettingVM
import kotlinx.android.synthetic.main.dialog_select_god_service_days.*
import splitties.toast.toast

class SelectGodServiceDaysDialog : BaseDialogFragment<String>() {

    val days = arrayListOf<SelectDay>()
    private val mViewModel: GodAcceptSettingVM by lazy {
        // Scoped to the host activity, so mSetting is shared with anything else in that activity
        // using GodAcceptSettingVM.
        ViewModelProvider(activity!!).get(GodAcceptSettingVM::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.Dialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Full-width sheet 193 dp tall, converted to pixels, e.g. 579 px at density 3.0.
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            (193 * context!!.resources.displayMetrics.density).toInt()
        )
        dialog?.window?.setGravity(Gravity.BOTTOM)
        dialog?.setCanceledOnTouchOutside(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_select_god_service_days, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rvDays.setHasFixedSize(true)
        rvDays.layoutManager = GridLayoutManager(context, 4)
        // The adapter is attached while days is still empty; getData fills it at the end of this
        // method.
        rvDays.adapter = DayAdapter(days)

        tv_cancel.setOnClickListener {
            dismissAllowingStateLoss()
        }

        tv_sure.setOnClickListener {
            val selected = days.filter {
                it.isSelected
            }
            if (selected.isEmpty()) {
                toast("请选择至少一项")
                return@setOnClickListener
            }
            // Ids are joined in list order, so ticking Wednesday then Monday still sends "1,3".
            val value = selected.joinToString(separator = ",") {
                it.id
            }
            showPD("更新中...")
            mViewModel.updateSetting(
                this,
                days = value
            ) {
                dismissAllowingStateLoss()
            }
        }

        mViewModel.mSetting.observe(viewLifecycleOwner, Observer<GodOrderSettingBean> {
            if (it != null) {
                // A null week string makes selectedDays null, which the elvis below turns into
                // every day unselected; "2,5" marks only Tuesday and Friday.
                val selectedDays = it.agreeInScopeWeek?.split(",")
                days.forEach {
                    it.isSelected = selectedDays?.contains(it.id) ?: false
                }
                rvDays.adapter?.notifyDataSetChanged()
            }
        })

        // The observer above runs only once the view lifecycle is started, after this has filled
        // days, so a saved value can match entries.
        getData()
    }

    private fun getData() {
        days.add(SelectDay("1", "周一"))
        days.add(SelectDay("2", "周二"))
        days.add(SelectDay("3", "周三"))
        days.add(SelectDay("4", "周四"))
        days.add(SelectDay("5", "周五"))
        days.add(SelectDay("6", "周六"))
        days.add(SelectDay("7", "周日"))

        rvDays.adapter?.notifyDataSetChanged()
    }


    private class DayAdapter(mData: ArrayList<SelectDay>) :
        BaseAdapter<SelectDay>(R.layout.item_grid_select_day, mData) {
        override fun convert(holder: BaseViewHolder, item: SelectDay) {
            val tvContent = holder.getView<TextView>(cn.kt.baselib.R.id.tvContent)
            tvContent.text = item.name
            tvContent.isSelected = item.isSelected

            // The listener is rebound on each convert, so it toggles the item now shown in this
            // cell and redraws only that cell.
            tvContent.setOnClickListener {
                item.isSelected = !item.isSelected
                notifyItemChanged(holder.adapterPosition)
            }
        }
    }

    /**
     * The id must equal the tokens in agreeInScopeWeek: "1" for Monday through "7" for Sunday.
     */
    class SelectDay(val id: String, val name: String) {
        var isSelected: Boolean = false
    }
}
