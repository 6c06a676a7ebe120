/*
 * Shows skill types as a horizontal selectable strip above a vertical list that holds one section
 * per type, and keeps the two in step. mSkillTypeArray is shared by both: it feeds the strip, sets
 * which sections the list builds and in what order, and carries the selected flag. Tapping a tab
 * selects it and scrolls the list to the matching section. Scrolling the list selects the tab of
 * the first visible section, with showPosition tracking the current one.
 */
package com.gartemex.siyu.ui.main

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import cn.kt.baselib.activity.TitleActivity
import com.gartemex.siyu.R
import com.gartemex.siyu.net.SkillType
import com.gartemex.siyu.ui.main.adapter.SkillMenuAdapter
import com.gartemex.siyu.ui.main.adapter.SkillTypeAdapter
import com.gartemex.siyu.ui.main.bean.SkillMenuBean
import com.gartemex.siyu.ui.main.bean.SkillTypeBean
import com.gartemex.siyu.ui.main.viewmodel.HomeMoreVM
import com.gartemex.siyu.ui.mine.bean.SkillBean
import kotlinx.android.synthetic.main.activity_home_more_new.*

class HomeMoreNewActivity : TitleActivity() {

    // Index of the selected type. It is valid as both a strip index and a section index because
    // sections are built one per type, in the same order.
    private var showPosition = 0

    var skillMenuManager: LinearLayoutManager? = null

    private val titles: Array<SkillType> = arrayOf(
        SkillType.MOBILE_GAMES,
        SkillType.COMPUTER_GAMES, SkillType.SONG, SkillType.ENTERTAINMENT
    )

    private val mViewModel: HomeMoreVM by lazy {
        ViewModelProvider(this).get(HomeMoreVM::class.java)
    }

    private var mSkillTypeArray = ArrayList<SkillTypeBean>()

    private val skillTypeAdapter: SkillTypeAdapter by lazy { SkillTypeAdapter(mSkillTypeArray) }

    private var mSkillMenuArray = ArrayList<SkillMenuBean>()

    private val skillMenuAdapter: SkillMenuAdapter by lazy { SkillMenuAdapter(mSkillMenuArray) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home_more_new)
        setTitle("更多")

        recyclerSkillType.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        recyclerSkillType.adapter = skillTypeAdapter
        (recyclerSkillType.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

        // A tap on the tab that is already selected is ignored. Any other tap selects that tab and
        // scrolls its section to the top with offset 0.
        skillTypeAdapter.setOnItemClickListener { _, _, position ->
            if (!mSkillTypeArray[position].isSelect) {
                changePosition(position)
                skillMenuManager?.scrollToPositionWithOffset(position, 0)
            }
        }

        skillMenuManager = LinearLayoutManager(this)
        recyclerSkill.layoutManager = skillMenuManager
        recyclerSkill.adapter = skillMenuAdapter

        // Types are added before the observer below is registered because its grouping loops over
        // this list. The first type starts selected, which matches the initial showPosition of 0.
        mSkillTypeArray.add(SkillTypeBean(SkillType.MOBILE_GAMES.value, true))
        mSkillTypeArray.add(SkillTypeBean(SkillType.COMPUTER_GAMES.value, false))
        mSkillTypeArray.add(SkillTypeBean(SkillType.SONG.value, false))
        mSkillTypeArray.add(SkillTypeBean(SkillType.ENTERTAINMENT.value, false))
        skillTypeAdapter.notifyDataSetChanged()

        // Group all skills into one menu section per skill type
        mViewModel.mAllSkill.observe(this, Observer { allSkills: List<SkillBean>? ->
            mSkillMenuArray.clear()
            for (bean in mSkillTypeArray) {
                val skillMenuBean = SkillMenuBean()
                skillMenuBean.title = bean.title
                val list = ArrayList<SkillBean>()
                // A skill goes into a section when its type's value equals the section title. A
                // null skill list still yields every section, each with an empty list.
                allSkills?.let { dataList ->
                    list.addAll(dataList.filter { skillBean ->
                        skillBean.type?.value == bean.title
                    })
                }
                skillMenuBean.skillList = list
                mSkillMenuArray.add(skillMenuBean)
            }
            skillMenuAdapter.notifyDataSetChanged()
        })
        mViewModel.loadData(this)

        // Keep the selected type in sync with the first visible menu section
        recyclerSkill.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Without a layout manager, section 0 is assumed. The check below skips redrawing
                // the strip on scroll events that leave the same section first.
                val position = skillMenuManager?.findFirstVisibleItemPosition() ?: 0
                if (showPosition != position) {
                    changePosition(position)
                }
            }
        })
    }

    // Sets the isSelect flag only at position and clears all the others, then redraws the strip. A
    // position beyond the last type leaves no tab selected.
    private fun changePosition(position: Int) {
        showPosition = position
        mSkillTypeArray.forEachIndexed { index, skillTypeBean ->
            skillTypeBean.isSelect = index == position
        }
        skillTypeAdapter.notifyDataSetChanged()
    }

}
