/*
 * Shows the guild the user has already joined, using the layout of the not-yet-joined guild detail
 * screen. Two views are hidden and the apply button becomes a quit button. A bill fragment is
 * placed in a new container that fills the space left in the card's column. Observers are
 * registered before the first load, and the card's fields are filled when mUnionJoinBean posts.
 * Confirming quit calls exitAunion, and a true value from mUnionIsExit shows a toast and closes
 * the screen. Each observer dismisses the loading dialog that showDialog opened before a call.
 */
package com.gartemex.siyu.ui.mine

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.utils.toTime
import com.gartemex.siyu.R
import com.gartemex.siyu.ui.im.session.SessionHelper
import com.gartemex.siyu.ui.im.session.view_model.UserInfoViewMode
import com.gartemex.siyu.ui.main.fragment.GuildOverviewJoinRunningWaterFragmentOut
import com.gartemex.siyu.util.showConfirmDialog
import com.facebook.drawee.view.SimpleDraweeView

/**
 * My guild (Mine → 公会 when already joined): the guild's card as on UnionUnJoinDetailActivity
 * (UserInfoViewMode.unionInformationJoin), its bill below (GuildOverviewJoinRunningWaterFragmentOut)
 * and a button to quit (UserInfoViewMode.exitAunion).
 */
class UnionJoinActivity : TitleActivity() {

    /**
     * This is filled from the loaded guild. Until then, the chairman-contact tap does nothing.
     */
    private var chairmanImCode: String? = null

    private val mViewModel: UserInfoViewMode by lazy {
        ViewModelProvider(this).get(UserInfoViewMode::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_union_unjoin)
        setTitle("我的公会")
        // These two controls are removed from the shared layout.
        findViewById<View>(R.id.change_the_time).visibility = View.GONE
        findViewById<View>(R.id.guild_management).visibility = View.GONE
        // The apply-for-membership button is reused as the quit button.
        findViewById<TextView>(R.id.applications_for_membership_bt).run {
            text = "退出公会"
            setOnClickListener {
                showConfirmDialog(this@UnionJoinActivity, "确定要退出公会?", "确定") { which, _ ->
                    if (which == 1) {
                        showDialog()
                        mViewModel.exitAunion()
                    }
                }
            }
        }
        findViewById<TextView>(R.id.union_chairman_contact).setOnClickListener {
            // A P2P chat opens only after the chairman's IM code is known.
            chairmanImCode?.let { SessionHelper.startP2PSession(this, it) }
        }
        // the guild's bill, paged, under the card (in the card's full-height column, taking the room left)
        val bill = FrameLayout(this).apply { id = View.generateViewId() }
        (findViewById<View>(R.id.union_name).parent as LinearLayout)
            .addView(bill, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        // The new container needs a generated id so that replace can target it.
        // commitAllowingStateLoss keeps the commit from failing if state has already been saved.
        supportFragmentManager.beginTransaction()
            .replace(bill.id, GuildOverviewJoinRunningWaterFragmentOut(), "bill")
            .commitAllowingStateLoss()

        mViewModel.mUnionJoinBean.observe(this, Observer {
            dismissDialog()
            // A null guild only closes the dialog, and the card stays empty.
            if (it == null) return@Observer
            chairmanImCode = it.userCode
            findViewById<SimpleDraweeView>(R.id.union_head).setImageURI(it.unionIcon)
            findViewById<TextView>(R.id.union_name).text = it.name
            findViewById<TextView>(R.id.union_id).text = "ID: %s".format(it.showId)
            findViewById<SimpleDraweeView>(R.id.union_chairman_head).setImageURI(it.avatar)
            findViewById<TextView>(R.id.union_chairman_name).text = "会长:%s".format(it.userName)
            findViewById<SimpleDraweeView>(R.id.union_grade).setImageURI(it.levelUrl)
            findViewById<TextView>(R.id.union_menber_totle_num).text = it.memberNum
            // createTime must be a numeric timestamp, and a non-numeric value leaves this text
            // empty.
            findViewById<TextView>(R.id.union_established_time).text = it.createTime?.toLongOrNull()?.toTime("yyyy-MM-dd")
            // If endContract is not a number, it is shown as received.
            findViewById<TextView>(R.id.signing_time_content).text = it.endContract?.toLongOrNull()?.toTime("yyyy-MM-dd") ?: it.endContract
        })
        mViewModel.mErrorMsg.observe(this, Observer {
            Toast.makeText(applicationContext, it.toString(), Toast.LENGTH_SHORT).show()
        })
        // This only closes the loading dialog.
        mViewModel.mFinishMsg.observe(this, Observer { dismissDialog() })
        mViewModel.mUnionIsExit.observe(this, Observer {
            dismissDialog()
            // Any value other than true keeps the screen open; the dialog is still closed.
            if (it == true) {
                Toast.makeText(applicationContext, "已退出公会", Toast.LENGTH_SHORT).show()
                finish()
            }
        })
        // The observers above are already registered when this first load starts.
        showDialog()
        mViewModel.unionInformationJoin()
    }
}
