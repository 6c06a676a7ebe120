/*
 * Shows two three-column grids of ornament items, newest and hot, and links to the owned-ornament,
 * avatar frame, enter effect and good-number screens. onCreate binds each adapter to a public
 * list, then starts two requests whose subscribers reach back into this activity. The data
 * subscriber refills newests and hots and notifies the adapters, and the menu subscriber may
 * reveal tvGoodNumber. Tapping an item in either grid opens BuyAvatarFrameDialog with the tapped
 * bean under the key "data".
 */
package com.gartemex.siyu.ui.mine

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.GridLayoutManager
import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.utils.defaultScheduler
import com.gartemex.siyu.R
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.ui.mine.adapter.OrnamentAdapter
import com.gartemex.siyu.ui.mine.bean.OrnamentBean
import com.gartemex.siyu.ui.mine.dialog.BuyAvatarFrameDialog
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.startActivity
import kotlinx.android.synthetic.main.activity_personality_ornament.*

class PersonalityOrnamentActivity : TitleActivity() {
  // The adapter holds this same list, so subscribers must clear and add in place and then notify
  // for the grid to change.
  val newests = ArrayList<OrnamentBean>()
  val newestAdapter: OrnamentAdapter by lazy { OrnamentAdapter(newests) }

  val hots = ArrayList<OrnamentBean>()
  val hotAdapter: OrnamentAdapter by lazy { OrnamentAdapter(hots) }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_personality_ornament)

    setTitle("个性装扮")
    tv_right.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_mine_top_2, 0)
    tv_right.setOnClickListener { startActivity<MyOrnamentActivity>() }

    rvNewest.setHasFixedSize(true)
    rvNewest.isNestedScrollingEnabled = false
    rvNewest.layoutManager = GridLayoutManager(this, 3)
    rvNewest.setAdapter(newestAdapter)
    rvHot.setHasFixedSize(true)
    rvHot.isNestedScrollingEnabled = false
    rvHot.layoutManager = GridLayoutManager(this, 3)
    rvHot.adapter = hotAdapter

    tvAvatarFrame.setOnClickListener { startActivity<AvatarFrameActivity>() }
    tvEnterEffect.setOnClickListener { startActivity<EnterEffectActivity>() }
    tvGoodNumber.setOnClickListener { startActivity<GoodNumberActivity>() }

    newestAdapter.setOnItemClickListener { _, _, position ->
      val bean = newests[position]
      val dialog = BuyAvatarFrameDialog()
      dialog.arguments = bundleOf("data" to bean)
      dialog.show(supportFragmentManager, "buy")
    }
    hotAdapter.setOnItemClickListener { _, _, position ->
      val bean = hots[position]
      val dialog = BuyAvatarFrameDialog()
      dialog.arguments = bundleOf("data" to bean)
      dialog.show(supportFragmentManager, "buy")
    }

    showDialog()
    // Both requests run independently, and each result goes to its own subscriber.
    getMenuSetting()
    getData()
  }

  private fun getData() {
    // The collection is requested for the current login user.
    Api.get().get("user/decorateAvatar/collection/all", mapOf("userId" to loginUser(this)))
      .defaultScheduler()
      .subscribe(PersonalityOrnamentDataSubscriber(this))
  }

  private fun getMenuSetting() {
    Api.get().get("/play/menu/setting")
      .defaultScheduler()
      .subscribe(PersonalityOrnamentMenuSubscriber(this))
  }

}
