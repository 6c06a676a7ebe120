/*
 * Lets the user pick one occupation from a fixed list parsed from an embedded JSON array,
 * preselecting the value passed in the "content" extra. The list backs the adapter, and row clicks
 * keep at most one entry selected. The save button and the back button both read the selected
 * entry. If it differs from the original, update sends a PUT, and on success returns the new name
 * as the "content" result extra and finishes.
 */
package com.gartemex.siyu.ui.mine

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.utils.defaultScheduler
import com.gartemex.siyu.R
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.ui.main.adapter.ChooseOccupationAdapter
import com.gartemex.siyu.ui.main.bean.OccupationBean
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.showConfirmDialog
import com.gartemex.siyu.util.toRequestBody
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import kotlinx.android.synthetic.main.activity_edit_occupation.*

class EditOccupationActivity : TitleActivity() {

    // Rows are changed in place by flipping isSelected, so every change needs notifyDataSetChanged
    // to redraw.
    private val mOccupations = ArrayList<OccupationBean>()
    private val adapter by lazy { ChooseOccupationAdapter(mOccupations) }
    // Falls back to an empty string when no extra is given, and then getData preselects nothing.
    private val originOccupation by lazy { intent.getStringExtra("content")?:"" }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_occupation)
        setTitle("职业")
        tv_right.run {
            text="保存"
            setTextColor(ContextCompat.getColor(this@EditOccupationActivity,R.color.colorAccent))
            setOnClickListener { update() }
        }
        mRecyclerView.setHasFixedSize(true)
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mRecyclerView.adapter = adapter
        // Tapping the row that is already selected does nothing; otherwise every flag is cleared
        // before the tapped row is set.
        adapter.setOnItemClickListener { a, _, p ->
            val bean = mOccupations[p]
            if (bean.isSelected) {
                return@setOnItemClickListener
            }
            mOccupations.forEach { bean ->
                if (bean.isSelected) {
                    bean.isSelected = false
                }
            }
            bean.isSelected = true
            a.notifyDataSetChanged()
        }

        getData()
    }

    private fun getData() {
        val json =
            "[{\"name\":\"计算机/互联网/通信\"},{\"name\":\"生产/工艺/制造\"},{\"name\":\"商业/服务业/个体经营\"},{\"name\":\"金融/银行/投资/保险\"},{\"name\":\"文化/广告/传媒\"},{\"name\":\"娱乐/艺术/表演\"},{\"name\":\"医疗/护理/制药\"},{\"name\":\"律师/法务\"},{\"name\":\"教育/培训\"},{\"name\":\"公务员/事业单位\"},{\"name\":\"学生\"},{\"name\":\"其他\"}]"
        // The TypeToken keeps the generic element type, so Gson builds OccupationBean objects
        // rather than plain maps.
        val occupations = Gson().fromJson<ArrayList<OccupationBean>>(
            json,
            object : TypeToken<ArrayList<OccupationBean>>() {}.type
        )
        mOccupations.clear()
        mOccupations.addAll(occupations)
        // Only an exact name match is preselected; an original value that is not in the list
        // leaves every row unselected.
        mOccupations.forEach { bean ->
            if (bean.name == originOccupation && originOccupation.isNotEmpty()) {
                bean.isSelected = true
            }
        }
        adapter.notifyDataSetChanged()
    }

    private fun update() {
        // With no row selected, saving does nothing at all.
        val bean = mOccupations.find { it.isSelected } ?: return
        // An unchanged choice skips the request and closes without setting a result.
        if (bean.name == originOccupation) {
            finish()
        } else {
            showDialog(canCancel = false)
            Api.get().put(
                "user/userInfo", mapOf(
                    "userId" to loginUser(this),
                    "occupation" to bean.name
                ).toRequestBody()
            ).defaultScheduler()
                .subscribe(object : RespSubscriber<JsonObject>(this, null) {
                    override fun showToast(): Boolean {
                        return true
                    }

                    override fun onSuccess(data: JsonObject?, msg: String?) {
                        // The new name goes back under the same "content" key used for the input.
                        setResult(Activity.RESULT_OK, Intent().apply {
                            putExtra("content", bean.name)
                        })
                        finish()
                    }

                    override fun onError(code: Int, msg: String?) {
                        super.onError(code, msg)
                    }
                })
        }
    }

    override fun onBackPressed() {
        // Leaves at once when nothing is selected or the selection still equals the original.
        val bean = mOccupations.find { it.isSelected }
        if (bean == null) {
            super.onBackPressed()
        } else if (bean.name == originOccupation) {
            super.onBackPressed()
        } else {
            // Unsaved change: ask whether to save before leaving
            showConfirmDialog("是否保存", "确定") { which, _ ->
                if (which == 1) {
                    update()
                } else {
                    super.onBackPressed()
                }
            }
        }
    }

}
