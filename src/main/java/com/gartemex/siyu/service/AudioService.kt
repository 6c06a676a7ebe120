/*
 * Keeps an audio chat room id for the life of a started service and leaves that room through
 * AVChatManager when the service is destroyed. onStartCommand stores the "id" extra and replaces
 * any earlier one. Binding is not supported.
 */
package com.gartemex.siyu.service

import android.app.Service
import android.content.Intent
import android.os.IBinder

import com.netease.nimlib.sdk.avchat.AVChatCallback
import com.netease.nimlib.sdk.avchat.AVChatManager

class AudioService : Service() {
    private var roomId = ""

    override fun onCreate() {
        super.onCreate()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        roomId = intent?.getStringExtra("id") ?: ""
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onDestroy() {
        AVChatManager.getInstance()
            .leaveRoom2(roomId, object : AVChatCallback<Void> {
                override fun onSuccess(aVoid: Void?) {}
                override fun onFailed(code: Int) {}
                override fun onException(exception: Throwable) {}
            })
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    private fun registerObserver(register: Boolean) {
    }
}
