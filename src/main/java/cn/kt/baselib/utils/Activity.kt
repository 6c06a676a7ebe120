package cn.kt.baselib.utils

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ContentUris
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.text.TextUtils
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import cn.kt.baselib.R
import com.tbruyelle.rxpermissions2.RxPermissions
import splitties.toast.toast

/**
 * 显示提示信息Dialog
 * @param message 提示
 */
fun Activity.alertDialog(
    title: String = getString(R.string.tips),
    message: String,
    outCancel: Boolean = true,
    positive: String = getString(R.string.sure),
    negative: String? = null,
    pListener: DialogInterface.OnClickListener? = null,
    nListener: DialogInterface.OnClickListener? = null
) {
    val mBuilder = AlertDialog.Builder(this)
    mBuilder.setTitle(title)
    mBuilder.setMessage(message)
    // With outCancel false, back press and outside touches cannot dismiss the dialog.
    mBuilder.setCancelable(outCancel)
    // Buttons are added only for non-empty labels, so with the default null negative no negative
    // button appears. A null listener just dismisses the dialog.
    if (!TextUtils.isEmpty(positive)) mBuilder.setPositiveButton(positive, pListener)
    if (!TextUtils.isEmpty(negative)) mBuilder.setNegativeButton(negative, nListener)
    mBuilder.create().show()
}

/**
 * 拨打电话
 * @param phone 电话号码
 */
@SuppressLint("CheckResult")
fun AppCompatActivity.callPhone(phone: String?) {
    // The dialer opens only after CALL_PHONE is granted. ACTION_DIAL fills in the number without
    // placing the call, and a null phone gives an empty tel: number.
    RxPermissions(this).request(Manifest.permission.CALL_PHONE).subscribe { grant: Boolean ->
        if (grant) startActivity(Intent(Intent.ACTION_DIAL).apply { data = Uri.parse("tel:${phone ?: ""}") })
        else toast(getString(R.string.call_phone_permission_error))
    }
}


// ---------- Activity ----------------------------------------------------------------------------------------------------------->

/**
 * 获取Uri文件路径
 * @param imageUri
 * @return
 */
fun Activity.getUrlPath(imageUri: Uri?): String? {
    var imageUri = imageUri
    var url: String? = null

    // 为空的判断
    if (imageUri == null) return url

    // 判断是否是4.4以及以上版本
    val isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT

    // DocumentProvider
    if (isKitKat && DocumentsContract.isDocumentUri(this, imageUri)) {

        // ExternalStorageProvider
        if (isExternalStorageDocument(imageUri)) {
            val docId = DocumentsContract.getDocumentId(imageUri)
            // A document id such as "primary:DCIM/a.jpg" splits into the volume "primary" and the
            // relative path "DCIM/a.jpg". Empty pieces are dropped.
            val split = docId.split(":".toRegex()).filter { it.isNotEmpty() }.toTypedArray()
            val type = split[0]

            // Only the primary volume is mapped to a path. Other volumes fall through and give
            // null.
            if ("primary".equals(type, ignoreCase = true)) {
                return Environment.getExternalStorageDirectory().toString() + "/" + split[1]
            }
        } // DownloadsProvider
        else if (isDownloadsDocument(imageUri)) {

            val id = DocumentsContract.getDocumentId(imageUri)
            // The document id is parsed as a Long and appended to the public downloads URI, so
            // "42" becomes .../public_downloads/42. A non-numeric id gives null.
            val contentUri = ContentUris.withAppendedId(
                Uri.parse("content://downloads/public_downloads"), id.toLongOrNull() ?: return null
            )

            return getDataColumn(this, contentUri, null, null)
        } // MediaProvider
        else if (isMediaDocument(imageUri)) {
            val docId = DocumentsContract.getDocumentId(imageUri)
            val split = docId.split(":".toRegex()).filter { it.isNotEmpty() }.toTypedArray()
            val type = split[0]

            var contentUri: Uri? = null

            // Types other than image, video and audio leave contentUri null, which makes
            // getDataColumn return null.
            when (type) {
                "image" -> contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                "video" -> contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                "audio" -> contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
            }

            val selection = "_id=?"
            // For "image:1234" this queries the row whose _id is 1234.
            val selectionArgs = arrayOf(split[1])
            return getDataColumn(this, contentUri, selection, selectionArgs)
        }
    } // MediaStore (and general)
    else if ("content".equals(imageUri.scheme, ignoreCase = true)) {

        // For Google Photos the last path segment is returned as is, instead of querying the _data
        // column.
        if (isGooglePhotosUri(imageUri)) return imageUri.lastPathSegment

        return getDataColumn(this, imageUri, null, null)
    } // File
    else if ("file".equals(imageUri.scheme, ignoreCase = true)) {
        return imageUri.path
    }
    return null
}

/**
 * @param uri      The Uri to check.
 * @return Whether the Uri authority is Google Photos.
 */
private fun isGooglePhotosUri(uri: Uri): Boolean {
    return "com.google.android.apps.photos.content" == uri.authority
}

/**
 * @param context       The context.
 * @param uri           The Uri to query.
 * @param selection     (Optional) Filter used in the query.
 * @param selectionArgs (Optional) Selection arguments used in the query.
 * @return The value of the _data column, which is typically a file path.
 */
private fun getDataColumn(
    context: Context, uri: Uri?, selection: String?,
    selectionArgs: Array<String>?
): String? {

    if (uri == null) return null

    var cursor: Cursor? = null

    val column = MediaStore.Images.Media.DATA
    val projection = arrayOf(column)

    try {
        cursor = context.contentResolver.query(
            uri, projection, selection, selectionArgs,
            null
        )
        // Only the first row is read. A null cursor or an empty result gives null.
        if (cursor != null && cursor.moveToFirst()) {
            val column_index = cursor.getColumnIndexOrThrow(column)
            return cursor.getString(column_index)
        }
    } finally {
        // Closed in finally, so the cursor is released even when getColumnIndexOrThrow throws.
        cursor?.close()
    }
    return null
}

/**
 * @param uri The Uri to check.
 * @return Whether the Uri authority is ExternalStorageProvider.
 */
private fun isExternalStorageDocument(uri: Uri): Boolean {
    return "com.android.externalstorage.documents" == uri.authority
}

/**
 * @param uri The Uri to check.
 * @return Whether the Uri authority is DownloadsProvider.
 */
private fun isDownloadsDocument(uri: Uri): Boolean {
    return "com.android.providers.downloads.documents" == uri.authority
}

/**
 * @param uri The Uri to check.
 * @return Whether the Uri authority is MediaProvider.
 */
private fun isMediaDocument(uri: Uri): Boolean {
    return "com.android.providers.media.documents" == uri.authority
}


// ---------- Activity ----------------------------------------------------------------------------------------------------------<

// ---------- 应用属性 ----------------------------------------------------------------------------------------------------------->
/**
 * 获取应用当前版本号
 */
fun Activity.getVersionName(): String {
    var name: String
    try {
        val packageManager = this.getPackageManager()
        val packageInfo = packageManager.getPackageInfo(this.getPackageName(), 0)
        name = packageInfo.versionName
    } catch (e: Exception) {
        e.printStackTrace()
        // Any failure to read the package info yields "--" instead of throwing.
        name = "--"
    }

    return name
}
// ---------- 应用属性 ----------------------------------------------------------------------------------------------------------<
