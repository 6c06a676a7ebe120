/*
 * Backs a grid of local media thumbnails, with an optional camera cell at position 0 that shifts
 * every media index by one. setData supplies the list and clears the selection, while select and
 * setDefaultSelected fill the selected list that bindData reads to draw checkmarks and masks.
 * getView inflates or recycles a cell, keeps its ViewHolder in the view tag, and bindData loads
 * the file through Fresco, resized to the cell width computed once at construction.
 */
package com.fennebex.picker.adapter

import android.content.Context
import android.graphics.Point
import android.net.Uri
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.BaseAdapter
import android.widget.ImageView
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.fennebex.picker.R
import com.fennebex.picker.bean.Media

class ImageGridAdapter(private val mContext: Context,
                       showCamera: Boolean, column: Int) : BaseAdapter() {

    /**
     * Defaults to true but the constructor argument overwrites it in init.
     */
    private var showCamera: Boolean = true
    private val mInflater: LayoutInflater
    /**
     * Square cell side in pixels, the screen width divided by the column count with integer
     * division, e.g. 1080 / 3 = 360; also used as the decode size.
     */
    val mGridWidth: Int
    private var showSelectIndicator: Boolean = true

    private var mMedia: MutableList<Media> = mutableListOf()
    /**
     * Selection is matched with contains and remove, so it follows the equality of Media.
     */
    private val mSelectedMedia: MutableList<Media> = mutableListOf()


    init {
        mInflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        this.showCamera = showCamera
        val manager = mContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        if (Build.VERSION.SDK_INT >= 13) {
            val point = Point()
            manager.defaultDisplay.getSize(point)
            mGridWidth = point.x / column
        } else {
            mGridWidth = manager.defaultDisplay.width / column
        }
    }

    fun showSelectIndicator(b: Boolean) {
        showSelectIndicator = b
    }

    /**
     * Toggles membership: a second call on the same item unselects it.
     */
    fun select(media: Media) {
        if (mSelectedMedia.contains(media)) {
            mSelectedMedia.remove(media)
        } else {
            mSelectedMedia.add(media)
        }
        notifyDataSetChanged()
    }

    fun setShowCamera(b: Boolean) {
        if (showCamera == b) return

        showCamera = b
        notifyDataSetChanged()
    }

    fun isShowCamera(): Boolean {
        return showCamera
    }

    /**
     * Paths resolve only against the current media list, so setData must run first or nothing is
     * found; unknown paths are skipped.
     */
    fun setDefaultSelected(resultList: ArrayList<String>) {
        for (path in resultList) {
            val image = getImageByPath(path)
            if (image != null) {
                mSelectedMedia.add(image)
            }
        }
        // Redraws only when at least one item is selected in total.
        if (mSelectedMedia.size > 0) {
            notifyDataSetChanged()
        }
    }

    private fun getImageByPath(path: String): Media? {
        if (mMedia.isNotEmpty()) {
            for (mediaFile in mMedia) {
                // Path comparison ignores case.
                if (mediaFile.path.equals(path, true)) {
                    return mediaFile
                }
            }
        }
        return null
    }


    /**
     * Keeps the caller's list itself rather than a copy; null or empty input leaves an empty grid.
     */
    fun setData(media: MutableList<Media>?) {
        mSelectedMedia.clear()

        if (media != null && media.size > 0) {
            mMedia = media
        } else {
            mMedia.clear()
        }

        notifyDataSetChanged()
    }


    override fun getItemViewType(position: Int): Int {
        return if (showCamera) {
            if (position == 0) TYPE_CAMERA else TYPE_NORMAL
        } else TYPE_NORMAL
    }

    override fun getViewTypeCount(): Int {
        // Camera and image cells are separate types so a recycled image cell is never handed to
        // the camera slot.
        return 2
    }

    override fun getCount(): Int {
        return if (showCamera) mMedia.size + 1 else mMedia.size
    }

    override fun getItem(i: Int): Media? {
        return if (showCamera) {
            // With the camera shown, position 3 maps to mMedia[2]; position 0 has no media and
            // yields null.
            if (i == 0) null else mMedia[i - 1]
        } else {
            mMedia[i]
        }
    }

    override fun getItemId(i: Int): Long {
        return i.toLong()
    }

    override fun getView(i: Int, convertView: View?, viewGroup: ViewGroup): View {
        if (isShowCamera() && i == 0) {
            // The camera cell is inflated anew each time; convertView is not reused for it.
            return mInflater.inflate(R.layout.list_item_camera, viewGroup, false)
        }
        // Constructing ViewHolder stores it as the view's tag, which the cast below depends on.
        val view = convertView ?: mInflater.inflate(R.layout.list_item_image, viewGroup, false).also { ViewHolder(it) }
        // 复用的视图已通过 ViewHolder 绑定了 tag
        val holder = view.tag as ViewHolder
        holder.bindData(getItem(i))
        return view
    }

    inner class ViewHolder(view: View) {
        var image: SimpleDraweeView
        var indicator: ImageView
        var mask: View

        init {
            image = view.findViewById<View>(R.id.image) as SimpleDraweeView
            indicator = view.findViewById<View>(R.id.checkmark) as ImageView
            mask = view.findViewById(R.id.mask)
            view.tag = this
        }

        fun bindData(data: Media?) {
            // Null means the camera slot, which has nothing to bind.
            if (data == null) {
                return
            }
            if (showSelectIndicator) {
                indicator.visibility = View.VISIBLE
                if (mSelectedMedia.contains(data)) {// 设置选中状态
                    indicator.setImageResource(R.drawable.btn_selected)
                    mask.visibility = View.VISIBLE
                } else {// 未选择
                    indicator.setImageResource(R.drawable.btn_unselected)
                    mask.visibility = View.GONE
                }
            } else {
                indicator.visibility = View.GONE
            }

            // Decodes the local file at the cell size and rotates it from its orientation data.
            val request = ImageRequestBuilder
                .newBuilderWithSource(Uri.parse("file://" + data.path))
                .setLocalThumbnailPreviewsEnabled(true)
                .setAutoRotateEnabled(true)
                .setResizeOptions(ResizeOptions(mGridWidth, mGridWidth)).build()
            val controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(image.controller)
                .build()
            image.controller = controller
        }
    }

    companion object {
        /**
         * View type values must stay in 0 until getViewTypeCount minus one.
         */
        private val TYPE_CAMERA = 0
        private val TYPE_NORMAL = 1
    }
}
