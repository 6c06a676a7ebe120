/*
 * Binds one image feed post into its row. It chooses a grid column count from the number of
 * attached files, fills a nested RecyclerView with a fresh HomeDynamicImageAdapter, and opens a
 * full-screen ImagePreview at the tapped image. It also binds the author header, the like and
 * comment counts, the VIP badge and the follow and greeting controls. The body text starts folded
 * to three lines, and item.isUnfold stores whether it is expanded, so a row bound again keeps that
 * state.
 */
package com.gartemex.siyu.ui.main.adapter.provider

import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cc.shinichi.library.ImagePreview
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.visible
import cn.kt.baselib.utils.interval
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.net.Gender
import com.gartemex.siyu.net.StateBoolean
import com.gartemex.siyu.ui.main.adapter.HomeDynamicImageAdapter
import com.gartemex.siyu.ui.main.bean.DynamicBean
import com.gartemex.siyu.ui.main.bean.DynamicFile
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.setImageUri
import com.gartemex.siyu.util.setSelected

class HomeDynamicImageProvider : BaseItemProvider<DynamicBean>() {

    /**
     * Read on every bind: when true, the follow button and greeting icon are hidden on every row;
     * when false, each row decides from its own item.
     */
    var isUserInfoShow = false

    /**
     * View type 1 makes the multi-type adapter route image posts to this provider; the text
     * provider answers 0.
     */
    override val itemViewType: Int get() {
        return 1
    }

    override val layoutId: Int get() {
        return R.layout.item_home_dynamic_image
    }

    /**
     * Runs once per created holder rather than on every bind. A fixed size and no nested scrolling
     * keep the inner grid from scrolling on its own inside the feed.
     */
    override fun onViewHolderCreated(viewHolder: BaseViewHolder, viewType: Int) {
        super.onViewHolderCreated(viewHolder, viewType)
        viewHolder.getViewOrNull<RecyclerView>(R.id.rv_content)?.apply {
            setHasFixedSize(true)
            isNestedScrollingEnabled = false
        }
    }

    override fun convert(helper: BaseViewHolder, item: DynamicBean) {
        val rvContent = helper.getView<RecyclerView>(R.id.rv_content)
        //设置3列两列还是一列布局
        val itemCount = item.files?.size ?: 0
        // Column rule: 1 file gives one column, 2 or 4 files give two columns (2x1 or 2x2), and
        // any other count, including 0 or 3, gives three columns. For example, 5 files lay out as
        // a row of 3 and a row of 2.
        when (itemCount) {
            4, 2 -> {
                rvContent.layoutManager = GridLayoutManager(context, 2)
            }
            1 -> {
                rvContent.layoutManager = GridLayoutManager(context, 1)
            }
            else -> {
                rvContent.layoutManager = GridLayoutManager(context, 3)
            }
        }
        // Copies the files into a non-null list shared by the adapter and the click lambda; null
        // files gives an empty grid. A new adapter is built on each bind.
        val files = arrayListOf<DynamicFile>()
        item.files?.let(files::addAll)
        val adapter = HomeDynamicImageAdapter(files)
        rvContent.adapter = adapter
        // The clicked position indexes straight into the URL list, because both come from the same
        // files list in the same order.
        adapter.setOnItemClickListener { _, _, position ->
            val originalPics = files.map { it.resourcesUrl }
            ImagePreview.getInstance()
                .setContext(context)
                .setIndex(position)
                .setImageList(originalPics)
                .setEnableClickClose(false)
                .setEnableDragClose(true)
                .setShowDownButton(false)
                .start()
        }

        // setGone(id, true) hides a view. tvGame is hidden by an empty skillId, not by skillName,
        // and tvContent is hidden when content is null or empty.
        helper.setImageUri(R.id.ivAvatar, item.userAvatar)
            .setImageUri(R.id.ivLabel, item.titleIconUrl)
            .setSelected(R.id.ivGender, item.sex == Gender.FEMALE)
            .setText(R.id.tvName, item.userNickName)
            .setText(R.id.tvGame, item.skillName)
            .setGone(R.id.tvGame, item.skillId.isNullOrEmpty())
            .setGone(R.id.tvContent, item.content.isNullOrEmpty())
            .setText(R.id.tvLocation, item.address)
            .setGone(R.id.tvLocation, item.address.isNullOrEmpty())
            .setText(R.id.tvTime, item.createTime?.interval())
            .setText(R.id.tvGiveShow, item.giveShow)
            .setImageResource(
                R.id.ivLike, if (item.give == StateBoolean.YES) {
                    R.mipmap.ic_dynamic_like
                } else {
                    R.mipmap.ic_dynamic_like_normal
                }
            )
            .setText(R.id.tvCommentShow, item.commentShow)
        // The badge is made visible again whenever a URL exists, because a recycled row may have
        // hidden it for an earlier item.
        if (item.vipIconUrl.isNullOrEmpty()) {
            helper.setGone(R.id.ivVip, true)
        } else {
            helper.setImageUri(R.id.ivVip, item.vipIconUrl)
            helper.setGone(R.id.ivVip, false)
        }

        // Otherwise the follow button hides when the user is already followed or the post is the
        // logged-in user's own, and the greeting icon hides when greatGod is 0.
        if (isUserInfoShow) {
            helper.setGone(R.id.tvViewAttention, true)
                .setGone(R.id.ivHi, true)
        } else {
            //显示或隐藏关注或私聊
            helper.setGone(
                R.id.tvViewAttention,
                item.focus == StateBoolean.YES || item.userId == loginUser()
            )
                .setGone(R.id.ivHi, item.greatGod == 0)
        }

        val tvContent = helper.getView<TextView>(R.id.tvContent)
        val tvContentUnfold = helper.getView<TextView>(R.id.tvContentUnfold)
        if (item.isUnfold) {
            tvContent.maxLines = Integer.MAX_VALUE
            tvContent.text = item.content
            tvContentUnfold.gone()
        } else {
            tvContent.maxLines = 3
            tvContent.text = item.content
            // lineCount is only valid after layout, so the check is posted. The maxLines == 3
            // guard skips it if the user unfolded first. For example, 5 lines shows the unfold
            // control, while 2 lines sets isUnfold so later binds skip measuring.
            tvContent.post {
                if (tvContent.maxLines == 3) {
                    if (tvContent.lineCount > 3) {
                        tvContentUnfold.visible()
                    } else {
                        item.isUnfold = true
                        tvContentUnfold.gone()
                    }
                }
            }
        }
        // Expanding writes isUnfold to the item, so the expanded state survives recycling.
        tvContentUnfold.setOnClickListener {
            tvContent.maxLines = Integer.MAX_VALUE
            item.isUnfold = true
            tvContentUnfold.gone()
        }
    }
}
