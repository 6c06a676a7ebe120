/*
 * Shows a bottom-anchored choice sheet for getting an image path from either the camera or the
 * gallery. Each button first asks for permissions through RxPermissions and only launches its
 * intent when all of them are granted. The camera path stores the target file in tempFile, which
 * onActivityResult reads back under request code 0. The gallery path uses request code 1 and turns
 * the picked content Uri into a file path. On success the path is returned to the caller as the
 * PATH extra with RESULT_OK, and the sheet closes without animation.
 */
package cn.kt.baselib.activity

import android.app.Activity
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.view.Gravity
import android.widget.Button
import android.widget.Toast
import androidx.core.app.ActivityCompat
import cn.kt.baselib.BaseLib
import cn.kt.baselib.R
import cn.kt.baselib.utils.alertDialog
import cn.kt.baselib.utils.getUrlPath
import com.tbruyelle.rxpermissions2.RxPermissions
import java.io.File
import java.util.Locale
import splitties.toast.createToast

/**
 * 选择照片弹出框
 */
class SelectPhotoDialog : DialogActivity() {

    /**
     * Null until the camera button is used with permissions granted. Holds the file the camera is
     * told to write, which onActivityResult checks for code 0.
     */
    private var tempFile: File? = null

    companion object {
        /**
         * Result extra key whose value is an absolute file path.
         */
        val PATH: String = "path"
    }

    /**
     * Replaces DialogActivity's fade_out with popup_out for every finish.
     */
    override fun exitAnim(): Int {
        return R.anim.popup_out
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_photo_dialog)
        // Combined with DialogActivity's full-width, wrap-content layout, this pins the sheet to
        // the bottom of the screen.
        window.setGravity(Gravity.BOTTOM)
        findViewById<Button>(android.R.id.button1)
                .setOnClickListener {
                    // RxPermissions emits a single boolean here. It is true only if both CAMERA
                    // and WRITE_EXTERNAL_STORAGE are granted.
                    RxPermissions(this).request(android.Manifest.permission.CAMERA,
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .subscribe {
                                if (it) {
                                    // Called before PIC_DIR is used to build the output file.
                                    BaseLib.initFilePath()
                                    //调用系统相机
                                    val intentCamera = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                                    //以时间戳命名照片文件
                                    val strFileName = System.currentTimeMillis().toString() + ".jpg"
                                    // For example, currentTimeMillis 1234 gives the file 1234.jpg
                                    // inside BaseLib.PIC_DIR.
                                    tempFile = File(BaseLib.PIC_DIR, strFileName)

                                    val uri = Uri.fromFile(tempFile) // 文件转Uri

                                    intentCamera.putExtra("orientation", 0)
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                        //调用系统相机所拍摄的照片存放于uri位置
                                        intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, uri)
                                    } else {
                                        val contentValues = ContentValues(1)
                                        contentValues.put(MediaStore.Images.Media.DATA, tempFile?.absolutePath)
                                        val url = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
                                        intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, url)
                                    }
                                    // Request code 0 selects the camera branch in
                                    // onActivityResult.
                                    startActivityForResult(intentCamera, 0)
                                } else {
                                    createToast(getString(R.string.camera_permission_error), Toast.LENGTH_SHORT).show()
                                }
                            }
                }

        findViewById<Button>(android.R.id.button2).setOnClickListener {
            RxPermissions(this).request(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe {
                        if (it) {
                            // Opens the system picker over external images. The result comes back
                            // under request code 1.
                            val intentPhoto = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                            intentPhoto.type = "image/*"
                            startActivityForResult(intentPhoto, 1)
                        } else {
                            createToast(getString(R.string.local_storage_permission_error), Toast.LENGTH_SHORT).show()
                        }
                    }
        }

        findViewById<Button>(android.R.id.button3).setOnClickListener {
            // The cancel button closes the sheet the same way as the back key.
            onBackPressed()
        }
    }


    /**
     * Only request code 12 is handled, and only the first entry of the arrays is checked. If
     * storage was denied and the system will no longer show a rationale, a dialog explains why the
     * permission is needed and both its buttons finish. If a rationale can still be shown, the
     * activity finishes at once.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 12) {
            if (TextUtils.equals(permissions[0], android.Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                //存储权限失败
                if (!ActivityCompat.shouldShowRequestPermissionRationale(
                                this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    alertDialog(this, getString(R.string.tips), "本应用需要使用访问本地存储权限，否则无法正常使用！",
                            false, getString(R.string.sure), getString(R.string.cancel),
                            DialogInterface.OnClickListener { _, _ -> finish() },
                            DialogInterface.OnClickListener { _, _ -> finish() })
                } else {
                    finish()
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other result code, such as a cancelled camera or picker, leaves the sheet open so
        // another choice can be made.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                0 -> {//Camera
                    // The path is returned only if the camera actually wrote the file. Otherwise
                    // nothing happens and the sheet stays open.
                    if (tempFile != null) {
                        if (tempFile!!.exists()) {
                            val intent = Intent()
                            intent.putExtra(PATH, tempFile!!.absolutePath)
                            setResult(Activity.RESULT_OK, intent)
                            onBackPressed()
                            // This runs after finish has set popup_out, so it replaces that
                            // transition and the sheet closes with no animation.
                            overridePendingTransition(0, 0)
                        }
                    }
                }
                1 -> {//Local storage
                    // A null intent ends the branch silently, with no toast.
                    if (data != null) {
                        val selectedImage = data.data
                        if (selectedImage != null) {
                            // Resolves the content Uri to a file path. A null result shows the
                            // unknown-type toast.
                            val picPath = getUrlPath(this, selectedImage)
                            if (picPath != null) {
                                // The suffix is whatever follows the last dot, lowercased.
                                // "/x/IMG.JPG" gives "jpg" and is accepted. "/x/a.webp" gives
                                // "webp" and is rejected. A path with no dot gives -1 and goes to
                                // the toast at the else branch.
                                val index = picPath.lastIndexOf(".")
                                if (index != -1) {
                                    val suffix = picPath.substring(index + 1).toLowerCase(Locale.getDefault())
                                    // Only these eight extensions are accepted as images.
                                    if (suffix != "jpg" && suffix != "gif" && suffix != "png" && suffix != "jpeg" &&
                                            suffix != "bmp" && suffix != "wbmp" && suffix != "ico" && suffix != "jpe") {
                                        createToast(getString(R.string.unknown_image_type), Toast.LENGTH_SHORT).show()
                                    } else {
                                        val intent = Intent()
                                        intent.putExtra(PATH, picPath)
                                        setResult(Activity.RESULT_OK, intent)
                                        finish()
                                        // As in the camera branch, this overrides the popup_out
                                        // transition set by finish.
                                        overridePendingTransition(0, 0)
                                    }
                                } else {
                                    createToast(getString(R.string.unknown_image_type), Toast.LENGTH_SHORT).show()
                                }
                            } else {
                                createToast(getString(R.string.unknown_image_type), Toast.LENGTH_SHORT).show()
                            }
                        } else {
                            createToast(getString(R.string.unknown_image_type), Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }
        }
    }
}
