/*
 * Shows the store user center: a profile header, counts for collections, addresses and points, and
 * a tabbed pager of order lists. onCreate sets up the click links, tab styling, the title tint
 * that follows the app bar scroll and the pager, then requests the counts once. onResume reloads
 * the avatar and nickname from the stored login user each time the screen comes back. The titles
 * and types arrays drive the pager together, one entry per page.
 */
package com.gartemex.siyu.ui.store.activity

import android.graphics.Typeface
import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter

import cn.kt.baselib.activity.BaseActivity
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.optString

import com.gartemex.siyu.R
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.ui.mine.MyIntegralActivity
import com.gartemex.siyu.ui.store.fragment.StoreOrderListFragment
import com.gartemex.siyu.util.getLoginUserInfo
import com.gartemex.siyu.util.gradientByAppbar
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.tintDrawable
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject

import kotlinx.android.synthetic.main.activity_store_user_center.*

/*
 *  商城-用户中心
 * */
class StoreUserCenterActivity : BaseActivity() {
    // Paired by index with types: titles.size sets the page count and the offscreen limit, while
    // getItem reads types at the same position, so both arrays must keep the same length.
    val titles = arrayOf("待收货", "待评价", "全部订单")
    val types = arrayOf("GOODS_TO_BE_RECEIVED", "EVALUATE", "")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_store_user_center)
        immersionBar.titleBar(rlTitle)
            .transparentStatusBar()
            .statusBarDarkFont(true)
            .init()

        tv_back.setOnClickListener { finish() }

        llCollections.setOnClickListener {
            startActivityForResult(Intent(this@StoreUserCenterActivity, StoreCollectionsActivity::class.java), 0)
        }

        llIntegral.setOnClickListener {
            startActivity(Intent(this@StoreUserCenterActivity, MyIntegralActivity::class.java))
        }

        llAddress.setOnClickListener {
            startActivityForResult(Intent(this@StoreUserCenterActivity, AddressManageActivity::class.java), 2)
        }

        mTabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {}

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                // Removing the custom view brings back the tab's default look; onTabSelected puts
                // a bold TextView in its place, so only the current tab shows bold text.
                tab?.customView = null
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Inflated with no parent, so the XML root's layout params are not applied; a new
                // view is made on each selection.
                var tv = layoutInflater.inflate(R.layout.view_tab_dot_text, null) as TextView
                tv.setText(tab?.text)
                tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
                tab?.customView = tv
            }

        })

        // The callback gets a colour derived from the app bar's scroll offset and applies it to
        // the title and to the back button's left compound drawable (index 0).
        appBarLayout.gradientByAppbar(lifecycle) { offset, color ->
            tvTitle.setTextColor(color)
            tintDrawable(tv_back.compoundDrawables.get(0), color)
        }

        mViewPager.adapter = pagerAdapter
        // With 3 pages and a limit of 3, every order list stays attached, while
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT resumes only the visible one.
        mViewPager.offscreenPageLimit = titles.size
        mTabLayout.setupWithViewPager(mViewPager)

        // The counts load only here, once per creation, unlike the profile header, which reloads
        // in onResume.
        getData()
    }

    override fun onResume() {
        super.onResume()
        // If no login user is stored, the header keeps whatever it showed before.
        var userInfo = getLoginUserInfo()
        if (userInfo != null) {
            avatar.setImageURI(userInfo.avatar)
            tvNick.setText(userInfo.nickName)
        }
    }

    private fun getData() {
        // The request is keyed by the logged-in user's id.
        Api.get().get("user/goodsOrder/info", mapOf<String, String>("userId" to loginUser()))
                .defaultScheduler()
                .subscribe(object : RespSubscriber<JsonObject>(this@StoreUserCenterActivity) {
                    override fun showToast(): Boolean {
                        return true
                    }

                    override fun onError(code: Int, msg: String?) {
                        super.onError(code, msg)
                    }

                    override fun onSuccess(data: JsonObject?, msg: String) {
                        // When data is null the three count views keep their layout text; each
                        // field is read as a string and set as-is.
                        data?.let {
                            var addressNum = it.optString("addressNum")
                            var collectionNum = it.optString("collectionNum")
                            var integralNum = it.optString("integralNum")
                            tvCollectCount.setText(collectionNum)
                            tvAddressCount.setText(addressNum)
                            tvIntegral.setText(integralNum)
                        }
                    }

                })
    }

    override fun onDestroy() {
        super.onDestroy()

    }

    // Lazy, so it is built on first access when it is assigned to the pager in onCreate, once the
    // activity's fragment manager is in place.
    private val pagerAdapter by lazy {
        object : FragmentStatePagerAdapter(supportFragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getItem(position: Int): Fragment {
                // Makes a new list fragment for that page's type.
                return StoreOrderListFragment.instance(types.get(position))
            }

            override fun getPageTitle(position: Int): CharSequence {
                return titles.get(position)
            }

            override fun getCount(): Int {
                return titles.size
            }

        }
    }
}
