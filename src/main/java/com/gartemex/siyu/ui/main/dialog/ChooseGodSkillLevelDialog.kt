/*
 * Lets the user pick a skill grade from a bottom wheel whose rows are fetched from the server for
 * the skill id in the arguments. The wheel is first bound to the empty mGradeStrs, and onSuccess
 * later refills mGrades and mGradeStrs and rebinds it. The type argument picks the mode. With 1,
 * each row is one grade and confirm returns that grade's showId. Otherwise a leading "all" row is
 * added, and confirm returns the showIds of the chosen grade and of every grade after it. Confirm
 * passes the row label and these ids to the listener under action code 1.
 */
package com.gartemex.siyu.ui.main.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import cn.kt.baselib.fragment.BaseDialogFragment
import cn.kt.baselib.utils.defaultScheduler

import com.contrarywind.view.WheelView
import com.gartemex.siyu.R
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.ui.main.adapter.ArrayStringWheelAdapter
import com.gartemex.siyu.ui.mine.bean.SkillGradeBean
import com.gartemex.siyu.util.toRequestBody

class ChooseGodSkillLevelDialog : BaseDialogFragment<Pair<String, List<String>>>() {

    /**
     * Holds grades in server order; mGradeStrs is derived from it and is one entry longer outside
     * type 1.
     */
    internal val mGrades: ArrayList<SkillGradeBean> = ArrayList()
    internal val mGradeStrs: ArrayList<String> = ArrayList()
    /**
     * Missing arguments or a missing key give 0, which selects the range mode.
     */
    internal val type: Int by lazy {
        arguments?.getInt("type", 0) ?: 0
    }
    private val sid: String by lazy {
        arguments?.getString("id") ?: ""
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.Dialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.window?.setLayout(-1, (184 * context!!.resources.displayMetrics.density).toInt())
        dialog?.window?.setGravity(Gravity.BOTTOM)
        dialog?.setCanceledOnTouchOutside(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_wheel_list_order, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // An optional "title" argument replaces the default header text.
        if (arguments != null && arguments!!.containsKey("title")) {
            requireView().findViewById<TextView>(R.id.tvTitle).text = arguments?.getString("title")
        } else {
            requireView().findViewById<TextView>(R.id.tvTitle).text = "段位"
        }
        requireView().findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismissAllowingStateLoss()
        }
        requireView().findViewById<TextView>(R.id.tv_sure).setOnClickListener {
            // Before the request returns, or after a type 1 load with no grades, confirm just
            // closes without calling the listener.
            if (mGradeStrs.size == 0) {
                dialog?.dismiss()
            } else {
                val pos = requireView().findViewById<WheelView>(R.id.wvList).getCurrentItem()
                // In type 1, wheel row pos and grade index pos line up one-to-one.
                val grade: List<String> = if (type == 1) {
                    listOf(mGrades[pos].showId ?: "")
                } else {
                    // the wheel starts with an extra "all" entry, so grade index is pos - 1
                    mGrades.mapIndexedNotNull { index, skillGradeBeanResp ->
                        if (index >= pos - 1) skillGradeBeanResp else null
                    }.map { it.showId ?: "" }
                }
                // For example, with grades A, B and C in range mode, pos 0 keeps all three ids
                // (index ≥ -1) and pos 2 keeps B and C. The label comes from the same pos.
                val select: Pair<String, List<String>> = Pair(mGradeStrs[pos], grade)
                dialogListener?.onClick(1, select)
                dismissAllowingStateLoss()
            }
        }
        requireView().findViewById<WheelView>(R.id.wvList).setCyclic(false)
        // Binding the still-empty list here gives the wheel an adapter before the request
        // completes.
        requireView().findViewById<WheelView>(R.id.wvList).adapter =
            ArrayStringWheelAdapter(mGradeStrs)
        requireView().findViewById<WheelView>(R.id.wvList).setCurrentItem(0)
        getData()
    }

    private fun getData() {
        // Sends the skill id as the request body, and the returned list fills both arrays.
        Api.get().post(
            "play/skillGradeSet/collection",
            mapOf("skillId" to sid).toRequestBody()
        ).defaultScheduler().subscribe(object :
            RespSubscriber<ArrayList<SkillGradeBean>>(this, null) {
            override fun showToast(): Boolean {
                return true
            }

            override fun onSuccess(t: ArrayList<SkillGradeBean>?, attach: String?) {
                mGrades.clear()
                // A null body leaves mGrades empty, so the wheel shows nothing in type 1 and only
                // the "all" row otherwise.
                if (t != null) {
                    mGrades.addAll(t)
                }
                mGradeStrs.clear()
                if (type == 1) {
                    mGradeStrs.addAll(mGrades.map { it.gradeValue.toString() })
                } else {
                    mGradeStrs.addAll(mGrades.map { "${it.gradeValue}及以上" })
                    // Inserted after mapping so that wheel row i+1 shows grade i, which is the
                    // offset the confirm handler relies on.
                    mGradeStrs.add(0, "全部")
                }
                // A new adapter over the refilled list replaces the first one, and the selection
                // resets to the top row.
                requireView().findViewById<WheelView>(R.id.wvList).adapter = ArrayStringWheelAdapter(mGradeStrs)
                requireView().findViewById<WheelView>(R.id.wvList).setCurrentItem(0)
            }

            override fun onError(code: Int, msg: String?) {
                super.onError(code, msg)
            }
        })

    }
}
