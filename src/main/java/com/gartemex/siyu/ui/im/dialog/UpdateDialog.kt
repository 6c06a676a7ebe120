/*
 * Shows an app-update dialog built from a version bean passed in the fragment arguments, then
 * installs the APK for that version or downloads it first with FileDownloader. The init factory
 * stores the bean under "data". viewHandler binds the views and wires the update button, and its
 * listener drives the progress ring and the button states. On Android O and later, installing
 * first needs the unknown-sources permission, so the user is sent to system settings with request
 * code 10086 and onActivityResult retries the install. downloadFilePath is shared by the click
 * handler, the completion handler and onActivityResult, and only the update click assigns it.
 */
package com.gartemex.siyu.ui.im.dialog

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentManager

import cn.kt.baselib.fragment.BaseLDialog
import cn.kt.baselib.utils.ViewHandlerListener
import cn.kt.baselib.utils.ViewHolder

import com.gartemex.siyu.R
import com.gartemex.siyu.bean.GuoGuoVersionBean
import com.gartemex.siyu.util.FilePathUtil
import com.gartemex.siyu.util.showConfirmDialog
import com.github.lzyzsd.circleprogress.DonutProgress
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener
import com.liulishuo.filedownloader.FileDownloader

import java.io.File

import splitties.toast.createToast

class UpdateDialog : BaseLDialog<UpdateDialog>() {
    companion object {

        /**
         * The argument key "data" must match the key read back in convertView, or the dialog shows
         * "Vnull" and the button does nothing.
         */
        fun init(
            fragmentManager: FragmentManager,
            guoGuoVersionBean: GuoGuoVersionBean
        ): UpdateDialog {
            val updateDialog = UpdateDialog()
            updateDialog.setFragmentManager(fragmentManager)
            updateDialog.setBackgroundDrawableRes(R.color.all_transparent)
            val bundle = Bundle()
            bundle.putParcelable("data", guoGuoVersionBean)
            updateDialog.arguments = bundle
            return updateDialog
        }

    }

    var progressView: DonutProgress?= null
    var text_content_version: TextView? = null
    var tv_content: TextView? = null
    var btn_update: TextView? = null
    /**
     * Reading this before the update click assigns it throws UninitializedPropertyAccessException.
     */
    lateinit var downloadFilePath:String

    override fun layoutRes(): Int {
        return R.layout.all_dialog_updata_app_layout
    }

    override fun layoutView(): View? {
        return null
    }

    override fun viewHandler(): ViewHandlerListener? {
        return object : ViewHandlerListener() {
            override fun convertView(holder: ViewHolder, dialog: BaseLDialog<*>) {
                val data = arguments?.getParcelable<GuoGuoVersionBean>("data")
                text_content_version = holder.getView(R.id.tv_app_new_version) as TextView?
                btn_update = holder.getView(R.id.tv_update) as TextView?
                progressView = holder.getView(R.id.pb_update_progress) as DonutProgress?
                tv_content = holder.getView(R.id.tv_update_content) as TextView?

                text_content_version?.text = "V${data?.version}"
                // The content is split on commas and only trailing empty pieces are dropped, so
                // "Fix A,Fix B," becomes "Fix A\nFix B\n". An empty piece in the middle stays as a
                // blank line.
                val list = data?.content?.split(",".toRegex())?.dropLastWhile { it.isEmpty() }?.toMutableList()
                val sb = StringBuffer()
                list?.forEach {
                    sb.append("${it}\n")
                }
                tv_content?.text =sb.toString()

                btn_update?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // setup runs on every click, before download calls getImpl.
                        FileDownloader.setup(context)
                        // If the data, URL or version is missing, the click silently does nothing.
                        if (data != null && data.downloadUrl != null && data.version != null) {
                            // The path depends only on the version, so a file already saved for
                            // the same version is installed instead of downloaded again.
                            downloadFilePath = FilePathUtil.getInstallApkPath(data.version!!)
                            if (File(downloadFilePath).exists()) {
                                installApkO(downloadFilePath)
                            } else {
                                download(
                                    data.downloadUrl!!,
                                    downloadFilePath
                                )
                            }
                        }
                    }
                })
            }
        }
    }

    fun installApkO(filePath: String) {
        // Below O, no per-app install permission exists. If context is null, the comparison is
        // false and the permission prompt path is taken.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || context?.packageManager?.canRequestPackageInstalls() == true) {
             install(filePath)
        } else {
            if (activity != null && activity!!.supportFragmentManager != null) {
                showConfirmDialog(
                    activity!!,
                    "未知来源应用权限申请",
                    "前往开启",
                    "取消",
                    onDoItem = { index, action ->
                        if (index == 1) {
                            val packageURI =
                                Uri.parse("package:${context?.packageName}")
                            val intent =
                                Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI)
                            // The request code must equal the one checked in onActivityResult.
                            startActivityForResult(intent, 10086)

                        }
                    }
                )
            }

        }
    }

    private fun install(filePath: String) {
        context?.createToast("文件已存在直接安装", Toast.LENGTH_SHORT)?.show()
        // The button is shown again with the install label, so the user can retry if they leave
        // the system installer.
        btn_update?.text = "立即安装"
        btn_update?.visibility= View.VISIBLE
        val intent = Intent(Intent.ACTION_VIEW)
        val apkFile = File(filePath)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context?.run {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                val contentUri = FileProvider.getUriForFile(
                    this,
                    "com.gartemex.siyu.fileprovider",
                    apkFile
                )
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                //文件的类型
                intent.setDataAndType(
                    contentUri,
                    "application/vnd.android.package-archive"
                )
            } else {
                // This assignment replaces all flags, leaving only NEW_TASK.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.setDataAndType(
                    Uri.fromFile(apkFile),
                    "application/vnd.android.package-archive"
                )
            }
            this@run.startActivity(intent)
        }
    }

    fun download(url: String, savePath: String) {
        progressView?.visibility= View.VISIBLE
        // The button is hidden while the ring shows progress. completed or error makes it visible
        // again.
        btn_update?.visibility = View.INVISIBLE
        FileDownloader
            .getImpl()
            .create(url)
            .setPath(savePath)
            .setListener(object : FileDownloadListener() {
                override fun pending(
                    task: BaseDownloadTask?,
                    soFarBytes: Int,
                    totalBytes: Int
                ) {
                    btn_update?.text = "请稍后"
                    btn_update?.isEnabled = false

                }

                override fun progress(
                    task: BaseDownloadTask?,
                    soFarBytes: Int,
                    totalBytes: Int
                ) {
                    // The guard skips updates when the size is unknown, which avoids dividing by
                    // zero. For example, 2,500,000 of 10,000,000 bytes gives 25f.
                    if (totalBytes > 0) progressView?.progress= (soFarBytes.toFloat()/totalBytes)*100

                }

                override fun completed(task: BaseDownloadTask?) {
                    btn_update?.text = "立即安装"
                    btn_update?.visibility= View.VISIBLE
                    btn_update?.isEnabled = true
                    progressView?.visibility= View.GONE
                    // The click listener is replaced, so later clicks install at once without
                    // re-running setup or the file check.
                    btn_update?.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            installApkO(downloadFilePath)
                        }
                    })
                }

                override fun paused(
                    task: BaseDownloadTask?,
                    soFarBytes: Int,
                    totalBytes: Int
                ) {

                }

                // The progress ring stays visible. The original click listener is still attached,
                // so tapping retry starts the download again.
                override fun error(task: BaseDownloadTask?, e: Throwable?) {
                    btn_update?.visibility= View.VISIBLE
                    btn_update?.text = "下载失败,点击重试"
                    btn_update?.isEnabled = true

                }

                override fun warn(task: BaseDownloadTask?) {

                }
            }).start()


    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode is ignored. installApkO re-checks the permission and shows the prompt again
        // if it is still missing.
        if (requestCode == 10086) {
            installApkO(downloadFilePath)
        }
    }
}
