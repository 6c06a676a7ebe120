/*
 * Loads a paged list of users for one skill and opens a user's skill page on tap. request posts
 * type, skillId, page and a page size of 10 to play/home/selection. It handles the reply in its
 * own subscriber, so it returns null rather than a stream. Each reply appends users parsed from
 * the infoVos array to mDatas, with page 1 first clearing the list, and sets the adapter's
 * load-more state.
 */
package com.gartemex.siyu.ui.main.fragment

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.optJsonArray
import com.gartemex.siyu.bean.UserBean
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.ui.base.RecyclerFragment
import com.gartemex.siyu.ui.main.GodSkillIntroActivity
import com.gartemex.siyu.ui.main.adapter.GodList2Adapter
import com.gartemex.siyu.ui.mine.bean.SkillBean
import com.gartemex.siyu.util.toRequestBody
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import io.reactivex.Flowable
import okhttp3.ResponseBody

class QuickOrderGodListFragment : RecyclerFragment<UserBean>() {
    companion object {
        fun instance(skill: SkillBean): Fragment {
            return QuickOrderGodListFragment().apply {
                // The skill is stored as a Serializable under "data" and read back lazily by
                // mSkill.
                arguments = bundleOf("data" to skill)
            }
        }
    }

    private val mSkill by lazy {
        arguments?.getSerializable("data") as SkillBean
    }
    override val adapter: GodList2Adapter by lazy { GodList2Adapter(mDatas) }

    override fun onFirstVisibleToUser() {
        super.onFirstVisibleToUser()
        // Null ids are passed on as empty strings.
        adapter.setOnItemClickListener { _, _, position ->
            val bean = mDatas[position]
            GodSkillIntroActivity.start(
                this,
                bean.userId ?: "",
                mSkill.showId ?: "",
                bean.imCode ?: ""
            )
        }
    }

    override fun request(): Flowable<ResponseBody>? {
        Api.get().post(
            "play/home/selection", mapOf(
                "type" to mSkill.type?.name,
                "skillId" to mSkill.showId,
                "pageNo" to page,
                "pageSize" to 10
            ).toRequestBody()
        )
            .defaultScheduler()
            .subscribe(object : RespSubscriber<JsonObject>(this) {
                override fun showToast() = true

                override fun onSuccess(data: JsonObject?, msg: String?) {
                    val obj = data as JsonObject?
                    if (page == 1) {
                        setEmptyView("没有找到相关大神")
                        mDatas.clear()
                    }
                    if (obj != null) {
                        val type = object : TypeToken<List<UserBean>>() {}.type
                        val list: List<UserBean> = Gson().fromJson(obj.optJsonArray("infoVos"), type)
                        // An empty later page steps page back, so the next load-more asks for the
                        // same page number again.
                        if (list.isEmpty()) {
                            if (page > 1)
                                page--
                        } else {
                            mDatas.addAll(list)
                        }
                        adapter.notifyDataSetChanged()
                        // Fewer items than page*10 marks the last page: on page 2 with 15 items,
                        // 15 < 20 ends loading. loadMoreEnd(true) on page 1 hides the end view.
                        if (list.isEmpty() || mDatas.size < page * 10) {
                            adapter.loadMoreModule.loadMoreEnd(page == 1)
                        } else {
                            adapter.loadMoreModule.loadMoreComplete()
                        }
                    }
                }

                override fun onError(code: Int, msg: String?) {
                    super.onError(code, msg)
                    // Only load-more failures roll the page back and flag a retryable failure; a
                    // failing first page leaves the load-more state unchanged.
                    if (page > 1) {
                        page--
                        adapter.loadMoreModule.loadMoreFail()
                    }
                }

            })
        // The response is handled by the subscriber above
        return null
    }
}
