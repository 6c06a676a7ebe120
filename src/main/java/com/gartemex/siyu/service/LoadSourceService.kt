/*
 * Runs as an IntentService that always starts the gift loader service and, depending on an int
 * extra, also loads the university list into the local database. onCreate puts it in the
 * foreground on O and later, and onHandleIntent then chooses the work. getGiftData hands the gift
 * catalog and its files entirely to LoadGiftSourceService instead of fetching them here. School
 * data is parsed from the response and stored only when the server reports success.
 */
package com.gartemex.siyu.service

import android.app.IntentService
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build

import cn.kt.baselib.utils.log

import com.gartemex.siyu.LApplication
import com.gartemex.siyu.bean.Resp
import com.gartemex.siyu.db.AppDatabase
import com.gartemex.siyu.db.entity.School
import com.gartemex.siyu.net.Api
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import io.reactivex.subscribers.DisposableSubscriber

import okhttp3.ResponseBody

class LoadSourceService : IntentService("LoadSource") {
    val CHANNEL_ID_STRING = "siyuService"

    /**
     * type 为 1: 礼物数据
     * 其他: 礼物和大学数据
     */
    override fun onHandleIntent(p0: Intent?) {
        // A null intent gives a null type and a missing extra gives 0, and both take the first
        // branch, so only an explicit 1 skips the school fetch.
        val type = p0?.getIntExtra("type", 0)
        if (type == null || type != 1) {
            getGiftData()
            getSchoolData()
        } else {
            getGiftData()
        }
    }

    override fun onCreate() {
        super.onCreate()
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
    }

    /**
     * 获取礼物数据
     */
    private fun getGiftData() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // startForegroundService is used on O and later; it pairs with the startForeground
            // call that LoadGiftSourceService makes in its onCreate.
            startForegroundService(Intent(this, LoadGiftSourceService::class.java))
        } else {
            startService(Intent(this, LoadGiftSourceService::class.java))
        }
    }

    /**
     * 获取学校数据
     */
    private fun getSchoolData() {
        Api.get().get("user/sysUniversity/collection/all")
            .subscribe(object : DisposableSubscriber<ResponseBody?>() {
                override fun onComplete() {
                }

                override fun onNext(t: ResponseBody?) {
                    t?.let {
                        val reader = it.charStream()
                        val data: Resp<ArrayList<School>> =
                            Gson().fromJson(
                                reader,
                                object : TypeToken<Resp<ArrayList<School>>>() {}.type
                            )
                        if (data.isSuccess()) {
                            data.data?.let { saveData(it) }
                        }
                    }
                }

                // Errors are dropped without retry, so a failed request leaves the stored school
                // list as it was.
                override fun onError(t: Throwable?) {
                }

            })
    }

    /**
     * 保存学校数据
     */
    private fun saveData(list: ArrayList<School>) {
        // Inserts without clearing the table first, unlike the gift save, which deletes all rows
        // before inserting.
        AppDatabase.getInstance(this@LoadSourceService).schoolDao().insertAll(list)
    }

    override fun onDestroy() {
        log(this, "---source service ---onDestroy----")
        super.onDestroy()
    }
}
