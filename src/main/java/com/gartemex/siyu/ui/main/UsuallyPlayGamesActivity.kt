/*
 * Lets the user pick favourite games from a server list before moving on. onCreate wires seven
 * tiles to checkGame by position, opens a loading dialog and calls getData, which fills mGames and
 * shows one tile per returned item. checkGame flips an item's isSelected flag and its check mark.
 * submit sends the selected ids and then calls next, or calls next at once when nothing is picked.
 * Skip asks for confirmation and opens MainActivity instead.
 */
package com.gartemex.siyu.ui.main

import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.view.forEach
import cn.kt.baselib.activity.BaseActivity
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.visible
import com.gartemex.siyu.R
import com.gartemex.siyu.dialog.ConfirmDialog
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.ui.mine.bean.SkillBean
import com.gartemex.siyu.util.fillIntentArguments
import com.gartemex.siyu.util.loginUser
import com.facebook.drawee.view.SimpleDraweeView
import com.google.gson.JsonObject

class UsuallyPlayGamesActivity: BaseActivity() {

    /**
     * The three view arrays and the click listeners in onCreate share one position order: position
     * i means mGames[i], checkViews[i], gameTextViews[i] and layoutViews[i]. Reordering one of
     * them breaks that match. The arrays are lazy so findViewById runs only after setContentView.
     */
    private val checkViews by lazy {
        arrayOf(
            findViewById<TextView>(R.id.tvGameCheck1),
            findViewById<TextView>(R.id.tvGameCheck2),
            findViewById<TextView>(R.id.tvGameCheck3),
            findViewById<TextView>(R.id.tvGameCheck4),
            findViewById<TextView>(R.id.tvGameCheck5),
            findViewById<TextView>(R.id.tvGameCheck6),
            findViewById<TextView>(R.id.tvGameCheck7)
        )
    }

    private val gameTextViews by lazy {
        arrayOf(
            findViewById<TextView>(R.id.tvGame1),
            findViewById<TextView>(R.id.tvGame2),
            findViewById<TextView>(R.id.tvGame3),
            findViewById<TextView>(R.id.tvGame4),
            findViewById<TextView>(R.id.tvGame5),
            findViewById<TextView>(R.id.tvGame6),
            findViewById<TextView>(R.id.tvGame7)
        )
    }

    private val layoutViews by lazy {
        arrayOf(
            findViewById<RelativeLayout>(R.id.rlCenter),
            findViewById<RelativeLayout>(R.id.rlGame2),
            findViewById<RelativeLayout>(R.id.rlGame3),
            findViewById<RelativeLayout>(R.id.rlGame4),
            findViewById<RelativeLayout>(R.id.rlGame5),
            findViewById<RelativeLayout>(R.id.rlGame6),
            findViewById<RelativeLayout>(R.id.rlGame7)
        )
    }

    /**
     * Holds the whole server list, which can be longer than the seven tiles. Only its first seven
     * entries can ever be toggled.
     */
    private val mGames = arrayListOf<SkillBean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_usually_play_game)
        findViewById<TextView>(R.id.tvSkip).setOnClickListener {
            ConfirmDialog().apply {
                arguments = bundleOf("hideTitle" to true,
                    "msg" to "跳过后你将失去一群志趣相投的小伙伴",
                    "left" to "确认跳过",
                    "right" to "再想想")
                // Only index 0 acts: it opens MainActivity and finishes this screen. Any other
                // index does nothing here.
                setDialogListener { index, _ ->
                    if (index == 0) {
                        val activity = this@UsuallyPlayGamesActivity
                        val intent = Intent(activity, MainActivity::class.java)
                        fillIntentArguments(intent, arrayOf<Pair<String, Any?>>())
                        activity.startActivity(intent)
                        activity.finish()
                    }
                }
                show(supportFragmentManager, "msg")
            }
        }

        findViewById<RelativeLayout>(R.id.rlCenter).setOnClickListener { checkGame(0) }
        findViewById<RelativeLayout>(R.id.rlGame2).setOnClickListener { checkGame(1) }
        findViewById<RelativeLayout>(R.id.rlGame3).setOnClickListener { checkGame(2) }
        findViewById<RelativeLayout>(R.id.rlGame4).setOnClickListener { checkGame(3) }
        findViewById<RelativeLayout>(R.id.rlGame5).setOnClickListener { checkGame(4) }
        findViewById<RelativeLayout>(R.id.rlGame6).setOnClickListener { checkGame(5) }
        findViewById<RelativeLayout>(R.id.rlGame7).setOnClickListener { checkGame(6) }
        findViewById<TextView>(R.id.tvSubmit).setOnClickListener { submit() }
        // The loading dialog opens before the request starts.
        showDialog()
        getData()
    }

    private fun getData() {
        Api.get().get("play/skill/collection/hot")
            .defaultScheduler()
            .subscribe(object : RespSubscriber<ArrayList<SkillBean>>(this, null) {
                override fun showToast(): Boolean = true

                override fun onSuccess(data: ArrayList<SkillBean>?, code: String?) {
                    // Clearing first means a second response replaces the list rather than adding
                    // to it. A null response leaves it empty.
                    mGames.clear()
                    mGames.addAll(data ?: arrayListOf())
                    // take(7) caps the count at the number of tiles, so index never runs past the
                    // view arrays. For example, 10 items fill tiles 0 to 6, and items 7 to 9 stay
                    // only in mGames.
                    data?.take(7)?.forEachIndexed { index, skillBean ->
                        val layout = layoutViews[index]
                        layout.visible()
                        (layout as ViewGroup).forEach {
                            if (it is SimpleDraweeView) {
                                it.setImageURI(skillBean.iconUrl)
                            }
                            val textView = gameTextViews[index]
                            textView.text = skillBean.name
                        }
                    }
                }
            })
    }

    private fun submit() {
        val selected = mGames.filter { it.isSelected }
        if (selected.isEmpty()) {
            next()
            return
        }
        // A null showId becomes an empty entry. For example, ids "12", null and "30" give
        // "12,,30".
        val showIds = selected.joinToString(",") { it.showId ?: "" }
        showDialog()
        Api.get().put("user/userInfo/setFollow", mapOf(
            "hotFollow" to showIds,
            "userId" to loginUser()
        )).defaultScheduler()
            .subscribe(object : RespSubscriber<JsonObject>(this, null) {
                override fun showToast(): Boolean = true

                // next runs only after a successful response, so on failure the user stays on this
                // screen and can submit again.
                override fun onSuccess(data: JsonObject?, code: String?) {
                    next()
                }
            })
    }

    /**
     * finish removes this screen from the back stack. This matters because this screen ignores the
     * back key.
     */
    internal fun next() {
        val intent = Intent(this, RegisterRecommendGodsActivity::class.java)
        fillIntentArguments(intent, arrayOf<Pair<String, Any?>>())
        startActivity(intent)
        finish()
    }

    private fun checkGame(position: Int) {
        // Guards taps on tiles that have no matching item, such as before data arrives or when
        // fewer than seven items came back.
        if (position >= mGames.size) {
            return
        }
        val data = mGames[position]
        // The flag in mGames is what submit reads. The check mark's visibility only mirrors it.
        data.isSelected = !data.isSelected
        if (data.isSelected) {
            checkViews[position].visible()
        } else {
            checkViews[position].gone()
        }
    }

    /**
     * super is not called, so the back key does nothing. The user can leave only through skip or
     * submit.
     */
    override fun onBackPressed() {
        // 屏蔽返回键
    }
}
