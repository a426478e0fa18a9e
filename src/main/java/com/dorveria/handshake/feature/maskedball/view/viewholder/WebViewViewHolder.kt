/*
 * Hosts a web view that loads a chat-news or template-chat page while hidden, and tells the
 * callback when that hidden page has finished loading. Construction applies the settings, attaches
 * the JS interface and installs both clients. After that, update switches between loading while
 * hidden and showing or reloading. Network images are blocked at the start of each load and
 * unblocked in onPageFinished.
 */
package com.dorveria.handshake.feature.maskedball.view.viewholder

import android.annotation.SuppressLint
import android.os.Build
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.dorveria.handshake.R
import com.dorveria.handshake.network.util.CommonHeaders
import com.dorveria.handshake.square.model.ActivityUrls
import com.dorveria.handshake.common.view.customview.GKWebView
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.maskedball.controller.helper.TopicGroupJsInterface

class WebViewViewHolder(
    itemView: View,
    callback: OnPageFinishedCallback?,
    chatNewsJsInterfaceHelper: TopicGroupJsInterface,
    private val mIsWeChat: Boolean = false

) : BaseViewHolder(itemView) {
    /**
     * Called from onPageFinished only while the web view is invisible, as it is after update with
     * isVisible false.
     */
    interface OnPageFinishedCallback {
        fun onPageReady()
    }

    private val mWebView: GKWebView = findViewById(R.id.web_view)

    init {
        setupWebView(mWebView)
        chatNewsJsInterfaceHelper.attachToWebView(mWebView)
        mWebView.webChromeClient = WebChromeClient()
        mWebView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                // 这里将 blockNetworkImage 设置为 false 允许加载图片
                val settings = view.settings
                settings.blockNetworkImage = false

                if (mWebView.visibility == View.INVISIBLE) {
                    callback?.onPageReady()
                }
            }
        }
    }

    fun update(chatNews: String? = null, templateChatId: String? = null, isVisible: Boolean) {
        val webView = mWebView
        // If the view is already visible, the page is told to reload through JS. Otherwise the
        // view is only made visible, showing whatever was loaded earlier, with no new load.
        if (isVisible) {
            when (webView.visibility) {
                View.VISIBLE -> reloadWebView(webView)
                else -> webView.visibility = View.VISIBLE
            }
        } else {
            // chatNews takes priority over templateChatId. With both null, the view is only hidden
            // and keeps its current page.
            webView.visibility = View.INVISIBLE
            if (chatNews != null) {
                loadChatNews(webView, chatNews)
            } else if (templateChatId != null) {
                loadTemplateChat(webView, templateChatId)
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView(webView: GKWebView?) {
        val settings = webView?.settings
        if (settings != null) {
            settings.mediaPlaybackRequiresUserGesture = false
            settings.javaScriptEnabled = true
            settings.javaScriptCanOpenWindowsAutomatically = true
            settings.domStorageEnabled = true
            settings.setSupportZoom(false)
            settings.builtInZoomControls = false
            settings.allowFileAccess = true
            settings.allowFileAccessFromFileURLs = false
            settings.allowUniversalAccessFromFileURLs = false

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            }

            // Images stay blocked until onPageFinished switches them back on.
            settings.blockNetworkImage = true
            settings.cacheMode = WebSettings.LOAD_DEFAULT
            // Extends the default user agent string rather than replacing it.
            settings.userAgentString = settings.userAgentString + " dizhuaApp"
        }
    }

    private fun reloadWebView(webView: WebView?) {
        // Sends a 'reload' message to the page's own script instead of reloading the URL.
        webView?.evaluateJavascript("javascript:window.postNativeMessage('reload')", null)
    }

    private fun loadChatNews(webView: GKWebView?, chatNewsId: String) {
        val settings = webView?.settings
        // Blocked again because onPageFinished of an earlier load switched images back on.
        settings?.blockNetworkImage = true
        val headers = CommonHeaders.buildHeaders()
        val urlString = ActivityUrls.chatNewsUrl(chatNewsId, mIsWeChat)
        webView?.loadUrl(urlString, headers)
    }

    private fun loadTemplateChat(webView: GKWebView?, templateChatId: String) {
        val settings = webView?.settings
        // Blocked again for the same reason as in loadChatNews.
        settings?.blockNetworkImage = true
        val headers = CommonHeaders.buildHeaders()
        val urlString = ActivityUrls.templateChatUrl(templateChatId)
        webView?.loadUrl(urlString, headers)
    }
}
