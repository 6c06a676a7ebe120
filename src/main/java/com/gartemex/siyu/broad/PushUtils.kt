package com.gartemex.siyu.broad

import android.content.Intent

import cn.jpush.android.api.JPushInterface

import com.google.gson.Gson

/**
 * A push notification that was tapped opens the launcher with the notification's extras (JSON) in the intent;
 * their "scene" tells which page to open.
 */
object PushUtils {
    fun handleOpenClick(intent: Intent?): PushSceneBean? {
        val extras = intent?.getStringExtra(JPushInterface.EXTRA_EXTRA)
        if (extras.isNullOrEmpty()) return null
        return try {
            Gson().fromJson(extras, PushSceneBean::class.java)
        } catch (e: Exception) {
            null
        }
    }
}
