/*
 * Shows chat-bubble effects in two pager pages, one built from the title effect list and one from
 * the VIP effect list, loaded from the server for the logged-in user. On first visibility it
 * creates the tabs, gives the selected tab a bold purple custom view, listens for a local
 * broadcast that switches between all and owned effects, and loads the full list. Each successful
 * load rebuilds both pages, marks the first title effect as selected and broadcasts it (or null),
 * then attaches the adapter and selects the first tab.
 */
package com.gartemex.siyu.ui.mine.fragment

import android.graphics.Color
import android.graphics.Typeface
import android.util.TypedValue
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import cn.kt.baselib.fragment.BaseFragment
import cn.kt.baselib.utils.defaultScheduler
import com.gartemex.siyu.R
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.ui.mine.bean.AnimationDataBean
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.obBroadcast
import com.gartemex.siyu.util.sendLocalBroadcast
import com.google.android.material.tabs.TabLayout
import kotlinx.android.synthetic.main.fragment_in_animation.*

class BubbleFragment : BaseFragment() {

    // Its size is the page count, so fragmentList must hold the same number of pages before the
    // adapter is attached.
    var avatarTitle = mutableListOf(
        "爵位聊天框",
        "VIP聊天框",
    )
    // Filled only in onSuccess, and getItem indexes it directly.
    var fragmentList = arrayListOf<Fragment>()

    private val pagerAdapter by lazy {
        object : FragmentStatePagerAdapter(childFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getItem(position: Int) = fragmentList[position]

            override fun getCount() = avatarTitle.size

            override fun getPageTitle(position: Int) = avatarTitle[position]
        }
    }

    override fun contentViewId() = R.layout.fragment_in_animation

    override fun onFirstVisibleToUser() {
        // setupWithViewPager later rebuilds the tabs from the adapter's page titles, replacing
        // these.
        avatarTitle.forEach {
            mTabLayout.addTab(mTabLayout.newTab().setText(it))
        }
        mTabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // A fresh view is inflated on every selection, and onTabUnselected clears it so
                // the tab falls back to its default look.
                val view = layoutInflater.inflate(R.layout.view_tab_text3, null)
                val textView = view.findViewById<TextView>(R.id.mTvTitle)
                textView.text = tab?.text
                textView.setTextColor(Color.parseColor("#C600FF"))
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16F)
                textView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                tab?.customView = view
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                tab?.customView = null
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }
        })

        obBroadcast("com.gartemex.siyu.action.DRESS_CHECK_ALL_OR_HAVE") { _, intent ->
            when (intent?.action) {
                "com.gartemex.siyu.action.DRESS_CHECK_ALL_OR_HAVE" -> {
                    if (intent.getStringExtra("type") == "bubble") {
                        // Defaults to true, so a broadcast without the extra reloads the full list
                        // with ownType "0".
                        val isSelectAll = intent.getBooleanExtra("isSelectAll", true)
                        // "0" lists all effects, "1" only the owned ones
                        queryAnimation(if (isSelectAll) "0" else "1")
                    }
                }
            }
        }

        queryAnimation()
    }

    private fun queryAnimation(ownType: String = "0") {
        Api.get().get(
            "/user/decorateEffect/home/effect",
            mapOf(
                "userId" to loginUser(),
                "ownType" to ownType
            )
        ).defaultScheduler()
            .subscribe(object : RespSubscriber<AnimationDataBean?>(this@BubbleFragment, null) {
                override fun onSuccess(data: AnimationDataBean?, msg: String?) {
                    // A null payload leaves the current pages and adapter untouched.
                    data?.let {
                        fragmentList.clear()
                        fragmentList.add(BubbleArrayFragment.instance(it.titleEffectList))
                        fragmentList.add(BubbleArrayFragment.instance(it.vipEffectList))
                        // With three title effects, the first is flagged and sent to listeners;
                        // with none, the broadcast carries null so listeners can clear their
                        // selection.
                        if (!it.titleEffectList.isNullOrEmpty()) {
                            it.titleEffectList[0].isSelect = true

                            sendLocalBroadcast(
                                "com.gartemex.siyu.action.DRESS_BUBBLE_SELECT_FIRST",
                                bundleOf("data" to it.titleEffectList[0])
                            )
                        }else{
                            sendLocalBroadcast(
                                "com.gartemex.siyu.action.DRESS_BUBBLE_SELECT_FIRST",
                                bundleOf("data" to null)
                            )
                        }
                        // The same lazy adapter is reassigned on every reload, and
                        // setupWithViewPager re-reads its titles.
                        mViewPager.adapter = pagerAdapter
                        // A limit of 2 keeps the neighbouring page of the two alive instead of
                        // recreating it.
                        mViewPager.offscreenPageLimit = 2
                        mTabLayout.setupWithViewPager(mViewPager)
                        // Returns the pager to the first page after each reload, including after
                        // switching between all and owned effects.
                        mTabLayout.selectTab(mTabLayout.getTabAt(0))
                    }
                }

                override fun showToast() = true
            })
    }
}
