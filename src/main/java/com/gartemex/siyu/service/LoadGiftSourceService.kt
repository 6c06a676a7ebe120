/*
 * Fetches the gift catalog from the server, replaces the stored gift rows with it, then downloads
 * each gift's effect file to local storage and stops itself when the work ends. onCreate puts the
 * service in the foreground on Android O and later and then starts the fetch. The response handler
 * passes the parsed list first to saveGiftData and then to downLoadGiftSource. Each gift download
 * ends in a status string, so one failed file does not end the batch. The service stops ten
 * seconds after the whole batch has reported, and a failed or unsuccessful fetch stops it at once.
 */
package com.gartemex.siyu.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder

import cn.kt.baselib.utils.ioScheduler

import com.gartemex.siyu.LApplication
import com.gartemex.siyu.bean.Resp
import com.gartemex.siyu.db.AppDatabase
import com.gartemex.siyu.db.entity.GiftBean
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.util.GiftUtil
import com.gartemex.siyu.util.toRequestBody
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import io.reactivex.Flowable
import io.reactivex.subscribers.DisposableSubscriber

import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.TimeUnit

import okhttp3.ResponseBody

class LoadGiftSourceService : Service() {

    override fun onBind(p0: Intent?): IBinder? {
        return null
    }

    /**
     * Channel id shared with LoadSourceService; both create the same channel and use foreground
     * notification id 10.
     */
    val CHANNEL_ID_STRING = "siyuService"

    override fun onCreate() {
        super.onCreate()
        // On O and later this service is started through startForegroundService, which requires a
        // startForeground call soon after creation; on earlier versions no notification is built
        // at all.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager =
                LApplication.app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val notificationChannel = NotificationChannel(
                CHANNEL_ID_STRING, "思遇陪练",
                NotificationManager.IMPORTANCE_HIGH
            )
            notificationManager.createNotificationChannel(notificationChannel)
            val notification = Notification.Builder(
                applicationContext, CHANNEL_ID_STRING
            ).build()
            startForeground(10, notification)
        }
        getGiftData()
    }

    /**
     * 获取礼物数据
     */
    private fun getGiftData() {
        // Asks for one page of up to 1000 gifts, so gifts past that count are never fetched or
        // stored.
        Api.get().post("chat/gift/collection", mapOf("pageSize" to 1000, "pageNo" to 1).toRequestBody())
            .ioScheduler()
            .subscribe(object : DisposableSubscriber<ResponseBody?>() {
            override fun onComplete() {
            }

            override fun onNext(t: ResponseBody?) {
                t?.let {
                    val reader = it.charStream()
                    val data: Resp<ArrayList<GiftBean>> =
                        Gson().fromJson(
                            reader,
                            object : TypeToken<Resp<ArrayList<GiftBean>>>() {}.type
                        )
                    // The list is saved before any download starts, so the table holds the new
                    // catalog even if some files fail later. A success with null data, or a
                    // response that is not a success, stops the service without touching the
                    // table.
                    if (data.isSuccess()) {
                        data.data?.let {
                            saveGiftData(it)
                            downLoadGiftSource(it)
                        } ?: this@LoadGiftSourceService.stopSelf()
                    } else {
                        this@LoadGiftSourceService.stopSelf()
                    }
                }
            }

            override fun onError(t: Throwable?) {
                t?.printStackTrace()
                this@LoadGiftSourceService.stopSelf()
            }

        })
    }

    /**
     * 保存礼物数据
     */
    private fun saveGiftData(giftList: ArrayList<GiftBean>) {
        val giftDao = AppDatabase.getInstance(this@LoadGiftSourceService).giftDao()
        // Deleting first makes the table match the latest response exactly, so gifts that are no
        // longer returned also disappear locally.
        giftDao.deleteAll()
        giftDao.insertAll(giftList)
    }

    /**
     * 下载礼物资源
     */
    private fun downLoadGiftSource(list: ArrayList<GiftBean>) {

        Flowable.fromIterable(list)
            .flatMap { bean ->
                val url = bean.effectImg
                var orgStr: String? =
                    GiftUtil.checkGiftPathByUrl(this@LoadGiftSourceService, url)
                // A null or empty path is treated as nothing to fetch, and the item resolves to a
                // fixed marker string without making a request; otherwise the path is where the
                // file is written.
                if (orgStr.isNullOrEmpty())
                    return@flatMap Flowable.just("已下载")
                else {
                    // Download and write errors, including the IOException that writeFile
                    // rethrows, are turned into an error marker by onErrorResumeNext. This lets
                    // toList still collect one entry per gift instead of failing the whole batch.
                    return@flatMap Api.get().downloadFileUrl(url!!)
                        .ioScheduler().flatMap { body ->
                            writeFile(body, orgStr!!)
                            Flowable.just(orgStr)
                        }.onErrorResumeNext(Flowable.just("下载出错"))
                }
            }.toList().toFlowable().delay(10, TimeUnit.SECONDS)
            .subscribe(object : DisposableSubscriber<List<String>>() {
                override fun onComplete() {
                }

                // Runs once with all collected statuses after the ten second delay; the statuses
                // are not inspected, the list only signals that every item has finished.
                override fun onNext(t: List<String>?) {
                    this@LoadGiftSourceService.stopSelf()
                }

                override fun onError(t: Throwable?) {
                    t?.printStackTrace()
                }

            })
    }

    /**
     * 存储文件
     *
     * @param path  存储路径
     */
    fun writeFile(body: ResponseBody, path: String) {
        // Copies the body to the path in 4 KB chunks and overwrites any existing file.
        // On an IOException the partial file is deleted and the exception is rethrown.
        try {
            var `is`: InputStream? = body.byteStream()
            val outputFile = File(path)
            val fos = FileOutputStream(outputFile)
            val bis = BufferedInputStream(`is`)
            try {
                var c: Int = -1
                val buffer = ByteArray(1024 * 4)
                while (bis.read(buffer).also { c = it } != -1) {
                    fos.write(buffer, 0, c)
                    // Flushing after every chunk pushes each 4 KB block to the file as soon as it
                    // is read.
                    fos.flush()
                }
            } finally {
                fos.close()
                bis.close()
                `is`!!.close()
                `is` = null
            }
        } catch (e: IOException) {
            e.printStackTrace()
            File(path).delete()
            throw e
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
