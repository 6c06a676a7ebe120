/*
 * Turns a home search response into the flat row list shown by SearchHomeActivity. Each success
 * clears the activity's mResults. If "skillShowListVos" has entries, it adds a header row (type 2)
 * and one row (type 0) holding the whole skill list. If "searchUserShowVo" has entries, it adds
 * another header and one row (type 1) for each user. For example, 3 skills and 2 users give 5
 * rows: header, skills, header, user, user. It then refreshes the adapter and shows either the
 * list or the empty image.
 */
package com.gartemex.siyu.ui.main

import cn.kt.baselib.net.RequestHelper
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.optJsonArray
import cn.kt.baselib.utils.visible

import com.gartemex.siyu.bean.UserBean
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.ui.main.bean.HomeSearchResult
import com.gartemex.siyu.ui.mine.bean.SkillBean
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type

import kotlinx.android.synthetic.main.activity_home_search.*

internal class SearchResponseSubscriber(
    private val errorToast: Boolean,
    helper: RequestHelper,
    type: Type?,
    private val activity: SearchHomeActivity
) : RespSubscriber<JsonObject>(helper, type) {
    override fun onSuccess(o: JsonObject?, msg: String?) {
        // Cleared first so that a new search replaces the previous rows instead of appending to
        // them; a null body therefore ends with an empty list and the empty image.
        activity.mResults.clear()
        if (o != null) {
            val skillList = o.optJsonArray("skillShowListVos")
            val beanList: ArrayList<SkillBean> = Gson().fromJson(
                skillList, object : TypeToken<ArrayList<SkillBean>>() {}.type
            )
            if (beanList.isNotEmpty()) {
                activity.mResults.add(
                    HomeSearchResult(
                        2,
                        "相关品类"
                    )
                )
                activity.mResults.add(
                    HomeSearchResult(
                        0,
                        null,
                        beanList
                    )
                )
            }
            val userList = o.optJsonArray("searchUserShowVo")
            val users: ArrayList<UserBean> =
                Gson().fromJson(
                    userList, object : TypeToken<ArrayList<UserBean>>() {}.type
                )
            if (users.isNotEmpty()) {
                activity.mResults.add(
                    HomeSearchResult(
                        2,
                        "相关用户"
                    )
                )
                activity.mResults.addAll(
                    users.map {
                        HomeSearchResult(
                            1,
                            userBean = it
                        )
                    }
                )
            }
        }

        // A single full refresh after all rows are added, since the whole list may have been
        // rebuilt.
        activity.mAdapter.notifyDataSetChanged()

        if (activity.mResults.isEmpty()) {
            activity.rvResults.gone()
            activity.ivEmpty.visible()
        } else {
            activity.rvResults.visible()
            activity.ivEmpty.gone()
        }
    }

    // Returns the flag given at construction; the activity passes true.
    override fun showToast(): Boolean {
        return errorToast
    }

    override fun onError(code: Int, msg: String?) {
        super.onError(code, msg)
    }
}
