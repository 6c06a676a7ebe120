/*
 * Lets the user pick at most five interests in a four-column grid and save them to their profile.
 * The full list is fetched from the server, and items whose showId appears in the comma-separated
 * "ids" extra start out selected. The adapter reads mInterests directly, so the list is changed in
 * place and then notified. Saving joins the selected showIds and sends them with the user id. On
 * success, the server's ids and names are returned as the activity result. Pressing back compares
 * the current selection with the ids it started with and asks whether to save only when they
 * differ.
 */
package com.gartemex.siyu.ui.mine

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.utils.defaultScheduler
import com.gartemex.siyu.R
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.ui.main.adapter.ChooseInterestAdapter
import com.gartemex.siyu.ui.main.bean.InterestBean
import com.gartemex.siyu.bean.UserBean
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.showConfirmDialog
import java.io.Serializable

/**
 * 兴趣
 */
class EditInterestActivity : TitleActivity() {
    val mInterests = ArrayList<InterestBean>()
    private val adapter by lazy {
        ChooseInterestAdapter(mInterests)
    }

    /**
     * The raw list of ids passed in by the caller, split on commas, used both for preselection and
     * to detect unsaved changes.
     */
    private val mInterestIds by lazy {
        (intent.getStringExtra("ids") ?: "").split(",")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_interest)
        setTitle("兴趣")
        tv_right.text = "保存"
        tv_right.setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
        tv_right.setOnClickListener {
            updateUserInfo()
        }
        findViewById<RecyclerView>(R.id.mRecyclerView).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = GridLayoutManager(this, 4)
        findViewById<RecyclerView>(R.id.mRecyclerView).adapter = adapter
        adapter.setOnItemClickListener { _, _, position ->
            val interestBean = mInterests[position]
            // Counted before the toggle, so the limit and the label below use the count from
            // before this tap.
            val count = mInterests.count { it.isSelected }
            // at most 5 interests may be selected
            if (interestBean.isSelected || count != 5) {
                interestBean.isSelected = !interestBean.isSelected
                adapter.notifyItemChanged(position)
                // For example, with three selected, tapping an unselected item shows 4/5, and
                // tapping a selected one shows 2/5.
                findViewById<TextView>(R.id.tv_count).text =
                        "选择你的兴趣(${if (interestBean.isSelected) count + 1 else count - 1}/5)"
            }
        }
        showDialog()
        getData()
    }

    private fun getData() {
        Api.get().get("play/skill/collection/all")
                .defaultScheduler()
                .subscribe(object : RespSubscriber<ArrayList<InterestBean>>(this, null) {
                    override fun onSuccess(data: ArrayList<InterestBean>?, message: String?) {
                        // Clearing first keeps a repeated load from duplicating entries.
                        mInterests.clear()
                        if (data != null) {
                            mInterests.addAll(data)
                        }
                        mInterests.forEach {
                            // An item counts as selected only if its showId exactly matches one of
                            // the ids from the extra.
                            it.isSelected = mInterestIds.contains(it.showId)
                        }
                        adapter.notifyDataSetChanged()
                    }

                    override fun showToast(): Boolean {
                        return true
                    }
                })
    }

    private fun refreshCount() {
    }


    private fun updateUserInfo() {
        showDialog(cancelable = false)
        // Null or empty showIds are dropped, so they never add stray commas to the saved string.
        val ids = mInterests.filter {
            it.isSelected
        }.map {
            it.showId ?: ""
        }.filter {
            it.isNotEmpty()
        }.joinToString(",")
        // The joined string, for example "3,7", is sent as the interest field together with the
        // logged-in user id.
        Api.updateUserInfo(mapOf("interest" to ids, "userId" to loginUser(this)))
                .defaultScheduler()
                .subscribe(object : RespSubscriber<UserBean>(this, null) {
                    override fun onSuccess(data: UserBean?, message: String?) {
                        // The screen closes only when the server returns a user; with a null body
                        // it stays open.
                        if (data != null) {
                            val intent = Intent()
                            intent.putExtra("ids", data.interest)
                            // Cast so that putExtra takes the Serializable overload for the names
                            // collection.
                            intent.putExtra("names", data.interestNames as Serializable?)
                            setResult(Activity.RESULT_OK, intent)
                            finish()
                        }
                    }

                    override fun showToast(): Boolean {
                        return true
                    }
                })
    }

    override fun onBackPressed() {
        val ids = mInterests.filter {
            it.isSelected
        }.map {
            it.showId ?: ""
        }.filter {
            it.isNotEmpty()
        }.joinToString(",")
        // The check is a plain string comparison, so the same ids in a different order than the
        // server list also count as a change.
        val oldIds = mInterestIds.joinToString(",")
        if (ids == oldIds) {
            super.onBackPressed()
        } else {
            // Position 1 is the confirm button and saves; any other choice leaves without saving.
            showConfirmDialog("是否保存", "确定") { position, _ ->
                if (position == 1) {
                    updateUserInfo()
                } else {
                    super.onBackPressed()
                }
            }
        }
    }
}
