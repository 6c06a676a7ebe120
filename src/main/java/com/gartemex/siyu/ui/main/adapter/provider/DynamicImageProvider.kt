/*
 * Binds a feed entry with attached files into a row that shows those files in a nested grid, along
 * with author, skill and price, location, time and counters. onViewHolderCreated sets up the
 * nested RecyclerView once per holder. convert runs on every bind: it picks a column count from
 * the file count, builds a fresh DynamicImageAdapter over a copy of the files, fills the text
 * views, and wires taps on a grid cell to a full-screen ImagePreview that opens at the tapped
 * image.
 */
package com.gartemex.siyu.ui.main.adapter.provider

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cc.shinichi.library.ImagePreview

import cn.kt.baselib.utils.format
import cn.kt.baselib.utils.interval

import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.net.StateBoolean
import com.gartemex.siyu.ui.main.adapter.DynamicImageAdapter
import com.gartemex.siyu.ui.main.bean.DynamicBean
import com.gartemex.siyu.ui.main.bean.DynamicFile
import com.gartemex.siyu.util.setAgeGenderVip
import com.gartemex.siyu.util.setImageUri
import com.gartemex.siyu.util.setSelected

class DynamicImageProvider : BaseItemProvider<DynamicBean>() {

    /**
     * Type 1 keeps this row apart from DynamicTextProvider, which binds the same DynamicBean type
     * under type 0 in the feed.
     */
    override val itemViewType: Int get() {
        return 1
    }

    override val layoutId: Int get() {
        return R.layout.item_home_nearby_dynamic_img
    }

    /**
     * This runs once per created holder, not on each bind. getViewOrNull tolerates a layout
     * without rv_content. Turning off nested scrolling stops the inner grid from scrolling on its
     * own inside the outer list.
     */
    override fun onViewHolderCreated(viewHolder: BaseViewHolder, viewType: Int) {
        super.onViewHolderCreated(viewHolder, viewType)

        val view = viewHolder.getViewOrNull<RecyclerView>(R.id.rv_content)
        if (view != null) {
            view.setHasFixedSize(true)
            view.isNestedScrollingEnabled = false
        }
    }

    override fun convert(helper: BaseViewHolder, item: DynamicBean) {
        val view = helper.getView<RecyclerView>(R.id.rv_content)
        // One file gives one column, and two or four files give two columns, so four files form a
        // 2x2 block. Any other count, including 0, 3 and 5 or more, gives three columns, so five
        // files lay out as rows of 3 and 2. The manager is replaced on every bind because a
        // recycled holder may have shown a different count.
        when (item.files?.size ?: 0) {
            1 -> {
                view.layoutManager = GridLayoutManager(context, 1)
            }
            2, 4 -> {
                view.layoutManager = GridLayoutManager(context, 2)
            }
            else -> {
                view.layoutManager = GridLayoutManager(context, 3)
            }
        }

        // A null file list becomes an empty grid. The click listener below reads this same list,
        // so preview positions line up with grid cells.
        val images = arrayListOf<DynamicFile>()
        if (item.files != null) {
            images.addAll(item.files!!)
        }
        // A new adapter is created on each bind, which drops whatever files the recycled holder
        // showed before.
        val adapter = DynamicImageAdapter(images)
        view.adapter = adapter
        // setGone hides a view when passed true. Skill and price hide when skillId is null or
        // empty. Content hides when content is null or empty. Both location views hide when
        // address is null or empty, although the text shown is distanceStr. Like is selected only
        // when give equals StateBoolean.YES.
        helper.setText(R.id.tv_content, item.content)
            .setImageUri(R.id.iv_avatar, item.userAvatar)
            .setAgeGenderVip(
                R.id.tvAge, item.birthday, item.sex, item.vipIconUrl, item.titleIconUrl
            )
            .setText(R.id.tv_nickname, item.userNickName)
            .setText(R.id.tv_skill, item.skillName)
            .setText(
                R.id.tv_price, "${item.money.format()}币/${item.chargingType?.value}"
            )
            .setGone(R.id.tv_skill, item.skillId.isNullOrEmpty())
            .setGone(R.id.tv_price, item.skillId.isNullOrEmpty())
            //动态内容
            .setGone(R.id.tv_content, item.content?.isEmpty() ?: true)
            .setGone(R.id.location_view, item.address?.isEmpty() ?: true)
            .setGone(R.id.tv_location, item.address?.isEmpty() ?: true)
            .setText(R.id.tv_location, item.distanceStr)
            .setText(R.id.tv_time, item.createTime?.interval())
            .setSelected(R.id.tv_like, item.give == StateBoolean.YES)
            .setText(R.id.tv_like, item.giveShow)
            .setText(R.id.tv_comment, item.commentShow)
            .setText(R.id.tv_reward, item.rewardShow)

        // The lambda's adapter and view parameters shadow the outer ones. position indexes into
        // images, so setIndex opens the preview on the tapped file. Tap-to-close is off,
        // drag-to-close is on, and the download button is hidden.
        adapter.setOnItemClickListener { adapter, view, position ->
            val imgList = images.map { file -> file.resourcesUrl }
            ImagePreview.getInstance().setContext(context)
                .setIndex(position)
                .setImageList(imgList)
                .setEnableClickClose(false)
                .setEnableDragClose(true)
                .setShowDownButton(false)
                .start()
        }
    }
}
