/*
 * Lists an attribute's values as buttons coloured by selection state and lets the user toggle them
 * on a local copy. Save passes the attribute id and the copy to the activity-scoped
 * GodSkillSettingVM. Only when its callback runs is the copy written back into the argument bean
 * and the sheet closed, so cancel drops all edits.
 */
package com.gartemex.siyu.ui.mine.dialog

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.gartemex.siyu.dialog.CodeDialogFragment
import com.gartemex.siyu.dialog.dialogButton
import com.gartemex.siyu.dialog.dialogColumn
import com.gartemex.siyu.dialog.dialogText
import com.gartemex.siyu.net.StateBoolean
import com.gartemex.siyu.ui.mine.bean.AttrValue
import com.gartemex.siyu.ui.mine.bean.SkillItemBean
import com.gartemex.siyu.ui.mine.view_model.GodSkillSettingVM

/**
 * Edits one attribute of a god's skill (argument "data", a SkillItemBean whose valueId is the
 * attribute id): tap values on or off, then save through the screen's GodSkillSettingVM.
 */
class SelectSkillAttrDialog : CodeDialogFragment<String>(bottom = true) {

    override fun content(ctx: Context): View {
        val item = arguments?.getSerializable("data") as? SkillItemBean
        // Each value is copied into a new AttrValue, so toggling leaves the bean untouched until
        // the save callback runs.
        val values = ArrayList((item?.valueVos ?: arrayListOf()).map { AttrValue(it.valueId, it.value, it.selectState) })
        val rows = arrayListOf<View>(ctx.dialogText(item?.name, 16f, true))
        values.forEachIndexed { i, v ->
            rows.add(ctx.dialogButton(v.value) {}.apply {
                paint(this, v)
                setOnClickListener {
                    // The toggle turns YES into NO and any other state, NO included, into YES.
                    values[i].selectState = if (values[i].selectState == StateBoolean.YES) StateBoolean.NO else StateBoolean.YES
                    paint(this, values[i])
                }
            })
        }
        rows.add(ctx.dialogButton("保存") {
            // The model is taken from the activity, so the sheet uses the same model instance as
            // its screen.
            val vm = ViewModelProvider(requireActivity()).get(GodSkillSettingVM::class.java)
            vm.saveAttr(this, item?.valueId, values) {
                item?.valueVos = values
                dismissAllowingStateLoss()
            }
        })
        rows.add(ctx.dialogButton("取消") { dismissAllowingStateLoss() })
        return ctx.dialogColumn(*rows.toTypedArray())
    }

    private fun paint(tv: TextView, v: AttrValue) {
        // Selected values use the accent colour and all others dark grey; this is called on
        // creation and again after every toggle.
        tv.setTextColor(if (v.selectState == StateBoolean.YES) Color.parseColor("#E062E6") else Color.parseColor("#333333"))
    }
}
