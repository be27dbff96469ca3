/*
 * Receives WsManager's events: open, text and binary messages, each scheduled reconnect, closing,
 * closed and failure.
 */
package cn.com.syrabex.tripbus.wsmanager.listener

import okhttp3.Response
import okio.ByteString

interface WsStatusListener {
    fun onOpen(response: Response?)
    fun onMessage(text: String?)
    fun onMessage(bytes: ByteString?)
    fun onReconnect()
    fun onClosing(code: Int, reason: String?)
    fun onClosed(code: Int, reason: String?)
    fun onFailure(t: Throwable?, response: Response?)
}
