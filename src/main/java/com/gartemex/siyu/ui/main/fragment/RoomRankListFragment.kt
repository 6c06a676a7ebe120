/*
 * Shows one chat-room ranking as a three-place header plus a list, loading a single page of up to
 * 50 entries from "chat/ranking/<rankType name>". The fragment arguments give the rank type, a
 * filter value sent as "type", and a room id and host id. On first visibility it sets up the
 * header, the column label and a broadcast receiver that switches the filter and refreshes. After
 * a page-1 response, afterRequest fills the user's own row, passes the first three entries to
 * setTopUserView and leaves only the rest in mDatas for the adapter.
 */
package com.gartemex.siyu.ui.main.fragment

import android.content.Intent
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.invisible
import cn.kt.baselib.utils.visible
import com.gartemex.siyu.R
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.RankType
import com.gartemex.siyu.ui.base.RecyclerFragment
import com.gartemex.siyu.ui.main.UserInfoActivity
import com.gartemex.siyu.ui.main.adapter.RoomRankListAdapter
import com.gartemex.siyu.ui.main.bean.RankBean
import com.gartemex.siyu.util.checkLoadMoreModule
import com.gartemex.siyu.util.fillIntentArguments
import com.gartemex.siyu.util.getGiftNumber
import com.gartemex.siyu.util.getLoginUserInfo
import com.gartemex.siyu.util.obBroadcast
import com.gartemex.siyu.util.toRequestBody
import io.reactivex.Flowable
import java.text.DecimalFormat
import kotlinx.android.synthetic.main.header_room_rank_list_view.view.*
import kotlinx.android.synthetic.main.layout_rank_list.view.*
import okhttp3.ResponseBody

class RoomRankListFragment : RecyclerFragment<RankBean>() {

    /**
     * Falls back to fortune when the argument is missing or not a RankType, so the value is never
     * null and its name can build the request path and match broadcasts.
     */
    private val rankType by lazy { arguments?.getSerializable("rankType") as? RankType ?: RankType.fortune }
    /**
     * Sent as the "type" request field. It starts as "DEFAULT", is replaced by the "type" argument
     * on first visibility, and later by a broadcast's "showType".
     */
    private var type: String = "DEFAULT"
    /**
     * An empty room id means no "roomId" field is sent.
     */
    private val roomId by lazy { arguments?.getString("roomId") ?: "" }
    /**
     * Read from the "hId" key and sent only for the guard ranking.
     */
    private val hostId by lazy { arguments?.getString("hId") ?: "" }
    override val adapter by lazy { RoomRankListAdapter(mDatas) }
    /**
     * Inflated against the recycler view without attaching it, so the adapter can own it as a
     * header. It needs view to be non-null on first access, which first happens in
     * onFirstVisibleToUser.
     */
    private val headerView by lazy {
        layoutInflater.inflate(
            R.layout.header_room_rank_list_view,
            view!!.mRecyclerView,
            false
        )
    }

    override fun contentViewId(): Int = R.layout.layout_rank_list

    companion object {
        /**
         * Stores each value under the key that the lazy properties and onFirstVisibleToUser read
         * back.
         */
        fun instance(
            type: RankType?,
            dayType: String,
            roomId: String? = "",
            hostId: String? = ""
        ): Fragment {
            return RoomRankListFragment().apply {
                arguments = bundleOf(
                    "rankType" to type,
                    "type" to dayType,
                    "roomId" to roomId,
                    "hId" to hostId
                )
            }
        }
    }

    override fun onFirstVisibleToUser() {
        super.onFirstVisibleToUser()
        type = arguments?.getString("type") ?: "DEFAULT"
        // Gives the gold slot a 2dp elevation rounded down to whole pixels, for example density
        // 2.75 gives 5.5 and then 5. Without a context the elevation is 0.
        ViewCompat.setElevation(
            headerView.RlGold,
            (2 * (context?.resources?.displayMetrics?.density ?: 0F)).toInt().toFloat()
        )
        adapter.setHeaderView(headerView)
        rankType?.let { adapter.setType(it) }

        // Picks the column label from the rank type. Other rank types keep the layout's own text.
        if (rankType == RankType.fortune) view!!.tips.text = "贡献钻石"
        if (rankType == RankType.like) view!!.tips.text = "收获心动"

        // Load-more is turned off, so only page 1 is requested, which is the only page
        // afterRequest processes.
        adapter.checkLoadMoreModule { it.isEnableLoadMore = false }

        // When the broadcast's "rankType" extra equals this fragment's rank type name, the
        // fragment adopts the new "showType" (keeping the old one if absent) and refreshes.
        // Fragments for other rank types still take the new type but do not reload.
        obBroadcast("com.gartemex.siyu.action.ROOM_RANK_SHOW_TYPE") { _, intent ->
            intent ?: return@obBroadcast
            type = intent.getStringExtra("showType") ?: type
            val rankType = intent.getStringExtra("rankType") ?: ""
            if (this@RoomRankListFragment.rankType.name == rankType) onRefresh()
        }
    }

    /**
     * For example, guard with room "r1" posts type, pageNo, pageSize 50, roomId "r1" and hostId to
     * chat/ranking/guard. hostId is sent even when it is empty.
     */
    override fun request(): Flowable<ResponseBody> {
        var params = mutableMapOf<String, Any>()
        params.put("type",type)
        params.put("pageNo",page)
        params.put("pageSize",50)
        if (roomId.isNotEmpty()) {
            params["roomId"] = roomId
        }
        if (rankType == RankType.guard) {
            params["hostId"] = hostId
        }
        return Api.get().post("chat/ranking/${rankType.name}", params.toRequestBody())
    }

    override fun afterRequest() {
        super.afterRequest()
        // The header and the user's own row are built only from the first page.
        if (page != 1) return
        var me = getLoginUserInfo()
        view!!.avatar.setImageURI("", me?.avatar)
        view!!.tvNick.setText(me?.nickName)

        var myRanked: RankBean? = null
        // The whole list is scanned, so if the user appears more than once, the last match sets
        // the icon and amount.
        mDatas.forEach {
            if (it.userId.equals(me?.userId)) {
                view!!.iv_level.setImageURI(it.titleIconUrl)
                var df = DecimalFormat("0.0")
                val contribution = getGiftNumber(it.numberTotal)
                view!!.zs.text = contribution
                myRanked = it
            }
        }
        // When the user is not in the list, the label is set and the amount shows 0.
        if (myRanked == null) {
            view!!.tvNo.text = "未上榜"
            view!!.zs.text = "0"
        } else {
            // The rank comes from the full list before the top three are removed, so index 4 shows
            // "5".
            view!!.tvNo.text = mDatas.indexOf(myRanked!!).plus(1).toString()
        }

        // The first three entries go to the header, the list keeps the rest
        when {
            // With more than three entries, indexes 0–2 fill the header and the rest stay in the
            // list. For example, 10 entries leave 7 rows in the list.
            mDatas.size > 3 -> {
                mDatas.subList(0, 3).forEachIndexed { index, rank ->
                    setTopUserView(index, rank)
                }
                var datas = arrayListOf<RankBean>()
                mDatas.size.let { it -> for (i in 0 until it) if (i > 2) datas.add(mDatas[i]) }
                mDatas.clear()
                mDatas.addAll(datas)
            }

            // With three or fewer entries, empty podium slots get null so data left from an
            // earlier refresh is cleared. The list is emptied so only the header shows.
            mDatas.size == 0 -> {
                setTopUserView(0, null)
                setTopUserView(1, null)
                setTopUserView(2, null)
                mDatas.clear()
            }
            mDatas.size == 1 -> {
                setTopUserView(0, mDatas[0])
                setTopUserView(1, null)
                setTopUserView(2, null)
                mDatas.clear()
            }
            mDatas.size == 2 -> {
                setTopUserView(0, mDatas[0])
                setTopUserView(1, mDatas[1])
                setTopUserView(2, null)
                mDatas.clear()
            }
            mDatas.size == 3 -> {
                mDatas.forEachIndexed { index, rank ->
                    setTopUserView(index, rank)
                }
                mDatas.clear()
            }
        }

        // mDatas was changed in place, so the adapter must be told to redraw.
        adapter.notifyDataSetChanged()
    }

    /**
     * Index 0, 1 and 2 map to the gold, silver and copper slots, and any other index does nothing.
     * A null bean blanks the slot and hides its amount. Only the gold slot shows or hides the
     * ivFirstRank badge.
     */
    private fun setTopUserView(index: Int, rankBean: RankBean? = null) {
        var df = DecimalFormat("0.0")
        when (index) {
            0 -> {
                rankBean?.also {
                    headerView.avatar_gold.setImageURI(it.decorateAvatarUrl, it.avatar)
                    headerView.iv_gold_level.setImageURI(it.titleIconUrl)
                    headerView.tv_nick_gold.text = it.nickName
                    headerView.ivFirstRank.visible()
                    val contribution = getGiftNumber(it.numberTotal)
                    // Fortune shows the plain amount with a diamond icon. Like formats the amount
                    // through R.string.gongxian. Other rank types leave the text as it was.
                    if (rankType == RankType.fortune) {
                        headerView.one_contribution.text = contribution
                        setDrawableLift(headerView.one_contribution)
                    }
                    headerView.one_contribution.visible()
                    if (rankType == RankType.like) headerView.one_contribution.text = String.format(
                        getString(R.string.gongxian),
                        contribution
                    )
                    // Tapping the avatar opens UserInfoActivity with "id" set to the user id, or
                    // "" when there is none, using request code 20.
                    headerView.avatar_gold.setOnClickListener { _ ->
                        val intent = Intent(context, UserInfoActivity::class.java)
                        fillIntentArguments(intent, arrayOf<Pair<String, Any?>>("id" to (it.userId ?: "")))
                        startActivityForResult(intent, 20)
                    }
                } ?: run {
                    headerView.ivFirstRank.gone()
                    headerView.one_contribution.invisible()
                    headerView.one_contribution.text = ""
                    headerView.avatar_gold.setImageURI("", "")
                    headerView.iv_gold_level.setImageURI("")
                    headerView.tv_nick_gold.text = ""
                }
            }
            1 -> {
                rankBean?.also {
                    headerView.avatar_silver.setImageURI(it.decorateAvatarUrl, it.avatar)
                    headerView.iv_silver_level.setImageURI(it.titleIconUrl)
                    headerView.tv_nick_silver.text = it.nickName
                    val contribution = getGiftNumber(it.numberTotal)
                    if (rankType == RankType.fortune) {
                        headerView.two_contribution.text = contribution
                        setDrawableLift(headerView.two_contribution)
                    }
                    headerView.two_contribution.visible()
                    if (rankType == RankType.like) headerView.two_contribution.text =
                        String.format(getString(R.string.gongxian), contribution)
                    headerView.avatar_silver.setOnClickListener { _ ->
                        val intent = Intent(context, UserInfoActivity::class.java)
                        fillIntentArguments(intent, arrayOf<Pair<String, Any?>>("id" to (it.userId ?: "")))
                        startActivityForResult(intent, 20)
                    }
                } ?: run {
                    headerView.two_contribution.invisible()
                    headerView.two_contribution.text = ""
                    headerView.avatar_silver.setImageURI("", "")
                    headerView.iv_silver_level.setImageURI("")
                    headerView.tv_nick_silver.text = ""
                }
            }
            2 -> {
                rankBean?.also {
                    headerView.avatar_copper.setImageURI(it.decorateAvatarUrl, it.avatar)
                    headerView.iv_copper_level.setImageURI(it.titleIconUrl)
                    headerView.tv_nick_copper.text = it.nickName
                    val contribution = getGiftNumber(it.numberTotal)
                    if (rankType == RankType.fortune) {
                        headerView.three_contribution.text = contribution
                        setDrawableLift(headerView.three_contribution)
                    }
                    headerView.three_contribution.visible()
                    if (rankType == RankType.like) headerView.three_contribution.text =
                        String.format(getString(R.string.gongxian), contribution)
                    headerView.avatar_copper.setOnClickListener { _ ->
                        val intent = Intent(context, UserInfoActivity::class.java)
                        fillIntentArguments(intent, arrayOf<Pair<String, Any?>>("id" to (it.userId ?: "")))
                        startActivityForResult(intent, 20)
                    }
                } ?: run {
                    headerView.three_contribution.invisible()
                    headerView.three_contribution.text = ""
                    headerView.avatar_copper.setImageURI("", "")
                    headerView.iv_copper_level.setImageURI("")
                    headerView.tv_nick_copper.text = ""
                }
            }
        }
    }

    /**
     * Puts the diamond icon on the left of the text view with 10px padding.
     */
    fun setDrawableLift(view: AppCompatTextView) {
        val drawable =
            resources.getDrawable(R.mipmap.ic_chatroom_rankinglist_diamond)
        // setCompoundDrawables uses the drawable's own bounds, so they are set to its minimum size
        // first or the icon would not be sized.
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        view.compoundDrawablePadding = 10
        view.setCompoundDrawables(drawable, null, null, null)
    }
}
