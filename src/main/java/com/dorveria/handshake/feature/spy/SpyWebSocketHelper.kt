/*
 * Keeps at most one current OkHttp WebSocket in a singleton, tracks its state as a string, and
 * relays its callbacks to registered WebSocketListeners. ensureConnected opens a socket when there
 * is none or the current one is closing or closed. The private SpyWebSocketListener drops
 * callbacks from any other socket, updates the state and forwards each call. onClosed and
 * onFailure clear the socket, so the next ensureConnected reconnects. send, sendText and close
 * never connect on their own.
 */
package com.dorveria.handshake.feature.spy

import com.google.gson.Gson
import com.dorveria.handshake.common.DebugLog
import com.dorveria.handshake.common.model.config.AuthConfig
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.spy.model.SpyActionRequest
import com.dorveria.handshake.net.api.NetworkInitializer
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 管理 WebSocket 连接，并把连接事件分发给已注册的监听器
 */
object SpyWebSocketHelper {

    /**
     * Listeners live in a CopyOnWriteArrayList, so adding or removing one during forwarding leaves
     * the loop in progress undisturbed.
     */
    fun addListener(eventListener: WebSocketListener) {
        listeners.add(eventListener)
    }

    fun removeListener(eventListener: WebSocketListener) {
        listeners.remove(eventListener)
    }

    fun ensureConnected() {
        // CONNECTING and OPEN leave the socket alone. A socket that is still non-null but CLOSING
        // is replaced, and its later callbacks then fail the identity check.
        if (null == webSocket || SpyWebSocketListener.STATE_CLOSING == state || SpyWebSocketListener.STATE_CLOSED == state) {
            connect()
        }
    }

    private fun connect() {
        // A new OkHttpClient is built per connection, and the Authorization header and url are
        // read at this moment.
        webSocket = OkHttpClient().newWebSocket(
                Request.Builder()
                        .header("Authorization", UserSession.instance.getAuthorization())
                        .url(url)
                        .build(), listener
        )
        // OkHttp connects asynchronously, so the state stays CONNECTING until onOpen or onFailure
        // arrives.
        state = SpyWebSocketListener.STATE_CONNECTING
    }

    fun send(spyRequest: SpyActionRequest) {
        sendText(GSON.toJson(spyRequest))
    }

    fun sendText(text: String): Boolean {
        // Returns false when no socket exists; otherwise it returns OkHttp's answer, which is
        // false once the socket is closing or closed.
        return webSocket?.send(text) ?: false
    }

    fun close(code: Int = 1000, reason: String? = null): Boolean {
        // 1000 is the WebSocket normal-closure code. The socket field and state change only when
        // OkHttp reports onClosing, onClosed or onFailure.
        return webSocket?.close(code, reason) ?: false
    }

    private val url: String
        get() {
            // Only the value "apis-fd" selects the production host. Every other value uses the
            // test host. With the server setting, the socket goes to the stand-in, path kept.
            return NetworkInitializer.serverUrl(when (AuthConfig.getAuthValue()) {
                "apis-fd" -> "wss://apis-msg.sample-app.example/production"
                else -> "wss://test-msg.sample-app.example/production"
            })
        }

    private class SpyWebSocketListener : WebSocketListener() {

        companion object {
            const val STATE_CONNECTING = "connecting"
            const val STATE_CLOSING = "closing"
            const val STATE_CLOSED = "closed"
            const val STATE_OPEN = "open"
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            super.onClosed(webSocket, code, reason)
            DebugLog.debug(
                    TAG,
                    "onClosed: webSocket = $webSocket, code = $code, reason = $reason"
            )
            // Callbacks from a socket that has since been replaced are logged but not forwarded.
            if (webSocket == this@SpyWebSocketHelper.webSocket) {
                this@SpyWebSocketHelper.webSocket = null
                state = STATE_CLOSED
                listeners.forEach { listener ->
                    listener.onClosed(webSocket, code, reason)
                }
            }
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            super.onClosing(webSocket, code, reason)
            DebugLog.debug(
                    TAG,
                    "onClosing: webSocket = $webSocket, code = $code, reason = $reason"
            )
            if (webSocket == this@SpyWebSocketHelper.webSocket) {
                // The socket is kept, but CLOSING already lets ensureConnected replace it.
                state = STATE_CLOSING
                listeners.forEach { listener ->
                    listener.onClosing(webSocket, code, reason)
                }
            }
        }

        override fun onFailure(webSocket: WebSocket, throwable: Throwable, response: Response?) {
            super.onFailure(webSocket, throwable, response)
            DebugLog.debug(
                    TAG,
                    "onFailure: webSocket = $webSocket, throwable = $throwable, response = $response"
            )
            if (webSocket == this@SpyWebSocketHelper.webSocket) {
                // A failure is handled like a close: the socket is cleared and the state becomes
                // closed.
                this@SpyWebSocketHelper.webSocket = null
                state = STATE_CLOSED
                listeners.forEach { listener ->
                    listener.onFailure(webSocket, throwable, response)
                }
            }
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            super.onMessage(webSocket, text)
            DebugLog.debug(TAG, "onMessage: webSocket = $webSocket, text = $text")
            if (webSocket == this@SpyWebSocketHelper.webSocket) {
                listeners.forEach { listener ->
                    listener.onMessage(webSocket, text)
                }
            }
        }

        override fun onOpen(webSocket: WebSocket, response: Response) {
            super.onOpen(webSocket, response)
            DebugLog.debug(
                    TAG,
                    "onOpen: webSocket = $webSocket, response = $response"
            )
            if (webSocket == this@SpyWebSocketHelper.webSocket) {
                state = STATE_OPEN
                listeners.forEach { listener ->
                    listener.onOpen(webSocket, response)
                }
            }
        }

        override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
            super.onMessage(webSocket, bytes)
            DebugLog.debug(
                    TAG,
                    "onMessage: webSocket = $webSocket, bytes = $bytes"
            )
            if (webSocket == this@SpyWebSocketHelper.webSocket) {
                listeners.forEach { listener ->
                    listener.onMessage(webSocket, bytes)
                }
            }
        }
    }

    private const val TAG = "SpyWebSocketHelper"
    private var webSocket: WebSocket? = null
    /**
     * Starts closed with no socket, so the first ensureConnected always connects.
     */
    private var state = SpyWebSocketListener.STATE_CLOSED
    private val listeners: MutableList<WebSocketListener> = CopyOnWriteArrayList()
    /**
     * One listener instance serves every socket this helper opens, which is why each callback
     * compares against the current socket.
     */
    private val listener = SpyWebSocketListener()
    private val GSON = Gson()
}
