/*
 * Shows the avatar-frame part of the VIP center as two tabbed pages, one for the title-rank frame
 * list and one for the VIP frame list. When the fragment is first visible it adds the tabs, styles
 * the selected tab, and listens for the local broadcast that switches between all frames and owned
 * frames. Each load rebuilds both pages from the response and preselects the first title-rank
 * frame by broadcast. It then binds the pager and moves the tabs back to the first page.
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
import com.gartemex.siyu.ui.mine.bean.AvatarDataBean
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.obBroadcast
import com.gartemex.siyu.util.sendLocalBroadcast
import com.google.android.material.tabs.TabLayout
import kotlinx.android.synthetic.main.fragment_vip_avatar.*

//vip中心-头像框出现
class VipAvatarFragment : BaseFragment() {

    // Page titles in tab order. Their count is the adapter's page count, so it must match the two
    // pages that are added to fragmentList.
    var avatarTitle = mutableListOf("爵位头像框","VIP头像框")

    var fragmentList = arrayListOf<Fragment>()

    private val pagerAdapter by lazy {
        // Created once and reused by every query. Only the current page is resumed; the other
        // pages are held at STARTED.
        object : FragmentStatePagerAdapter(childFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

            override fun getCount(): Int {
                return avatarTitle.size
            }

            override fun getItem(position: Int): Fragment {
                return fragmentList[position]
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return avatarTitle[position]
            }
        }
    }

    override fun contentViewId(): Int {
        return R.layout.fragment_vip_avatar
    }

    override fun onFirstVisibleToUser() {
        avatarTitle.forEach {
            // These tabs show until the first response arrives, and setupWithViewPager then
            // rebuilds the tabs from the adapter's page titles.
            mTabLayout.addTab(mTabLayout.newTab().setText(it))
        }

        mTabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                // Removing the custom view puts the tab back to its default look, so only the
                // selected tab carries the highlighted style.
                tab?.customView = null

            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Each selection inflates a new view that copies the tab's text and shows it in
                // purple, bold, at 16sp.
                tab?.customView = layoutInflater.inflate(R.layout.view_tab_text3, null).apply {
                    val tv = findViewById<TextView>(R.id.tabTextId)
                    tv.text = tab?.text
                    tv.setTextColor(Color.parseColor("#C600FF"))
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                    tv.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                }
            }
        })

        obBroadcast("com.gartemex.siyu.action.DRESS_CHECK_ALL_OR_HAVE") { _, intent ->
            if(intent?.action == "com.gartemex.siyu.action.DRESS_CHECK_ALL_OR_HAVE" && intent?.getStringExtra("type") == "avatar"){
                // A missing extra counts as select-all. Select-all maps to ownType "0" and
                // owned-only maps to "1".
                val isSelectAll = intent?.getBooleanExtra("isSelectAll",true) ?: true
                queryAvatar(if (isSelectAll) "0" else "1")
            }
        }


        queryAvatar()
    }

    private fun queryAvatar(ownType: String = "0"){
        Api.get().get(
            "/user/decorateAvatar/home/avatar",
            mapOf("userId" to loginUser(),
                "ownType" to ownType
            )
        )
            .defaultScheduler()
            .subscribe(object :RespSubscriber<AvatarDataBean>(this, null){
                override fun onSuccess(response: AvatarDataBean?, msg: String?) {
                    response?.let { avatarDataBean ->

                        fragmentList.clear()
                        fragmentList.add(AvatarArrayFragment.instance(avatarDataBean.titleAvatarList))
                        fragmentList.add(AvatarArrayFragment.instance(avatarDataBean.vipAvatarList))

                        // Marking the first title-rank frame as selected and broadcasting it lets
                        // listeners show a preselected frame. With no title-rank frames, a null
                        // payload is sent instead.
                        if (!avatarDataBean.titleAvatarList.isNullOrEmpty()) {
                            avatarDataBean.titleAvatarList[0].isSelect = true
                            sendLocalBroadcast("com.gartemex.siyu.action.DRESS_AVATAR_SELECT_FIRST", bundleOf("data" to avatarDataBean.titleAvatarList[0]))
                        }else{
                            sendLocalBroadcast("com.gartemex.siyu.action.DRESS_AVATAR_SELECT_FIRST", bundleOf("data" to null))
                        }
                        // The adapter is attached only once fragmentList holds both pages. An
                        // offscreen limit of 2 keeps both pages alive.
                        mViewPager.adapter = pagerAdapter
                        mViewPager.offscreenPageLimit = 2
                        mTabLayout.setupWithViewPager(mViewPager)
                        // Returns the tabs to the first page after every reload.
                        mTabLayout.selectTab(mTabLayout.getTabAt(0))
                    }
                }

                override fun showToast(): Boolean {
                    return true
                }

            })
    }
}
