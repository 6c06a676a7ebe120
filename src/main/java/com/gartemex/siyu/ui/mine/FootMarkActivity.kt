/*
 * Shows the logged-in user's browsing footprints as a paged list built on RecyclerActivity, whose
 * request() supplies the list call for the current page. Each row is a UserBean held in mDatas,
 * the same list the adapter reads. Tapping a row opens UserInfoActivity for that user. The title
 * bar's right text button asks for confirmation, then sends a clean-up delete for the login user
 * and, on success, empties the list in place.
 */
package com.gartemex.siyu.ui.mine

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import cn.kt.baselib.utils.defaultScheduler
import com.gartemex.siyu.R
import com.gartemex.siyu.bean.UserBean
import com.gartemex.siyu.dialog.ConfirmDialog
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.FootType
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.ui.base.RecyclerActivity
import com.gartemex.siyu.ui.main.UserInfoActivity
import com.gartemex.siyu.ui.mine.adapter.FootMarkAdapter
import com.gartemex.siyu.util.fillIntentArguments
import com.gartemex.siyu.util.loginUser
import com.google.gson.JsonObject
import io.reactivex.Flowable
import okhttp3.ResponseBody
import splitties.toast.createToast

class FootMarkActivity : RecyclerActivity<UserBean>() {
    /**
     * Lazy, so it is built on first use and wraps mDatas itself; clearing mDatas then notifying
     * the adapter is enough to update the screen.
     */
    override val adapter: FootMarkAdapter by lazy { FootMarkAdapter(mDatas) }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle("浏览足迹")
        // Converts 1dp to pixels and truncates, e.g. density 2.75 gives 2px, density 3.0 gives
        // 3px.
        ViewCompat.setElevation(titleLayout, (1 * resources.displayMetrics.density).toInt().toFloat())
        tv_right.text = "清空"
        tv_right.setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
        tv_right.setOnClickListener {
            showClearDialog()
        }

        adapter.setOnItemClickListener { _, _, position ->
            val bean = mDatas[position]
            val id = bean.userId
            val intent = Intent(this, UserInfoActivity::class.java)
            // The target screen receives the row's userId under the key "id".
            fillIntentArguments(intent, arrayOf("id" to id))
            startActivity(intent)

        }
    }

    override fun request(): Flowable<ResponseBody> {
        // FOOTPRINT selects this list type; page comes from the base class's paging state.
        return Api.getUserFootList(loginUser(), FootType.FOOTPRINT, page)
    }

    private fun showClearDialog() {
        val dialog = ConfirmDialog()
        dialog.arguments = bundleOf("hideTitle" to true,
                "msg" to "确定清空所有浏览记录吗？"
        )


        // Only index 1 triggers the clean-up; any other index does nothing here.
        dialog.setDialogListener { index, json ->
            // 1 is the confirm button
            if (index == 1) {
                clean()
            }
        }
        dialog.show(supportFragmentManager, "cd")
    }

    private fun clean() {
        showDialog()
        val data = Api.get().delete("user/userFoot/cleanUp", mapOf("userId" to loginUser()))
        data.defaultScheduler().subscribe(object : RespSubscriber<JsonObject>(this, null) {
            override fun showToast(): Boolean = true

            override fun onError(code: Int, msg: String?) {
                super.onError(code, msg)
            }

            // The list is emptied locally instead of requesting it again from the server.
            override fun onSuccess(t: JsonObject?, msg: String?) {
                createToast(this@FootMarkActivity, "清空完成", Toast.LENGTH_SHORT).show()
                mDatas.clear()
                adapter.notifyDataSetChanged()
            }

        })

    }
}
