/*
 * Hosts a web view in a list row that loads the news page from ActivityUrls with the common
 * headers and tells a listener when a hidden load is done. The constructor applies the settings,
 * attaches the topic-group JS interface and installs both clients. After that, bindData picks one
 * of four actions from the view's visibility and the WalletData isLoaded flag: preload while
 * invisible, just reveal, load the URL again, or ask the page to refresh itself through a script
 * message. Network images are blocked before each load and unblocked again in onPageFinished.
 */
package com.dorveria.handshake.feature.me.view.viewholder

import android.annotation.SuppressLint
import android.os.Build
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.dorveria.handshake.R
import com.dorveria.handshake.network.util.CommonHeaders
import com.dorveria.handshake.profile2.WalletData
import com.dorveria.handshake.square.model.ActivityUrls
import com.dorveria.handshake.common.view.customview.GKWebView
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.maskedball.controller.helper.TopicGroupJsInterface

class WebViewHolder(
    itemView: View,
    private val listener: OnPageReadyListener?,
    chatNewsJsInterfaceHelper: TopicGroupJsInterface
) : BaseViewHolder(itemView) {

    private val mWebView: GKWebView = findViewById(R.id.web_view)

    init {
        configWebView(mWebView)
        // Attached before any page is loaded, so the interface is already present when the first
        // page runs its scripts.
        chatNewsJsInterfaceHelper.attachToWebView(mWebView)
        mWebView.webChromeClient = WebChromeClient()
        mWebView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                view.settings.blockNetworkImage = false // 解决图片不显示
                // Only a page that finishes while the view is still invisible, as after the hidden
                // load in bindData, triggers the listener; loads finishing while visible are
                // silent.
                if (mWebView.visibility == View.INVISIBLE) {
                    listener?.onPageReady()
                }
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun configWebView(webView: GKWebView) {
        val settings = webView.settings ?: return
        settings.mediaPlaybackRequiresUserGesture = false  // 播放视频不需要用户干预
        settings.javaScriptEnabled = true // 运行JS
        settings.javaScriptCanOpenWindowsAutomatically = true // 运行JS开启窗口
        settings.domStorageEnabled = true // 支持Dom
        settings.setSupportZoom(false) // 不支持缩放
        settings.builtInZoomControls = false // 隐藏缩放按钮
        settings.allowFileAccess = true
        settings.allowFileAccessFromFileURLs = false
        settings.allowUniversalAccessFromFileURLs = false
        // 允许HTTPS加载HTTP的图片
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        // Images are deferred here and again in loadPage, and onPageFinished turns them back on,
        // so text renders first.
        settings.blockNetworkImage = true // 把图片加载放在最后加载渲染
        settings.cacheMode = WebSettings.LOAD_DEFAULT // 缓存
        // Appends a marker to the default user agent so the page can tell it is running inside the
        // app.
        settings.userAgentString += " dizhuaApp"
    }

    private fun loadPage(webView: GKWebView) {
        val settings = webView.settings
        settings.blockNetworkImage = true // 把图片加载放在最后加载渲染

        val url = ActivityUrls.myNewsUrl()
        webView.loadUrl(url, CommonHeaders.buildHeaders())
    }

    private fun reloadPage(webView: GKWebView) {
        // Refreshes the page through its own postNativeMessage hook instead of reloading the URL,
        // keeping the current page in place.
        webView.evaluateJavascript("javascript:window.postNativeMessage('reload')", null)
    }

    /**
     * Not visible: hide the view and load the page in the background. Visible but previously
     * hidden: only reveal it, keeping the preloaded page. Already visible: if isLoaded is set, do
     * one full load and clear the flag; otherwise send the page a reload message.
     */
    fun bindData(isVisibleToUser: Boolean, isInitializedState: Boolean, dataHelper: WalletData) {
        if (!isVisibleToUser) {
            mWebView.visibility = View.INVISIBLE
            loadPage(mWebView)
        } else {
            if (mWebView.visibility != View.VISIBLE) {
                mWebView.visibility = View.VISIBLE
            } else {
                if (dataHelper.isLoaded) {
                    loadPage(mWebView)
                    dataHelper.isLoaded = false
                } else {
                    reloadPage(mWebView)
                }
            }
        }
    }

    interface OnPageReadyListener {
        fun onPageReady()
    }

}
