/*
 * The "mine" tab: on first display it wires three icon grids, their click routing and the profile
 * header, then loads the user's profile, and it reloads the profile whenever it becomes visible or
 * unhidden. getData fills the header and stores the result in userCurrent, which the copy button,
 * the union entry and the badge-clearing taps read later. Fan and visitor badges compare the
 * server counts with the counts last saved in MMKV under keys built from imCode. A saved count is
 * replaced only while its badge is hidden or when the user taps into that list.
 */
package com.gartemex.siyu.ui.main.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import cn.kt.baselib.fragment.BaseFragment
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.visible
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.bean.UserBean
import com.gartemex.siyu.myenum.UnionEnum
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.StateBoolean
import com.gartemex.siyu.ui.base.BaseAdapter
import com.gartemex.siyu.ui.main.UserInfoActivity
import com.gartemex.siyu.ui.main.bean.ConfigItem
import com.gartemex.siyu.ui.mine.BlackBoxActivity
import com.gartemex.siyu.ui.mine.DressUpActivity
import com.gartemex.siyu.ui.mine.FeedbackActivity
import com.gartemex.siyu.ui.mine.FootMarkActivity
import com.gartemex.siyu.ui.mine.GodCenterActivity
import com.gartemex.siyu.ui.mine.GodOrderListActivity
import com.gartemex.siyu.ui.mine.HelpCenterActivity
import com.gartemex.siyu.ui.mine.MyWalletActivity
import com.gartemex.siyu.ui.mine.OkamiApplayZjActivity
import com.gartemex.siyu.ui.mine.OrderCenterActivity
import com.gartemex.siyu.ui.mine.RecentlyVisitorActivity
import com.gartemex.siyu.ui.mine.SettingActivity
import com.gartemex.siyu.ui.mine.UnionJoinActivity
import com.gartemex.siyu.ui.mine.UnionListActivity
import com.gartemex.siyu.ui.mine.VipCenterActivity
import com.gartemex.siyu.ui.msg.MyFollowsFansActivity
import com.gartemex.siyu.ui.store.activity.StoreActivity
import com.gartemex.siyu.util.*
import com.meiqia.meiqiasdk.util.MQIntentBuilder
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tencent.mmkv.MMKV
import kotlinx.android.synthetic.main.fragment_mine.*
import splitties.toast.toast

class MineFragment : BaseFragment(), View.OnClickListener {

    /**
     * Null until the first getData callback returns, so the copy button, union entry and badge
     * clearing do nothing before then.
     */
    private var userCurrent: UserBean? = null

    override fun contentViewId(): Int = R.layout.fragment_mine
    override fun onFirstVisibleToUser() {
        setStatusBar()
        // Copies only when both a context and a loaded displayId exist; otherwise the tap is
        // ignored.
        tv_copy.setOnClickListener {
            context?.let { it1 -> userCurrent?.displayId?.let { it2 -> copyToBoard(it2, it1) } }
        }

        // All three grids turn off nested scrolling, so they do not take part in their parent's
        // nested scrolling.
        mRecyclerView01.setHasFixedSize(true)
        mRecyclerView01.layoutManager = GridLayoutManager(context, 3)
        mRecyclerView01.isNestedScrollingEnabled = false
        mRecyclerView01.adapter = adapter1
        mRecyclerView02.setHasFixedSize(true)
        mRecyclerView02.layoutManager = GridLayoutManager(context, 4)
        mRecyclerView02.isNestedScrollingEnabled = false
        mRecyclerView02.adapter = adapter2
        mRecyclerView03.setHasFixedSize(true)
        mRecyclerView03.layoutManager = GridLayoutManager(context, 4)
        mRecyclerView03.isNestedScrollingEnabled = false
        mRecyclerView03.adapter = adapter3
        // Routing goes by the item's id, not its position. In grid two "4" sits at position 3 and
        // "3" at position 4, so reordering the lists never changes which screen opens.
        adapter1.setOnItemClickListener { _, _, i ->
            when (mConfigItems1[i].id) {
                "0" -> {
                    //订单中心
                    startActivity<OrderCenterActivity>()
                }
                "1" -> {
                    //我的钱包
                    startActivity<MyWalletActivity>()
                }
                "2" -> {
                    //商城
                    startActivity<StoreActivity>()
                }
            }
        }
        adapter2.setOnItemClickListener { _, _, i ->
            when (mConfigItems2[i].id) {
                "0" -> {
                    //会员中心
                    startActivity<VipCenterActivity>()
                }
                "1" -> {
                    //申请大神
                    startActivity<OkamiApplayZjActivity>("url" to (Api.HTML_URL + 7), "title" to "思遇大神协议")
                }
                "2" -> {
                    //个性装扮
                    startActivity<DressUpActivity>()
                }

                "3" -> {
                    //公会签约
                    userCurrent?.let {
                        // If the profile is not loaded yet, or joinUnion matches neither enum
                        // value, the tap does nothing.
                        if (it.joinUnion == UnionEnum.NOTJOINED.value) {
                            //未加入
                            startActivity<UnionListActivity>()
                        } else if (it.joinUnion == UnionEnum.JOINED.value) {
                            //已加入
                            startActivity<UnionJoinActivity>()
                        }
                    }
                }
                "4" -> {
                    //接单记录
                    startActivity<GodOrderListActivity>()

                }
                "5" -> {
                    //小黑屋
                    startActivity<BlackBoxActivity>()
                }
            }
        }
        adapter3.setOnItemClickListener { _, _, i ->
            when (mConfigItems3[i].id) {
                "0" -> {
                    //帮助中心
                    startActivity<HelpCenterActivity>()
                }
                "1" -> {
                    // 联系客服
                    RxPermissions(this)
                        .requestEachCombined(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe { permission ->
                            if (permission.granted) {
                                // The chat receives the user's name, phone, avatar and user id,
                                // and any missing value is sent as an empty string.
                                val clientInfo = HashMap<String, String>()
                                val userInfo = getLoginUserInfo(this)
                                clientInfo["name"] = userInfo?.nickName ?: ""
                                clientInfo["tel"] = getPhone(this) ?: ""
                                clientInfo["avatar"] = userInfo?.avatar ?: ""
                                clientInfo["comment"] = getUserId(this)
                                val intent =
                                    MQIntentBuilder(activity).setClientInfo(clientInfo).build()
                                startActivity(intent)
                            } else if (permission.shouldShowRequestPermissionRationale) {
                                activity?.let { it.toast("请打开权限:${permission.name}") }
                            } else {
                                activity?.let { it.toast("应用需要权限:${permission.name}") }
                            }
                        }
                }
                "2" -> {
                    //设置
                    startActivity<SettingActivity>()
                }
                "3" -> {
                    //产品反馈
                    startActivity<FeedbackActivity>()

                }
            }
        }
        // Every one of these views goes to onClick below, which dispatches on the view id.
        llFollows.setOnClickListener(this)
        llFans.setOnClickListener(this)
        llRecentlyVisitor.setOnClickListener(this)
        llFootMark.setOnClickListener(this)
        rlTop.setOnClickListener(this)
        flGodLayout_imag.setOnClickListener(this)
        // Each setItems call appends rows, so these run only once here; calling them again would
        // add duplicate entries.
        setItems1()
        setItems2()
        setItems3()
        tvAgeGender.hideAge(true)
        showDialog()
        getData()
        // Set last, so onHiddenChanged cannot start a reload before the views and adapters above
        // are wired.
        isInitView = true
    }

    private var isInitView = false
    /**
     * Refreshes the status bar style and the profile each time the base class reports that the
     * fragment is visible again.
     */
    override fun onVisibleToUser() {
        super.onVisibleToUser()
        setStatusBar()
        getData()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Reloads when the fragment is shown again, but only after the first setup has finished.
        if (!hidden && isInitView) {
            getData()
        }
    }


    override fun onRequestFinish() {
        super.onRequestFinish()
    }

    private fun setStatusBar() {
        immersionBar.statusBarDarkFont(true).init()
    }

    private val mConfigItems1 = ArrayList<ConfigItem>()
    /**
     * Built lazily on first use in onFirstVisibleToUser. It shares mConfigItems1 with setItems1,
     * so rows added there appear after notifyDataSetChanged. The other two adapters differ only in
     * their backing list.
     */
    private val adapter1 by lazy {
        object : BaseAdapter<ConfigItem>(R.layout.item_mine_config_item, mConfigItems1) {
            override fun convert(helper: BaseViewHolder, item: ConfigItem) {
                helper.getView<TextView>(R.id.tvContent)
                    .apply {
                        text = item.name
                        // Puts the icon above the text. A null icon becomes 0, which draws no
                        // icon.
                        setCompoundDrawablesRelativeWithIntrinsicBounds(0, item.icon ?: 0, 0, 0)
                    }
            }
        }
    }

    private fun setItems1() {
        mConfigItems1.add(ConfigItem("0", "订单中心", R.mipmap.order_center))
        mConfigItems1.add(ConfigItem("1", "我的钱包", R.mipmap.my_wallet))
        mConfigItems1.add(ConfigItem("2", "商城", R.mipmap.icon_personal_shopping))
        adapter1.notifyDataSetChanged()
    }

    private val mConfigItems2 = ArrayList<ConfigItem>()
    private val adapter2 by lazy {
        object : BaseAdapter<ConfigItem>(R.layout.item_mine_config_item, mConfigItems2) {
            override fun convert(helper: BaseViewHolder, item: ConfigItem) {
                helper.getView<TextView>(R.id.tvContent)
                    .apply {
                        text = item.name
                        setCompoundDrawablesRelativeWithIntrinsicBounds(0, item.icon ?: 0, 0, 0)
                    }
            }
        }
    }

    private fun setItems2() {
        mConfigItems2.add(ConfigItem("0", "会员中心", R.mipmap.mine_vip_center))
        mConfigItems2.add(ConfigItem("1", "申请大神", R.mipmap.icon_personal_dashen))
        mConfigItems2.add(ConfigItem("2", "个性装扮", R.mipmap.mine_personality))
        // The display order differs from the id order on purpose; the click handler maps by id.
        mConfigItems2.add(ConfigItem("4", "接单记录", R.mipmap.order_center2))
        mConfigItems2.add(ConfigItem("3", "公会签约", R.mipmap.icon_personal_group))
        mConfigItems2.add(ConfigItem("5", "小黑屋", R.mipmap.icon_personal_blacklist))
        adapter2.notifyDataSetChanged()
    }

    private val mConfigItems3 = ArrayList<ConfigItem>()
    private val adapter3 by lazy {
        object : BaseAdapter<ConfigItem>(R.layout.item_mine_config_item, mConfigItems3) {
            override fun convert(helper: BaseViewHolder, item: ConfigItem) {
                helper.getView<TextView>(R.id.tvContent)
                    .apply {
                        text = item.name
                        setCompoundDrawablesRelativeWithIntrinsicBounds(0, item.icon ?: 0, 0, 0)
                    }
            }
        }
    }

    private fun setItems3() {
        mConfigItems3.add(ConfigItem("0", "帮助中心", R.mipmap.mine_about_us))
        mConfigItems3.add(ConfigItem("1", "联系客服", R.mipmap.mine_c_service))
        mConfigItems3.add(ConfigItem("2", "设置", R.mipmap.mine_setting))
        mConfigItems3.add(ConfigItem("3", "产品反馈", R.mipmap.icon_personal_help))
        adapter3.notifyDataSetChanged()
    }

    @SuppressLint("SetTextI18n")
    private fun getData() {
        Api.getUserInfoData(this) { n ->
            headImg.setImageURI(n?.avatar)
            tv_nick.text = n?.nickName
            // With a null result the label reads "ID:null".
            tv_ID.text = "ID:${n?.displayId}"
            userCurrent = n
            n?.let {
                // The badge row and name color update only with a non-null profile, so a null
                // result leaves the previous values there.
                tvAgeGender.update(it.birthday, it.gender, it.vipIconUrl, "")
                tv_nick.setTextColor(it.getNameColorInt(Color.BLACK))
            }
            tvFollowCount.text = n?.followNum
            tvFansCount.text = n?.fansNum
            tvVisitorCount.text = n?.arriveNumber
            tvFootCount.text = n?.footNumber

            // Counts seen last time, used to show how many are new
            val fansNumberK = MMKV.defaultMMKV().decodeInt("${n?.imCode}_fansNumber}",0)
            val arriveNumberK = MMKV.defaultMMKV().decodeInt("${n?.imCode}_arriveNumber}",0)
            // The new-fans badge compares followersNumber, not the displayed fansNum. For example,
            // with 5 saved and 8 from the server, the badge shows "3" and stays visible.
            n?.followersNumber?.let {
                if (it > fansNumberK){
                    tvFansNewCount.text = (it - fansNumberK).toString()
                    tvFansNewCount.visible()
                }
            }
            n?.arriveNumber?.let {
                // arriveNumber is a string and must parse as a whole number here, or toInt throws.
                // The badge shows only when the count rose above the saved value.
                if (it.toInt() > arriveNumberK){
                    tvVisitorNewCount.text = (it.toInt() - arriveNumberK).toString()
                    tvVisitorNewCount.visible()
                }
            }
            // getData never hides a badge, so once shown the saved baseline stays frozen until the
            // user taps the row. If the count dropped, the badge stays hidden and the lower count
            // is saved.
            if (tvFansNewCount.visibility != View.VISIBLE){
                // With a null profile the key starts with "null", so these baselines are stored
                // apart from any real user's.
                MMKV.defaultMMKV().encode("${n?.imCode}_fansNumber}",n?.followersNumber?:0)
            }
            if (tvVisitorNewCount.visibility != View.VISIBLE){
                MMKV.defaultMMKV().encode("${n?.imCode}_arriveNumber}",(n?.arriveNumber?:"0").toInt())
            }

            //设置大神入口显示状态
            if (n?.gameApplyState === StateBoolean.YES) {
                flGodLayout_imag.visible()
            } else {
                flGodLayout_imag.gone()
            }

        }
    }

    /**
     * Badge-clearing branches read userCurrent, so they only save a baseline once a profile has
     * loaded. The badge hides in either case.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.llFollows -> {
                startActivity<MyFollowsFansActivity>()
            }
            // Opens the list with type 1, then saves the current followersNumber as the new
            // baseline. For example, with 5 saved and 8 current, the next load finds no increase
            // until the count passes 8.
            R.id.llFans -> {
                startActivity<MyFollowsFansActivity>("type" to 1)
                if (tvFansNewCount.visibility == View.VISIBLE){
                    userCurrent?.let{
                        MMKV.defaultMMKV().encode("${it.imCode}_fansNumber}",it.followersNumber?:0)
                    }
                    tvFansNewCount.gone()
                }
            }
            R.id.llRecentlyVisitor -> {
                startActivity<RecentlyVisitorActivity>()
                // Same pattern for visitors: saving arriveNumber as the baseline means the next
                // getData shows only visits that arrived after this tap.
                if (tvVisitorNewCount.visibility == View.VISIBLE){
                    userCurrent?.let {
                        MMKV.defaultMMKV().encode("${it.imCode}_arriveNumber}",(it.arriveNumber?:"0").toInt())
                    }
                    tvVisitorNewCount.gone()
                }
            }
            R.id.flGodLayout_imag -> {
                //大神中心
                startActivity<GodCenterActivity>()
            }
            R.id.llFootMark -> {
                //足迹
                startActivity<FootMarkActivity>()
            }
            R.id.rlTop -> {
                goUserInfo()
            }
        }
    }

    private fun goUserInfo() {
        // Opens the profile screen for the logged-in user, passing loginUser(this) as "id".
        startActivity<UserInfoActivity>("id" to loginUser(this))
    }

}
