/*
 * Keeps one OkHttp WebSocket to a fixed URL, forwards its events to a single WsStatusListener, and
 * reopens it after it closes or fails. startConnect opens the socket and stopConnect closes it.
 * The manualClose flag they set stops any reconnect, including one already waiting on the
 * main-thread handler. Reconnect delays grow with each attempt and reset once a connection opens.
 * Events reach the listener on OkHttp's threads, not the main thread.
 */
package cn.com.syrabex.tripbus.wsmanager

import android.content.Context
import android.os.Handler
import android.os.Looper
import cn.com.syrabex.tripbus.wsmanager.listener.WsStatusListener
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString

/**
 * WebSocket 连接管理：连接、断线重连、分发消息
 */
class WsManager private constructor(builder: Builder) {
    private val client = builder.client ?: OkHttpClient()
    private val wsUrl = builder.wsUrl
    private val needReconnect = builder.needReconnect
    private val handler = Handler(Looper.getMainLooper())
    private var webSocket: WebSocket? = null
    private var listener: WsStatusListener? = null
    private var manualClose = false
    private var reconnectCount = 0

    fun setWsStatusListener(listener: WsStatusListener) {
        this.listener = listener
    }

    fun startConnect() {
        // Cleared so that a start after stopConnect can reconnect again.
        manualClose = false
        connect()
    }

    fun stopConnect() {
        manualClose = true
        // Drops any pending delayed reconnect before closing.
        handler.removeCallbacksAndMessages(null)
        // Code 1000 is a normal closure. The onClosed that follows calls reconnect, which returns
        // early because manualClose is set.
        webSocket?.close(1000, "normal close")
        webSocket = null
    }

    private fun connect() {
        webSocket = client.newWebSocket(Request.Builder().url(wsUrl).build(), object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                reconnectCount = 0
                listener?.onOpen(response)
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                listener?.onMessage(text)
            }

            override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
                listener?.onMessage(bytes)
            }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                listener?.onClosing(code, reason)
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                listener?.onClosed(code, reason)
                reconnect()
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                listener?.onFailure(t, response)
                reconnect()
            }
        })
    }

    // 断线后逐步延长间隔重连，最长2分钟
    private fun reconnect() {
        // No retry when reconnecting is disabled or the close was requested.
        if (!needReconnect || manualClose) return
        listener?.onReconnect()
        // The delay is the attempt count times 10 s, capped at 120 s: 10 s, then 20 s, and 120 s
        // from the twelfth attempt on. The flag is checked again when the delay ends.
        handler.postDelayed({ if (!manualClose) connect() }, minOf(++reconnectCount * 10_000L, 120_000L))
    }

    class Builder(val context: Context) {
        var client: OkHttpClient? = null
        var wsUrl = ""
        var needReconnect = true

        fun client(client: OkHttpClient) = apply { this.client = client }
        fun wsUrl(url: String) = apply { wsUrl = url }
        fun needReconnect(need: Boolean) = apply { needReconnect = need }
        fun build() = WsManager(this)
    }
}
