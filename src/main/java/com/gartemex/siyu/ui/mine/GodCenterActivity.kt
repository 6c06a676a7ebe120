/*
 * Shows the provider's own center screen for the logged-in user. getData loads a summary from the
 * server and fills the balance, total income, recommend toggle, open skill count and a two-column
 * banner grid. onCreate wires the click handlers and then makes the first load. getData runs again
 * when the service settings screen (request 2) or the skill list screen (request 3) returns. The
 * recommend toggle disables itself while a request is running, and onRequestFinish turns it back
 * on.
 */
package com.gartemex.siyu.ui.mine

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import cn.kt.baselib.activity.BaseActivity
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.format
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.BannerUrlType
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.net.StateBoolean
import com.gartemex.siyu.ui.base.BaseAdapter
import com.gartemex.siyu.ui.main.bean.BannerBean
import com.gartemex.siyu.ui.mine.bean.GodCenterBean
import com.gartemex.siyu.ui.mine.view_model.GodAcceptSettingVM
import com.gartemex.siyu.util.fillIntentArguments
import com.gartemex.siyu.util.getBannerDetail
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.setImageUri
import kotlinx.android.synthetic.main.activity_god_center.*

class GodCenterActivity : BaseActivity() {
    private val settingVM by lazy { ViewModelProvider(this).get(GodAcceptSettingVM::class.java) }

    // The adapter and the click listener both hold this same list. getData clears and refills it
    // in place and then calls notifyDataSetChanged, so positions in the listener match what the
    // grid shows.
    private val mBanners = arrayListOf<BannerBean>()
    private val mAdapter by lazy {
        object : BaseAdapter<BannerBean>(R.layout.item_grid_ad_image, mBanners) {
            override fun convert(holder: BaseViewHolder, item: BannerBean) {
                holder.setImageUri(R.id.imageView, item.bannerImg)
            }
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_god_center)
        immersionBar.transparentStatusBar().titleBar(rlTitle).init()
        rvAD.setHasFixedSize(true)
        // Two columns, so the banners fill the grid in pairs.
        rvAD.layoutManager = GridLayoutManager(this, 2)
        rvAD.isNestedScrollingEnabled = false
        rvAD.adapter = mAdapter

        mAdapter.setOnItemClickListener { _, _, position ->
            val bean = mBanners[position]
            // Banners marked UNPUBLISHED ignore taps. Any other banner calls showDialog and asks
            // getBannerDetail for its showId.
            if (bean.urlType != BannerUrlType.UNPUBLISHED) {
                showDialog()
                this@GodCenterActivity.getBannerDetail(bean.showId)
            }
        }

        tvBack.setOnClickListener { onBackPressed() }
        tvSetting.setOnClickListener {
            val intent = Intent(this, GodServiceSettingActivity::class.java)
            fillIntentArguments(intent, arrayOf())
            // onActivityResult matches request code 2 and reloads the data.
            startActivityForResult(intent, 2)
        }

        // 推荐
        tvRecommend.setOnClickListener {
            // Sends the opposite of the current selection: a selected toggle sends NO and an
            // unselected one sends YES. The view only changes inside the callback passed to
            // updateSetting, not here.
            val flag = if (it.isSelected) StateBoolean.NO else StateBoolean.YES
            showDialog()
            // Blocks repeat taps while the update is pending. onRequestFinish turns the toggle
            // back on.
            it.isEnabled = false
            settingVM.updateSetting(this, topState = flag.name) {
                tvRecommend.isSelected = flag == StateBoolean.YES
            }
        }

        tvMySkill.setOnClickListener {
            val intent = Intent(this, GodSkillsListActivity::class.java)
            fillIntentArguments(intent, arrayOf())
            // Request code 3 also reloads the data when the user comes back.
            startActivityForResult(intent, 3)
        }

        // 派单中心
        tvOrderList.setOnClickListener {
            val intent = Intent(this, RobDispatchCenterActivity::class.java)
            fillIntentArguments(intent, arrayOf())
            startActivity(intent)
        }
        tvOrderRecord.setOnClickListener {
            val intent = Intent(this, GodOrderListActivity::class.java)
            fillIntentArguments(intent, arrayOf())
            startActivity(intent)
        }

        tvContributionList.setOnClickListener {
            val intent = Intent(this, ContributionListActivity::class.java)
            fillIntentArguments(intent, arrayOf())
            startActivity(intent)
        }

        // 添加公会
        tvAddGroup.setOnClickListener {
            val intent = Intent(this, SearchGuildActivity::class.java)
            fillIntentArguments(intent, arrayOf())
            startActivity(intent)
        }

        showDialog()
        // The first load of the summary. The same method runs again from onActivityResult.
        getData()
    }

    private fun getData() {
        Api.get().get("play/userSkill/info/${loginUser(this)}")
            .defaultScheduler()
            .subscribe(object : RespSubscriber<GodCenterBean>(this@GodCenterActivity, null) {
                override fun onSuccess(t: GodCenterBean?, msg: String?) {
                    // If the reply has no body, the method returns and leaves every view and the
                    // banner list as they were.
                    val data = t ?: return
                    tvBalance!!.text = data.currencyProfit.format()
                    // Builds the label from the raw value. For example, a profitTotal of 120 gives
                    // "累计收入120币".
                    tvTotal.text = "累计收入" + data.profitTotal + "币"
                    tvRecommend.isSelected = data.topState == StateBoolean.YES
                    tvSkillCount.text = data.openSkillNumber.toString() + "个技能派单中"

                    // The old banners are cleared first. A null mediaVos therefore leaves the grid
                    // empty rather than stale.
                    mBanners.clear()
                    data.mediaVos?.let { mBanners.addAll(it) }
                    mAdapter.notifyDataSetChanged()
                }

                override fun showToast(): Boolean {
                    return true
                }

            })
    }

    override fun onRequestFinish() {
        super.onRequestFinish()
        val tv = tvRecommend
        // Runs after any request finishes, including getData's, so the toggle does not stay
        // disabled after an update.
        if (!tv.isEnabled) tv.isEnabled = true
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request codes 2 and 3 reload. resultCode is not checked, so returning without
        // saving still reloads.
        when (requestCode) {
            // Reload after returning from service settings (2) or skill list (3)
            2, 3 -> {
                getData()
            }
        }
    }
}
