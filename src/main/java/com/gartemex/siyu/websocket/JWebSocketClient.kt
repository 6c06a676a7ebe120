/*
 * A WebSocket client using the RFC 6455 draft that logs each connection event and forwards it to
 * one optional sockInterface listener. setonclicklisner sets the listener and removeLisner clears
 * it. Events that arrive while no listener is set are only logged. Callbacks come from the
 * library's connection thread, so listeners must switch threads before touching UI.
 */
package com.gartemex.siyu.websocket

import cn.kt.baselib.utils.log
import java.net.URI
import org.java_websocket.client.WebSocketClient
import org.java_websocket.drafts.Draft_6455
import org.java_websocket.handshake.ServerHandshake

open class JWebSocketClient(serverUri: URI?) :
    WebSocketClient(serverUri, Draft_6455()) {
    /**
     * Holds at most one listener; setting a new one replaces the old.
     */
    var socketlisner: sockInterface? = null
    override fun onOpen(handshakedata: ServerHandshake?) {
        log(this, "dialogsocket onOpen")
        socketlisner?.onOpen()
    }

    override fun onMessage(message: String) {
        log(this, "dialogsocket receive message = $message")
        socketlisner?.onMessage(message)

    }

    override fun onClose(code: Int, reason: String, remote: Boolean) {
        log(this, "dialogsocket onClose")
        socketlisner?.onClose(code, reason, remote)
    }

    override fun onError(ex: Exception) {
        log(this, "dialogsocket onError $ex")
        socketlisner?.onError(ex)
    }

    fun setonclicklisner(lisner: sockInterface) {
        this.socketlisner = lisner
    }

    fun removeLisner() {
        socketlisner = null
    }

    /**
     * Listener contract that mirrors the four client callbacks with the same arguments.
     */
    interface sockInterface {
        //连接时回调
        fun onOpen()

        //收到消息回调
        fun onMessage(message: String)

        //关闭时回调
        fun onClose(code: Int, reason: String, remote: Boolean)

        //出错时回调
        fun onError(ex: Exception)
    }
}
