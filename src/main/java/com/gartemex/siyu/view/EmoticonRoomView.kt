/*
 * Fills the given ViewPager with one GridView per category from StickerManager. Each page is built
 * in instantiateItem and removed in destroyItem, so only the pages the pager keeps alive exist.
 * Paging updates the bottom counter and passes the position to the category callback, and
 * showStickers moves to a page directly. Each grid cell decodes its sticker from the app's assets
 * on every getView call.
 */
package com.gartemex.siyu.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.netease.nim.uikit.business.session.emoji.IEmoticonCategoryChanged
import com.netease.nim.uikit.business.session.emoji.IEmoticonSelectedListener
import com.netease.nim.uikit.business.session.emoji.StickerItem
import com.netease.nim.uikit.business.session.emoji.StickerManager

/**
 * Sticker pager of the room sticker dialog: one page (a grid) per sticker category; a tap sends
 * the sticker to the listener, paging tells the category callback which tab to check. bottom
 * (layout_scr_bottom) shows "page / pages".
 */
class EmoticonRoomView(
    @Suppress("UNUSED_PARAMETER") context: Context?,
    private val listener: IEmoticonSelectedListener,
    private val pager: ViewPager,
    private val bottom: View?
) {
    private var categoryChanged: IEmoticonCategoryChanged? = null
    /**
     * Read once here; pager positions, the callback index and the counter all index this list.
     */
    private val categories = StickerManager.getInstance().categories

    init {
        pager.adapter = object : PagerAdapter() {
            override fun getCount() = categories.size
            // instantiateItem returns the page view itself as the key, so checking identity with
            // the view is the whole test.
            override fun isViewFromObject(view: View, obj: Any) = view === obj
            override fun instantiateItem(container: ViewGroup, position: Int): Any =
                page(container.context, categories[position].stickers).also { container.addView(it) }

            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) = container.removeView(obj as View)
        }
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                showIndex(position)
                categoryChanged?.onCategoryChanged(position)
            }
        })
    }

    fun setCategoryChangCheckedCallback(callback: IEmoticonCategoryChanged) {
        categoryChanged = callback
    }

    fun showStickers(index: Int) {
        if (index !in categories.indices) return
        pager.currentItem = index
        // Setting currentItem to the page already shown fires no onPageSelected, so the counter is
        // updated here as well.
        showIndex(index)
    }

    /**
     * Counts from 1: index 2 of 5 categories shows "3/5". A bottom view that is not a TextView is
     * left alone.
     */
    private fun showIndex(index: Int) {
        (bottom as? TextView)?.text = "${index + 1}/${categories.size}"
    }

    private fun page(ctx: Context, stickers: List<StickerItem>): GridView = GridView(ctx).apply {
        numColumns = 4
        adapter = object : android.widget.BaseAdapter() {
            override fun getCount() = stickers.size
            override fun getItem(position: Int) = stickers[position]
            override fun getItemId(position: Int) = position.toLong()
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val size = (64 * ctx.resources.displayMetrics.density).toInt()
                // A recycled ImageView keeps its 64dp square layout params and only gets a new
                // drawable.
                val iv = (convertView as? ImageView) ?: ImageView(ctx).apply { layoutParams = android.widget.AbsListView.LayoutParams(size, size) }
                // A missing or unreadable asset leaves the cell blank instead of failing the grid.
                iv.setImageDrawable(try {
                    ctx.assets.open(stickers[position].assetPath).use { Drawable.createFromStream(it, null) }
                } catch (e: Exception) {
                    null
                })
                return iv
            }
        }
        setOnItemClickListener { _, _, position, _ ->
            listener.onStickerSelected(stickers[position].category, stickers[position].name)
        }
    }
}
