/*
 * Lets the user pick a school from an indexed list that is refreshed by searching, then saves the
 * chosen school to their profile on the server. Search text reaches SchoolListViewModel.getList in
 * two ways: straight away from the keyboard's search action, and after a 500 ms pause in typing.
 * The view model's mSchools LiveData is observed and copied into the list the adapter holds.
 * Tapping an item sends the user id and school name through Api.updateUserInfo. On success the
 * name goes back to the caller with RESULT_OK and the activity closes.
 */
package com.gartemex.siyu.ui.mine

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.utils.bind
import cn.kt.baselib.utils.defaultScheduler
import com.gartemex.siyu.R
import com.gartemex.siyu.db.entity.School
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.ui.main.adapter.SelectSchoolAdapter
import com.gartemex.siyu.ui.mine.view_model.SchoolListViewModel
import com.gartemex.siyu.util.loginUser
import com.github.promeg.pinyinhelper.Pinyin
import com.github.promeg.tinypinyin.lexicons.android.cncity.CnCityDict
import com.google.gson.JsonObject
import com.jakewharton.rxbinding3.widget.afterTextChangeEvents
import com.jakewharton.rxbinding3.widget.TextViewAfterTextChangeEvent
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_edit_school.*
import me.yokeyword.indexablerv.IndexableAdapter
import java.util.concurrent.TimeUnit

class EditSchoolActivity : TitleActivity() {

    /**
     * The adapter holds this same list object, so the observer clears and refills it in place
     * instead of assigning a new list.
     */
    private val mSchools = arrayListOf<School>()

    private val adapter by lazy {
        SelectSchoolAdapter(this)
    }

    private val mViewModel: SchoolListViewModel by lazy {
        ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory.getInstance(this.application)
        ).get(SchoolListViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_school)
        setTitle("学校")
        indexableLayout.setLayoutManager(LinearLayoutManager(this))
        indexableLayout.setOverlayStyle_MaterialDesign(ContextCompat.getColor(this, R.color.colorAccent))
        indexableLayout.setStickyEnable(false) //关闭Sticky分组的效果
        // 设置拼音转换库
        Pinyin.init(Pinyin.newConfig().with(CnCityDict.getInstance(this)))
        // The adapter gets the list object itself, which is why later refills show up after
        // notifyDataSetChanged.
        adapter.setDatas(mSchools)
        //set adapter
        indexableLayout.setAdapter(adapter)

        // Returning true consumes the search action. Any other action returns false so default
        // handling still runs.
        etSearch.setOnEditorActionListener { v, actionId, event ->
            if(actionId == EditorInfo.IME_ACTION_SEARCH) {
                val text = etSearch.text.toString().trim()
                mViewModel.getList(text)
                return@setOnEditorActionListener true
            }
            false
        }
        // skipInitialValue stops a query for the field's starting text when the subscription
        // begins. debounce turns a burst of keystrokes into one query, sent 500 ms after the last
        // edit.
        bind(
            etSearch.afterTextChangeEvents().skipInitialValue().debounce(500, TimeUnit.MILLISECONDS).defaultScheduler().subscribe(object: Consumer<TextViewAfterTextChangeEvent> {
                override fun accept(t: TextViewAfterTextChangeEvent) {
                    val text = t.editable.toString().trim()
                    mViewModel.getList(text)
                }
            }),
            this
        )
        adapter.setOnItemContentClickListener(object : IndexableAdapter.OnItemContentClickListener<School> {
            override fun onItemClick(v: View?, originalPosition: Int, currentPosition: Int, entity: School) {
                // A school with a null name is sent as an empty string.
                updateSchool(entity.name ?: "")
            }
        })
        // A null emission leaves the list empty, because it was already cleared.
        mViewModel.mSchools.observe(this, Observer {
            mSchools.clear()
            it?.let { mSchools.addAll(it) }
            adapter.notifyDataSetChanged()
        })
    }

    private fun updateSchool(name: String) {
        // The progress dialog is not cancelable, and it stays up while the request runs.
        showDialog(cancelable = false)
        val map = mapOf("userId" to loginUser(this), "school" to name)
        val flowable = Api.updateUserInfo(map)
        flowable.defaultScheduler().subscribe(object : RespSubscriber<JsonObject>(this, null) {

            override fun showToast(): Boolean {
                return true
            }

            // The response body is only cast, not read. The caller receives the tapped name under
            // the "name" extra.
            override fun onSuccess(obj: JsonObject?, msg: String) {
                obj as JsonObject
                val intent = Intent()
                intent.putExtra("name", name)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }

            override fun onError(code: Int, msg: String?) {
                super.onError(code, msg)
            }
        })
    }
}
