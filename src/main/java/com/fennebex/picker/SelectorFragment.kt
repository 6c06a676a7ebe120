/*
 * The view is built in code: a three-column grid above a folder label. onViewCreated starts a
 * thread that queries the media store and posts the result to the main thread. There show() fills
 * allMedia and groups it into folders by parent directory. The folder popup switches the grid
 * between all media, with the camera cell, and one folder, without it. A tap on the grid either
 * starts the camera, reports a single pick, or toggles the item in selected, and each outcome goes
 * to the host through Callback. A camera result is saved as a JPEG and reported as a File.
 */
package com.fennebex.picker

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import android.widget.LinearLayout
import android.widget.ListPopupWindow
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.fennebex.picker.adapter.FolderAdapter
import com.fennebex.picker.adapter.ImageGridAdapter
import com.fennebex.picker.bean.Folder
import com.fennebex.picker.bean.Media
import java.io.File
import java.io.FileOutputStream

/**
 * Grid of the device's pictures (or videos with "select_media_mode" = 2), newest first, with a camera
 * cell in front and a folder chooser below. "select_count_mode" = 1 lets several be picked, else one
 * tap picks one. The host activity implements [Callback].
 */
class SelectorFragment : Fragment() {

    /**
     * Picks are reported by path. onSingleImageSelected is used in single mode; onImageSelected
     * and onImageUnselected are used as multi-mode picks toggle on and off.
     */
    interface Callback {
        fun onSingleImageSelected(path: String?)
        fun onImageSelected(path: String?)
        fun onImageUnselected(path: String?)
        fun onCameraShot(imageFile: File?)
        /** true when the host handled the camera cell itself */
        fun onCameraClick(): Boolean
    }

    private var callback: Callback? = null
    /**
     * This is lazy, so the arguments are read on first use. Any mode value other than 2, or no
     * arguments at all, means images.
     */
    private val type by lazy {
        if (arguments?.getInt("select_media_mode", 0) == 2) Media.TYPE.VIDEO else Media.TYPE.IMAGE
    }
    private val multi by lazy { arguments?.getInt("select_count_mode", 0) == 1 }
    private val allMedia = ArrayList<Media>()
    private val folders = ArrayList<Folder>()
    private lateinit var gridAdapter: ImageGridAdapter
    private lateinit var folderAdapter: FolderAdapter
    private lateinit var tvFolder: TextView

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement Callback leaves this null, and every report is then
        // skipped through the safe calls.
        callback = context as? Callback
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val ctx = requireContext()
        // Selection marks are shown on the grid only in multi mode.
        gridAdapter = ImageGridAdapter(ctx, true, 3).apply { showSelectIndicator(multi) }
        folderAdapter = FolderAdapter(ctx, type)
        val grid = GridView(ctx).apply {
            numColumns = 3
            adapter = gridAdapter
            setOnItemClickListener { _, _, position, _ -> onItemClick(position) }
        }
        tvFolder = TextView(ctx).apply {
            setText(if (type == Media.TYPE.IMAGE) R.string.folder_all else R.string.folder_all_video)
            gravity = Gravity.CENTER_VERTICAL
            val pad = (12 * resources.displayMetrics.density).toInt()
            setPadding(pad, pad, pad, pad)
            setOnClickListener { showFolders(it) }
        }
        return LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            // -1 is MATCH_PARENT and -2 is WRAP_CONTENT. A height of 0 with weight 1 gives the
            // grid all the space left above the label.
            addView(grid, LinearLayout.LayoutParams(-1, 0, 1f))
            addView(tvFolder, LinearLayout.LayoutParams(-1, -2))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The thread uses only the application context and touches no views. The main-looper
        // handler brings the result back, and isAdded drops it if the fragment was removed in the
        // meantime.
        val appCtx = requireContext().applicationContext
        val main = Handler(Looper.getMainLooper())
        Thread {
            val found = query(appCtx)
            main.post { if (isAdded) show(found) }
        }.start()
    }

    /** Reads the media store, newest first. */
    private fun query(ctx: Context): List<Media> {
        val uri = if (type == Media.TYPE.IMAGE) MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        else MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        val projection = arrayOf(MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.DATE_ADDED)
        val list = ArrayList<Media>()
        try {
            // The sort is by date added, newest first. use closes the cursor even if the loop
            // throws.
            ctx.contentResolver.query(uri, projection, null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC")?.use { c ->
                while (c.moveToNext()) {
                    // Rows with no path are skipped, and so are files no longer on disk.
                    val path = c.getString(0) ?: continue
                    if (File(path).exists()) list.add(Media(path, c.getString(1), c.getLong(2), type))
                }
            }
        } catch (e: SecurityException) {
            // no storage permission: the grid stays empty
        }
        return list
    }

    private fun show(found: List<Media>) {
        allMedia.clear()
        allMedia.addAll(found)
        folders.clear()
        // Because found is newest first, the first item seen in each directory becomes its cover,
        // and each folder's list stays newest first. For example, /a/1, /b/2, /a/3 gives folder a
        // with [1, 3] and cover 1, and folder b with [2].
        for (m in found) {
            val dir = File(m.path).parentFile ?: continue
            val folder = folders.firstOrNull { it.path == dir.absolutePath }
                ?: Folder(dir.name, dir.absolutePath, m).also { folders.add(it) }
            folder.media?.add(m)
        }
        // Each adapter gets its own copy, so later changes to allMedia or folders do not reach
        // them.
        folderAdapter.setData(ArrayList(folders))
        gridAdapter.setData(ArrayList(allMedia))
    }

    private fun showFolders(anchor: View) {
        val popup = ListPopupWindow(requireContext())
        popup.setAdapter(folderAdapter)
        popup.anchorView = anchor
        popup.isModal = true
        // A null item is taken as the all-media entry: the full list and the camera cell come
        // back.
        popup.setOnItemClickListener { _, _, i, _ ->
            folderAdapter.setSelectIndex(i)
            val folder = folderAdapter.getItem(i)
            if (folder == null) {
                tvFolder.setText(if (type == Media.TYPE.IMAGE) R.string.folder_all else R.string.folder_all_video)
                gridAdapter.setData(ArrayList(allMedia))
                gridAdapter.setShowCamera(true)
            } else {
                tvFolder.text = folder.name
                gridAdapter.setData(ArrayList(folder.media ?: emptyList<Media>()))
                gridAdapter.setShowCamera(false)
            }
            popup.dismiss()
        }
        popup.show()
    }

    private fun onItemClick(position: Int) {
        // The camera cell takes position 0 only while it is shown, so in a folder view position 0
        // is a real item.
        if (gridAdapter.isShowCamera() && position == 0) {
            // A missing callback and a false answer both start the system camera.
            if (callback?.onCameraClick() != true) {
                startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA)
            }
            return
        }
        val media = gridAdapter.getItem(position) ?: return
        if (!multi) {
            callback?.onSingleImageSelected(media.path)
            return
        }
        // remove() matches by Media.equals, that is by path with case ignored, so a second tap on
        // the same file unpicks it. The adapter is toggled after the callback in both cases.
        val wasSelected = selected.remove(media)
        if (wasSelected) callback?.onImageUnselected(media.path) else {
            selected.add(media)
            callback?.onImageSelected(media.path)
        }
        gridAdapter.select(media)
    }

    /**
     * Multi-mode picks, in the order they were tapped.
     */
    private val selected = ArrayList<Media>()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQUEST_CAMERA || resultCode != Activity.RESULT_OK) return
        // Without an output file the camera returns its picture in the "data" extra.
        val bitmap = data?.extras?.get("data") as? Bitmap
        if (bitmap == null) {
            callback?.onCameraShot(null)
            return
        }
        // The external app files directory is used when it is available; otherwise the internal
        // files directory is used.
        val dir = requireContext().getExternalFilesDir(null) ?: requireContext().filesDir
        val file = File(dir, "IMG_${System.currentTimeMillis()}.jpg")
        // JPEG at quality 90; use closes the stream after compress.
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        callback?.onCameraShot(file)
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so that no reports reach a host that has detached.
        callback = null
    }

    companion object {
        /**
         * The same code is checked in onActivityResult, so results from other requests are ignored
         * there.
         */
        private const val REQUEST_CAMERA = 100
    }
}
