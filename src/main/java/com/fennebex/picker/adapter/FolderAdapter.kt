/*
 * Backs a folder list whose position 0 is an extra row standing for all media, followed by one row
 * per Folder. Row 0 shows the summed media count of all folders and the cover of the first folder.
 * The other rows are filled by ViewHolder.bindData with the folder's name, path, count and cover.
 * Covers are loaded through Fresco and decoded at the square folder_cover_size dimension. setData
 * and setSelectIndex change what is shown and refresh the list through notifyDataSetChanged.
 */
package com.fennebex.picker.adapter

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.request.ImageRequest
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.fennebex.picker.R
import com.fennebex.picker.bean.Folder
import com.fennebex.picker.bean.Media

class FolderAdapter(private val mContext: Context, private val type: Media.TYPE) : BaseAdapter() {

    /**
     * Starts as an empty list, and setData may replace it with the list the caller passed, which
     * is then held by reference.
     */
    private var mFolders: MutableList<Folder>? = ArrayList()
    private val mInflater: LayoutInflater
    var mImageSize: Int = 0
    /**
     * Adapter position of the selected row, where 0 is the all-media row.
     */
    var lastSelected: Int = 0

    init {
        mInflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        this.mImageSize =
            mContext.resources.getDimensionPixelOffset(R.dimen.folder_cover_size)
    }

    /**
     * A non-empty list replaces the current one, while null or an empty list clears whatever list
     * is currently held, which may be one an earlier caller passed in.
     */
    fun setData(folders: MutableList<Folder>?) {
        if (folders != null && folders.size > 0) {
            mFolders = folders
        } else {
            mFolders!!.clear()
        }
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        // One extra for the all-media row, so an empty folder list still yields a count of 1.
        return mFolders!!.size + 1
    }

    override fun getItem(i: Int): Folder? {
        // Positions shift by one past the extra row: position 3 returns mFolders[2], and position
        // 0 returns null.
        return if (i == 0) null else mFolders!![i - 1]
    }

    override fun getItemId(i: Int): Long {
        return i.toLong()
    }

    override fun getView(i: Int, view: View?, viewGroup: ViewGroup): View? {
        var holder: ViewHolder?
        var imageUrl: Uri
        var request: ImageRequest
        val view1: View?
        if (view == null) {
            // A new row is inflated only when there is no view to recycle; a recycled view brings
            // its ViewHolder back through its tag.
            view1 = mInflater.inflate(R.layout.list_item_folder, viewGroup, false)
            holder = ViewHolder(view1)

            view1.tag = holder
        } else {
            view1 = view
            holder = view.tag as ViewHolder
        }
        if (holder != null) {
            if (i == 0) {
                if (type == Media.TYPE.IMAGE) {
                    holder.name.setText(R.string.folder_all)
                    holder.size.setText(
                        String.format(
                            "%d%s",
                            totalImageSize,
                            mContext.resources.getString(R.string.photo_unit)
                        )
                    )
                } else {
                    holder.name.setText(R.string.folder_all_video)
                    holder.size.setText(
                        String.format(
                            "%d%s",
                            totalImageSize,
                            mContext.resources.getString(R.string.video_unit)
                        )
                    )
                }
                holder.path.setText("/sdcard")

                // The all-media cover comes from the first folder only; with no folders the cover
                // view is left as it is.
                if ((if (mFolders != null) mFolders!!.size else 0) > 0) {
                    val f = mFolders!![0]


                    imageUrl = Uri.parse("file://" + f.cover?.path)

                    // Resizing to mImageSize on both sides keeps the decoded bitmap small, and
                    // passing the old controller lets Fresco reuse it for the recycled view.
                    request = ImageRequestBuilder.newBuilderWithSource(imageUrl)
                        .setLocalThumbnailPreviewsEnabled(true)
                        .setAutoRotateEnabled(true)
                        .setResizeOptions(ResizeOptions(mImageSize, mImageSize))
                        .build()

                    val controller = Fresco.newDraweeControllerBuilder()
                        .setImageRequest(request)
                        .setOldController(holder.cover.controller)
                        .build()

                    holder.cover.controller = controller


                }
            } else {
                holder.bindData(getItem(i))
            }
            // INVISIBLE rather than GONE keeps the indicator's space, so row layout does not shift
            // when the selection changes.
            if (lastSelected == i) {
                holder.indicator.visibility = View.VISIBLE
            } else {
                holder.indicator.visibility = View.INVISIBLE
            }
        }
        return view1
    }

    /**
     * A folder with null media counts as zero here, while bindData shows "*" in that case.
     */
    private val totalImageSize: Int
        get() {
            var result = 0
            if (mFolders != null && mFolders!!.size > 0) {
                // Example: folders holding 3 and 5 items give 8.
                for (f in mFolders!!) {
                    result += f.media?.size ?: 0
                }
            }
            return result
        }

    fun getSelectIndex(): Int {
        return lastSelected
    }

    fun setSelectIndex(i: Int) {
        // An unchanged index returns early, so the list is not redrawn for nothing.
        if (lastSelected == i) return
        lastSelected = i
        notifyDataSetChanged()
    }

    /**
     * Inner so that bindData can read the adapter's type, mContext and mImageSize.
     */
    inner class ViewHolder(view: View) {
        var cover: SimpleDraweeView = view.findViewById<View>(R.id.cover) as SimpleDraweeView
        var name: TextView = view.findViewById<View>(R.id.name) as TextView
        var path: TextView = view.findViewById<View>(R.id.path) as TextView
        var size: TextView = view.findViewById<View>(R.id.size) as TextView
        var indicator: ImageView

        init {
            indicator = view.findViewById<View>(R.id.indicator) as ImageView
            view.tag = this
        }

        fun bindData(data: Folder?) {
            // A null folder returns before any view is touched, so the row keeps its previous
            // content.
            if (data == null) return
            name.text = data.name
            path.text = data.path
            val medias = data.media
            if (medias != null) {
                // Example: a folder of 12 images shows "12" followed by the photo_unit string.
                if (type == Media.TYPE.IMAGE) size.text =
                    String.format(
                        "%d%s", medias.size,
                        mContext.resources.getString(R.string.photo_unit)
                    )
                else size.text =
                    String.format(
                        "%d%s", medias.size,
                        mContext.resources.getString(R.string.video_unit)
                    )
            } else {
                if (type == Media.TYPE.IMAGE) {
                    size.text =
                        String.format(
                            "*%s",
                            mContext.resources.getString(R.string.photo_unit)
                        )
                } else {
                    size.text =
                        String.format(
                            "*%s",
                            mContext.resources.getString(R.string.video_unit)
                        )
                }
            }


            // Loads the folder's cover the same way row 0 loads the first folder's cover.
            val imageUrl: Uri = Uri.parse("file://" + data.cover?.path)
            val request = ImageRequestBuilder.newBuilderWithSource(imageUrl)
                .setLocalThumbnailPreviewsEnabled(true)
                .setAutoRotateEnabled(true)
                .setResizeOptions(ResizeOptions(mImageSize, mImageSize))
                .build()
            val controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(cover.controller)
                .build()

            cover.controller = controller


        }
    }

}
