/*
 * Runs a background WebSocket connection. Each start command closes any existing client, builds a
 * new one, connects it on a separate thread and schedules a heartbeat every 10 seconds that
 * reconnects a closed client or creates a missing one. Outgoing text arrives on the
 * "mWebSocketSend" LiveEventBus channel, which is observed from onCreate until onDestroy, and
 * incoming messages are posted to "mWebSocketReceive". Bound clients reach the service itself
 * through the binder, and onDestroy stops the heartbeat, removes the observer and closes the
 * socket.
 */
package com.gartemex.siyu.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.Handler
import android.os.IBinder
import android.os.PowerManager

import androidx.lifecycle.Observer

import cn.kt.baselib.utils.log

import com.gartemex.siyu.websocket.JWebSocketClient
import com.jeremyliao.liveeventbus.LiveEventBus

import java.net.URI

import org.java_websocket.handshake.ServerHandshake

class JWebSocketClientService : Service() {
    var client: JWebSocketClient? = null
    private val mBinder: JWebSocketClientBinder = JWebSocketClientBinder()
    private val mHandler = Handler()
    var wakeLock: PowerManager.WakeLock? = null
    /**
     * observeForever has no lifecycle owner, so this observer stays registered until onDestroy
     * removes it. Null values are skipped.
     */
    private val sendObserver = Observer<String> {
        it?.let {
            log("mWebSocket sendtoServer $it")
            sendMsg(it)
        }
    }

    inner class JWebSocketClientBinder : Binder() {
        val service: JWebSocketClientService
            get() = this@JWebSocketClientService
    }

    override fun onBind(intent: Intent?): IBinder? {
        return mBinder
    }

    private fun acquireWakeLock() {
        if (null == wakeLock) {
            val pm = this.getSystemService(Context.POWER_SERVICE) as PowerManager
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK or PowerManager.ON_AFTER_RELEASE, "PostLocationService")
            wakeLock?.acquire()
        }
    }

    override fun onCreate() {
        super.onCreate()
        log("mWebSocket JWebSocketClientService creat ")
        sendReceiveMessageInit()
    }

    fun sendReceiveMessageInit(){
        LiveEventBus.get("mWebSocketSend", String::class.java).observeForever(sendObserver)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Closing first means a repeated start command replaces the connection instead of leaving
        // the old one open. START_STICKY asks the system to recreate the service after it is
        // killed.
        closeConnect()
        initSocketClient()
        // Removing before posting keeps a single heartbeat loop, however many times the service is
        // started.
        mHandler.removeCallbacks(heartBeatRunnable)
        mHandler.postDelayed(heartBeatRunnable, HEART_BEAT_RATE)
        return Service.START_STICKY
    }

    override fun onDestroy() {
        mHandler.removeCallbacks(heartBeatRunnable)
        LiveEventBus.get("mWebSocketSend", String::class.java).removeObserver(sendObserver)
        closeConnect()
        super.onDestroy()
    }

    private fun initSocketClient() {
        // "siyu.ws" points the socket at another server (the local stand-in)
        val uri = URI.create(System.getProperty("siyu.ws", "ws://203.0.113.10:10100"))
        client = object : JWebSocketClient(uri) {
            override fun onMessage(message: String) {
                log("mWebSocket 收到服务端消息：$message ")
                LiveEventBus.get<String>("mWebSocketReceive").post(message)
            }

            override fun onOpen(handshakedata: ServerHandshake?) {
                super.onOpen(handshakedata)
                log("mWebSocket oeen ")
            }
        }
        connect()
    }

    private fun connect() {
        object : Thread() {
            override fun run() {
                try {
                    log("mWebSocket connect ")
                    // connectBlocking waits for the handshake, which is why it runs on its own
                    // thread rather than the main thread.
                    client?.connectBlocking()
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            }
        }.start()
    }

    fun sendMsg(msg: String) {
        client?.send(msg)
    }

    private val heartBeatRunnable: Runnable = object : Runnable {
        override fun run() {
            log("mWebSocket 心跳包检测websocket连接状态 ")
            if (client != null) {
                // A closed client is reconnected in place. reconnectWs clears pending heartbeats,
                // and the post below then schedules the next one, so the loop continues.
                if (client!!.isClosed) {
                    reconnectWs()
                }
            } else {
                //如果client已为空，重新初始化连接
                client = null
                initSocketClient()
            }
            //每隔一定的时间，对长连接进行一次心跳检测
            mHandler.postDelayed(this, HEART_BEAT_RATE.toLong())
        }
    }

    private fun closeConnect() {
        try {
            client?.close()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        } finally {
            // client is set to null even when close throws, so a later heartbeat builds a fresh
            // client.
            client = null
        }
    }

    private fun reconnectWs() {
        mHandler.removeCallbacks(heartBeatRunnable)
        object : Thread() {
            override fun run() {
                try {
                    log("mWebSocket 开启重连")
                    client?.reconnectBlocking()
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            }
        }.start()
    }

    companion object {
        private const val GRAY_SERVICE_ID = 1001

        /**
         * Heartbeat period in milliseconds: 10 * 1000 = 10 seconds.
         */
        private const val HEART_BEAT_RATE = (10 * 1000).toLong()
    }
}
