/*
 * Lists the logged-in user's skills so one can be picked, and returns the chosen
 * GodSkillSettingBean to the caller under "data" with RESULT_OK. UserSkillsVM.mSkills drives the
 * list: each emission rebuilds mDatas with a "-1" entry first. onCreate, request and onRefresh all
 * reload through the view model instead of returning a Flowable.
 */
package com.gartemex.siyu.ui.main

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.ui.base.BaseAdapter
import com.gartemex.siyu.ui.base.RecyclerActivity
import com.gartemex.siyu.ui.main.viewmodel.UserSkillsVM
import com.gartemex.siyu.ui.mine.bean.GodSkillSettingBean
import com.gartemex.siyu.util.loginUser
import io.reactivex.Flowable
import okhttp3.ResponseBody

class DynamicAddSkillActivity : RecyclerActivity<GodSkillSettingBean>() {

    private val mVM: UserSkillsVM by lazy {
        ViewModelProvider(this).get(UserSkillsVM::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle("添加技能")
        // Position indexes mDatas directly, so position 0 always returns the "-1" entry.
        adapter.setOnItemClickListener { _, _, position ->
            val bean = mDatas[position]
            val intent = Intent()
            intent.putExtra("data", bean)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
        mVM.mSkills.observe(this, Observer {
            mDatas.clear()
            // first entry lets the user pick no skill
            mDatas.add(GodSkillSettingBean("-1").apply {
                skillName = "不添加"
            })
            // A null emission leaves only the placeholder entry in the list.
            if (it != null)
                mDatas.addAll(it)
            adapter.notifyDataSetChanged()
        })

        mVM.load(this, loginUser(this))
    }

    /**
     * Returns null because the result arrives through the mSkills observer, not through the base
     * class's request stream.
     */
    override fun request(): Flowable<ResponseBody>? {
        mVM.load(this, loginUser(this))
        return null
    }

    override fun onRefresh() {
        // Page goes back to 1 for the base class, but the load call itself takes no page.
        page = 1
        request()
    }

    override fun enableLoadMore(): Boolean {
        return false
    }

    /**
     * The adapter holds the same mDatas list, so the observer's changes appear once it calls
     * notifyDataSetChanged.
     */
    override val adapter: BaseAdapter<GodSkillSettingBean> by lazy {
        object :
            BaseAdapter<GodSkillSettingBean>(R.layout.item_list_choose_god_skill, mDatas) {
            override fun convert(holder: BaseViewHolder, item: GodSkillSettingBean) {
                holder.setText(cn.kt.baselib.R.id.tvContent, item.skillName)
            }
        }
    }

}
