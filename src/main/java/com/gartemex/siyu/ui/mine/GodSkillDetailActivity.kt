/*
 * Shows one skill's settings as a list and lets the user open an editor, a picker dialog or an
 * image preview from its rows. onCreate wires the guide link, the adapter's click handlers and an
 * observer on the view model's mSkillSetting, then shows the loading overlay and calls getData,
 * which asks the view model to load the skill named by the "id" extra. Each value the observer
 * receives rebuilds mDatas from scratch, with one type 0 row per attribute followed by three fixed
 * rows. A successful return from the editor reloads the data, and onRequestFinish hides the
 * overlay.
 */
package com.gartemex.siyu.ui.mine

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import cc.shinichi.library.ImagePreview
import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.activity.WebViewActivity
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.visible
import com.gartemex.siyu.R
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.ui.main.EditSkillGradeActivity
import com.gartemex.siyu.ui.mine.adapter.GodSkillDetailAdapter
import com.gartemex.siyu.ui.mine.bean.GodSkillSetBean
import com.gartemex.siyu.ui.mine.bean.SkillItemBean
import com.gartemex.siyu.ui.mine.dialog.SelectSkillAttrDialog
import com.gartemex.siyu.ui.mine.view_model.GodSkillSettingVM
import com.gartemex.siyu.util.fillIntentArguments
import kotlinx.android.synthetic.main.activity_god_skill_detail.*

class GodSkillDetailActivity : TitleActivity() {

    // Read lazily from the "id" extra on first use; the property is declared non-null, so the
    // extra must be present by the time getData runs.
    private val sid: String by lazy { intent.getStringExtra("id") }
    private val mDatas = ArrayList<SkillItemBean>()
    private val adapter by lazy { GodSkillDetailAdapter(mDatas) }

    private val mViewModel by lazy { ViewModelProvider(this).get(GodSkillSettingVM::class.java) }

    // Latest value delivered by the view model; the editor needs it, so it stays null until the
    // first load arrives.
    private var mSkillSet: GodSkillSetBean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_god_skill_detail)
        setTitle("")
        tv_right.text = "接单攻略"
        tv_right.setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
        tv_right.setOnClickListener {
            val intent = Intent(this, WebViewActivity::class.java)
            // The guide page URL is Api.HTML_URL with "13" appended.
            fillIntentArguments(intent, arrayOf("url" to Api.HTML_URL + "13", "title" to "接单攻略"))
            startActivity(intent)
        }

        mRecyclerView.setHasFixedSize(true)
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mRecyclerView.adapter = adapter
        adapter.setOnItemChildClickListener { _, view, position ->
            val item = mDatas[position]
            when (view.id) {
                R.id.tvEdit -> {
                    // Only the row appended with "-1" as its third argument opens the editor, and
                    // only once mSkillSet is loaded; request code 1 is what onActivityResult
                    // checks for.
                    if (item.valueId == "-1" && mSkillSet != null) {
                        val intent = Intent(this, EditSkillGradeActivity::class.java)
                        fillIntentArguments(intent, arrayOf("data" to mSkillSet))
                        startActivityForResult(intent, 1)
                    }
                }
                R.id.imageView -> {
                    // Previews the single image held in the row's value, with an empty string when
                    // it is null; index 0 is that only image.
                    ImagePreview.getInstance()
                        .setContext(this)
                        .setIndex(0)
                        .setImageList(arrayListOf(item.value ?: ""))
                        .setEnableClickClose(false)//禁用点击关闭
                        .setEnableDragClose(true)//开启拖拽关闭
                        .setShowDownButton(false)//关闭下载按钮显示
                        .start()
                }
            }
        }

        adapter.setOnItemClickListener { _, _, position ->
            val item = mDatas[position]
            // Only attribute rows, built with type 0 in the observer, open the picker dialog,
            // which receives the whole row.
            if (item.type == 0) {
                val attr = SelectSkillAttrDialog()
                attr.arguments = bundleOf("data" to item)
                attr.show(supportFragmentManager, "attr")
            }
        }
        mViewModel.mSkillSetting.observe(this, Observer {
            // Cleared before rebuilding so repeated loads do not duplicate rows; a null value
            // leaves the list empty.
            mDatas.clear()
            mSkillSet = it

            if (it != null) {
                setTitle(it.skillName)

                it.attributeVos?.forEach { attr ->
                    mDatas.add(
                        SkillItemBean(
                            attr.attributeName,
                            0,
                            attr.attributeId ?: ""
                        ).apply { valueVos = attr.valueVos })
                }
                // Fixed rows follow the attributes in this order: the "-1" row that tvEdit checks,
                // the "段位" row holding gradeValue, then the type 2 row whose value is gradeImgUrl.
                // With two attributes the list holds five rows, indices 0 and 1 being attributes.
                mDatas.add(SkillItemBean("", 1, "-1"))
                mDatas.add(SkillItemBean("段位", 3, it.gradeValue))
                mDatas.add(SkillItemBean("", 2, value = it.gradeImgUrl))
            }

            // A full refresh is used because row count and positions can change between loads.
            adapter.notifyDataSetChanged()
        })

        // The overlay stays visible until onRequestFinish hides it.
        flLoading.visible()

        getData()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reloads only when the request code 1 editor returns RESULT_OK; a cancelled edit keeps
        // the current list.
        if (Activity.RESULT_OK == resultCode && requestCode == 1) {
            getData()
        }
    }

    private fun getData() {
        mViewModel.load(this, sid)
    }

    // Hook from TitleActivity; hides the overlay shown in onCreate.
    override fun onRequestFinish() {
        super.onRequestFinish()
        flLoading.gone()
    }
}
