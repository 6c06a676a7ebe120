/*
 * Shows one ranking list, either daily or weekly, for a rank type, optionally scoped to a room. It
 * fetches entries in pages of 50 from an endpoint named after the rank type. When the first page
 * arrives, the first three entries are moved out of the list into a header with gold, silver and
 * copper slots. Tapping a list row or a header avatar opens UserInfoActivity with that user's id.
 * The header must be attached and the adapter's rankType set in onFirstVisibleToUser, which needs
 * the fragment view to exist.
 */
package com.gartemex.siyu.ui.main.fragment

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.gartemex.siyu.R
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.RankType
import com.gartemex.siyu.ui.base.RecyclerFragment
import com.gartemex.siyu.ui.main.UserInfoActivity
import com.gartemex.siyu.ui.main.adapter.RankListAdapter
import com.gartemex.siyu.ui.main.bean.RankBean
import com.gartemex.siyu.util.fillIntentArguments
import com.gartemex.siyu.util.getGiftNumber
import com.gartemex.siyu.util.toRequestBody
import com.gartemex.siyu.view.AvatarView
import com.facebook.drawee.view.SimpleDraweeView
import io.reactivex.Flowable
import okhttp3.ResponseBody

/**
 *  @描述:     房间页-排行榜-内容列表
 */
class RankListFragment : RecyclerFragment<RankBean>() {
    companion object {
        fun instance(rankType: RankType?, dayType: String, roomId: String? = ""): Fragment {
            return RankListFragment().apply {
                arguments = bundleOf("rankType" to rankType, "type" to dayType, "roomId" to roomId)
            }
        }
    }

    /**
     * Sent as the request's "type" field, such as "DAY" or "WEEK"; it is "DEFAULT" when the
     * argument is missing.
     */
    private val type: String by lazy {
        arguments?.getString("type") ?: "DEFAULT"
    }

    /**
     * Falls back to fortune when the argument is missing, null (instance accepts a null rankType)
     * or not a RankType. It picks both the endpoint path and the unit label in the header.
     */
    private val rankType: RankType by lazy {
        val type = arguments?.getSerializable("rankType")
        if (type is RankType) return@lazy type
        RankType.fortune
    }

    //房间页专用，其他页为空
    private val roomId by lazy {
        // An empty value means no roomId field is added to the request.
        arguments?.getString("roomId") ?: ""
    }

    /**
     * The adapter shares mDatas as its backing list, so any change to mDatas changes what the
     * adapter shows.
     */
    override val adapter by lazy { RankListAdapter(mData = mDatas) }

    /**
     * header view
     * */
    private val headerView by lazy {
        // The RecyclerView is passed only so layout params resolve; false keeps the header
        // unattached. requireView() means the first access must come after the view is created.
        layoutInflater.inflate(
            R.layout.header_rank_list_view,
            requireView().findViewById<RecyclerView>(R.id.mRecyclerView), false
        )
    }

    override fun onFirstVisibleToUser() {
        super.onFirstVisibleToUser()

        adapter.apply {
            setHeaderView(headerView)
            this.rankType = this@RankListFragment.rankType
            setOnItemClickListener { _, _, position ->
                val intent = Intent(this@RankListFragment.context, UserInfoActivity::class.java)
                // A missing userId is passed as an empty string instead of null.
                fillIntentArguments(intent, arrayOf("id" to (mDatas[position].userId ?: "")))
                startActivity(intent)
            }
        }
    }

    override fun request(): Flowable<ResponseBody> {
        // The page number is taken from the base class, and the page size is always 50.
        val params = mutableMapOf("type" to type, "pageNo" to page, "pageSize" to 50)
        if (roomId.isNotEmpty()) {
            params["roomId"] = roomId
        }

        // The enum constant's name forms the path, for example fortune gives
        // "chat/ranking/fortune".
        return Api.get().post("chat/ranking/${rankType.name}", params.toRequestBody())
    }

    override fun afterRequest() {
        super.afterRequest()
        //设置头部排行
        if (page == 1) {
            // Only page 1 feeds the header, so later pages are appended unchanged. For example, 50
            // entries put indexes 0 to 2 in the header and leave 47 in the list.
            if (mDatas.size > 3) {
                mDatas.subList(0, 3).forEachIndexed { index, rankBean ->
                    setTopUserView(index, rankBean)
                }

                // Indexes 3 onward are copied out first, because clearing mDatas also clears the
                // adapter's list.
                val tempList = arrayListOf<RankBean>()
                for (index in 0 until mDatas.size) {
                    if (index > 2) {
                        tempList.add(mDatas[index])
                    }
                }
                mDatas.clear()
                mDatas.addAll(tempList)
            } else {
                // With three or fewer entries, all of them go to the header and the list is left
                // empty. With two entries the copper slot keeps its old content, and with none the
                // header is not changed.
                mDatas.forEachIndexed { index, rankBean ->
                    setTopUserView(index, rankBean)
                }
                mDatas.clear()
            }
            //刷新适配器
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * 前三名的头部视图，index 为 0~2
     */
    private fun setTopUserView(index: Int, rankBean: RankBean) {
        // Any index outside 0 to 2 is ignored. Each branch fills the same five views (avatar,
        // level icon, nickname, avatar click and total) for its own slot.
        if (index == 0) {
            headerView.findViewById<AvatarView>(R.id.avatar_gold)
                .setImageURI("", rankBean.avatar)
            headerView.findViewById<SimpleDraweeView>(R.id.iv_gold_level)
                .setImageURI(rankBean.titleIconUrl)
            headerView.findViewById<TextView>(R.id.tv_nick_gold)
                .text = rankBean.nickName
            headerView.findViewById<AvatarView>(R.id.avatar_gold).setOnClickListener {
                val intent = Intent(context, UserInfoActivity::class.java)
                fillIntentArguments(intent, arrayOf("id" to (rankBean.userId ?: "")))
                startActivity(intent)
            }
            // The total is formatted by getGiftNumber and given one of two unit suffixes,
            // depending on whether rankType is fortune.
            headerView.findViewById<TextView>(R.id.tvGoldNumberTotal).text =
                if (rankType == RankType.fortune) "${getGiftNumber(this, rankBean.numberTotal)}钻石"
                else "${getGiftNumber(this, rankBean.numberTotal)}心动值"
        } else if (index == 1) {
            headerView.findViewById<AvatarView>(R.id.avatar_silver)
                .setImageURI("", rankBean.avatar)
            headerView.findViewById<SimpleDraweeView>(R.id.iv_silver_level)
                .setImageURI(rankBean.titleIconUrl)
            headerView.findViewById<TextView>(R.id.tv_nick_silver)
                .text = rankBean.nickName
            headerView.findViewById<AvatarView>(R.id.avatar_silver).setOnClickListener {
                val intent = Intent(context, UserInfoActivity::class.java)
                fillIntentArguments(intent, arrayOf("id" to (rankBean.userId ?: "")))
                startActivity(intent)
            }
            headerView.findViewById<TextView>(R.id.tvSilverNumberTotal).text =
                if (rankType == RankType.fortune) "${getGiftNumber(this, rankBean.numberTotal)}钻石"
                else "${getGiftNumber(this, rankBean.numberTotal)}心动值"
        } else if (index == 2) {
            headerView.findViewById<AvatarView>(R.id.avatar_copper)
                .setImageURI("", rankBean.avatar)
            headerView.findViewById<SimpleDraweeView>(R.id.iv_copper_level)
                .setImageURI(rankBean.titleIconUrl)
            headerView.findViewById<TextView>(R.id.tv_nick_copper)
                .text = rankBean.nickName
            headerView.findViewById<AvatarView>(R.id.avatar_copper).setOnClickListener {
                val intent = Intent(context, UserInfoActivity::class.java)
                fillIntentArguments(intent, arrayOf("id" to (rankBean.userId ?: "")))
                startActivity(intent)
            }
            headerView.findViewById<TextView>(R.id.tvCopperNumberTotal).text =
                if (rankType == RankType.fortune) "${getGiftNumber(this, rankBean.numberTotal)}钻石"
                else "${getGiftNumber(this, rankBean.numberTotal)}心动值"
        }
    }
}
