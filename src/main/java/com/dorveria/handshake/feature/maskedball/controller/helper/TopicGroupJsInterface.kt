package com.dorveria.handshake.feature.maskedball.controller.helper

import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.dorveria.handshake.common.view.activity.GKActivity
import com.dorveria.handshake.common.view.fragment.BaseFragment
import java.lang.ref.WeakReference

/**
 * The "DZApp" JavaScript interface of the chat news web views on the topic pages. The page asks
 * through execCommand to enter the topic's latest room; the host page sets that room's application
 * id once the topic has loaded.
 */
class TopicGroupJsInterface(fragment: BaseFragment) {

    private val fragmentRef = WeakReference(fragment)

    private var latestApplicationId: String? = null

    fun attachToWebView(webView: WebView) {
        webView.addJavascriptInterface(this, "DZApp")
    }

    fun listenRoom(applicationId: String?) {
        latestApplicationId = applicationId
    }

    fun bind(applicationId: String?) {
        listenRoom(applicationId)
    }

    /**
     * Runs on the web view's JavaScript thread, so the page is opened on the main thread. A
     * non-empty parameter names the application to open instead of the latest one.
     */
    @JavascriptInterface
    fun execCommand(command: String?, parameter: String?) {
        if (command != "listen_room") return
        val applicationId = parameter?.takeIf { it.isNotEmpty() } ?: latestApplicationId ?: return
        val activity = fragmentRef.get()?.activity as? GKActivity ?: return
        activity.runOnUiThread {
            MaskedBallHelper.showApplicationDetail(activity, applicationId = applicationId, ref = "chat_news")
        }
    }
}
