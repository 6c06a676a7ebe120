/*
 * Builds a screen with a dark title bar, an image banner loaded from the network and a fragment
 * placed in a frame layout. onCreate styles the title, sizes the banner, attaches its adapter and
 * click listener, starts getBanner and then puts BlackBoxFragmentOut into the container. getBanner
 * fills two lists from the same response, mBannerBeans and mBanners, in the same order. A banner
 * click position therefore picks the matching bean.
 */
package com.gartemex.siyu.ui.mine

import android.graphics.Color
import android.os.Bundle
import androidx.core.view.ViewCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.screenWidth
import com.gartemex.siyu.R
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.BannerType
import com.gartemex.siyu.net.BannerUrlType
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.ui.im.session.view_model.UserInfoViewMode
import com.gartemex.siyu.ui.main.adapter.MyBannerAdapter
import com.gartemex.siyu.ui.main.bean.BannerBean
import com.gartemex.siyu.ui.main.fragment.BlackBoxFragmentOut
import com.gartemex.siyu.util.getBannerDetail
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerAdapter
import com.youth.banner.indicator.CircleIndicator
import com.youth.banner.listener.OnBannerListener
import kotlinx.android.synthetic.main.activity_black_box.*

class BlackBoxActivity : TitleActivity() {
    protected val mViewModel: UserInfoViewMode by lazy {
        ViewModelProvider(this).get(UserInfoViewMode::class.java)
    }

    // Image URLs for the adapter, one per entry in mBannerBeans at the same index. A null
    // bannerImg is stored as an empty string, so the indexes stay aligned.
    internal val mBanners = ArrayList<String>()

    val bannerAdapter: MyBannerAdapter by lazy {
        MyBannerAdapter(mBanners, 690, 230)
    }

    private val mDynamicPraiseListFragment: BlackBoxFragmentOut by lazy {
        BlackBoxFragmentOut()
    }

    internal val mBannerBeans = ArrayList<BannerBean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_black_box)
        titleLayout.setBackgroundResource(R.color.color_2B2F3D)
        tv_title.setTextColor(Color.WHITE)
        tv_left.setTextColor(Color.WHITE)
        tv_right.setTextColor(Color.WHITE)

        tv_title.text = "小黑屋"
        tv_left.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_back_wright,0,0,0)

        // Elevation is 5 dp converted to pixels, then truncated to a whole pixel count before
        // being passed as a float.
        ViewCompat.setElevation(mBanner, (5 * resources.displayMetrics.density).toInt().toFloat())
        mBanner.setIndicator(CircleIndicator(this))
        // The height follows the screen width. For example, a 1080 px wide screen gives 1080 /
        // 2.615… ≈ 412.9, which truncates to 412 px.
        mBanner.layoutParams.height = (screenWidth(this) / 2.6153846153846154f).toInt()
        mBanner.requestLayout()
        (mBanner as Banner<String, MyBannerAdapter>).setAdapter(bannerAdapter)
        (mBanner as Banner<Any, BannerAdapter<Any, *>>).setOnBannerListener(object : OnBannerListener<Any> {
            override fun OnBannerClick(data: Any?, position: Int) {
                // The click position indexes mBannerBeans directly, so that list must hold the
                // same entries in the same order as the adapter data.
                val banner = mBannerBeans[position]
                // UNPUBLISHED banners do nothing on click. Any other type shows a dialog and
                // requests the detail by showId.
                if (banner.urlType != BannerUrlType.UNPUBLISHED) {
                    showDialog()
                    getBannerDetail(this@BlackBoxActivity, banner.showId)
                }
            }
        })
        getBanner()

        // The fragment is allowed to reach RESUMED. commitAllowingStateLoss lets the transaction
        // go ahead even after state has been saved.
        supportFragmentManager.beginTransaction()
            .replace(R.id.framelayout, mDynamicPraiseListFragment, "content")
            .setMaxLifecycle(mDynamicPraiseListFragment, Lifecycle.State.RESUMED)
            .commitAllowingStateLoss()

    }

    // Requests the BannerType.FM banners through defaultScheduler and reports the result to the
    // subscriber below.
    private fun getBanner() {
        defaultScheduler(Api.getBanner(BannerType.FM))
            .subscribe(object : RespSubscriber<ArrayList<BannerBean>>(this, null) {
                public override fun onSuccess(t: ArrayList<BannerBean>?, msg: String) {
                    // Both lists are cleared first, so a repeated load replaces the entries
                    // instead of appending to them. A null response leaves the banner empty.
                    mBannerBeans.clear()
                    mBanners.clear()
                    if (t != null) {
                        mBannerBeans.addAll(t)
                        mBanners.addAll(t.map { it.bannerImg ?: "" })
                    }
                    bannerAdapter.setDatas(mBanners)
                    bannerAdapter.notifyDataSetChanged()
                    mBanner.currentItem = 1
                }

                override fun showToast(): Boolean {
                    return false
                }

                public override fun onError(code: Int, message: String?) {
                    super.onError(code, message)
                }
            })
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Deliberately does not call super, so no state is saved.
    }
}
