/*
 * A WebView that loads a test news page built from a test id and, once a page finishes loading,
 * reports readiness to a hosting RecyclerView that implements GuideReadyListener. Every
 * constructor applies the same settings and clients and starts the view INVISIBLE. setContent
 * picks between a first load, a fresh load, a JavaScript reload or just revealing the view, driven
 * by firstLoad and lastUrl. PageClient shares that state, clearing firstLoad and unblocking images
 * when a page finishes.
 */
package com.dorveria.handshake.feature.outlook.view

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.network.util.CommonHeaders
import com.dorveria.handshake.square.model.ActivityUrls

class TopicGuideWebView : WebView {
    /**
     * Stays true until a page finishes loading; only PageClient.onPageFinished clears it.
     */
    private var firstLoad: Boolean = true
    /**
     * URL last passed through setContent, compared with the next one to choose between loading and
     * reloading.
     */
    private var lastUrl: String? = null

    constructor(context: Context) : super(context) {
        configureSettings()
        webChromeClient = WebChromeClient()
        webViewClient = PageClient()
        visibility = View.INVISIBLE
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        configureSettings()
        webChromeClient = WebChromeClient()
        webViewClient = PageClient()
        visibility = View.INVISIBLE
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {
        configureSettings()
        webChromeClient = WebChromeClient()
        webViewClient = PageClient()
        visibility = View.INVISIBLE
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int)
            : super(context, attrs, defStyleAttr, defStyleRes) {
        configureSettings()
        webChromeClient = WebChromeClient()
        webViewClient = PageClient()
        visibility = View.INVISIBLE
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun configureSettings() {
        // Images stay blocked here and in loadContent until PageClient re-enables them once the
        // page finishes.
        this@TopicGuideWebView.settings?.apply {
        //加载媒体并不需要用户手动点击操作
        this.mediaPlaybackRequiresUserGesture=false
        //允许使用JavaScript
        this.javaScriptEnabled=true
        //允许JavaScript自动打开窗口
        this.javaScriptCanOpenWindowsAutomatically=true
        //启用DOM本地存储
        this.domStorageEnabled=true
        // 不支持缩放
        this.setSupportZoom(false)
        //不显示内置的缩放控件
        this.builtInZoomControls=false
        //不允许文件访问
        this.allowFileAccess=false
        //不允许file URL中的JavaScript访问其他文件
        this.allowFileAccessFromFileURLs=false
        //不允许file URL跨域访问
        this.allowUniversalAccessFromFileURLs=false
        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.LOLLIPOP){
            mixedContentMode=WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        //图片可以选择先不加载 过后加载
        blockNetworkImage=true
        //缓存方式设定为 默认缓存 LOAD_DEFAULT
        cacheMode=WebSettings.LOAD_DEFAULT
        //自定义UA
        this.userAgentString = this.userAgentString +" dizhuaApp"
        }

    }

    private fun reloadPage() {
        val callback: ValueCallback<String>? = null
        // Asks the page already loaded to reload itself through its postNativeMessage hook instead
        // of fetching the URL again; the result is ignored because the callback is null.
        this@TopicGuideWebView.evaluateJavascript("javascript:window.postNativeMessage('reload')",
                callback)
    }

    private fun getRecyclerViewHost(): RecyclerView? {
        return parent as? RecyclerView
    }

    fun setContent( testId:String? , showFeedback: Boolean ) {
        val url = testId?.let { ActivityUrls.testNewsUrl(testId,showFeedback) }
        // While firstLoad is true, lastUrl is simply overwritten and the page loaded if the url is
        // non-empty; a null testId yields a null url and nothing loads, so firstLoad stays true
        // for later calls.
        if (firstLoad) {
            lastUrl = url
            //如果已经存在缓存的url,尝试第一次加载
            if(lastUrl!=null && lastUrl!!.isNotEmpty()){
                //尝试加载
                url?.let { this@TopicGuideWebView.loadContent(it) }
            }
        }else{
            // After the first load, a call on an invisible view only reveals it and skips the url
            // comparison, even when the url changed.
            if(visibility!= View.VISIBLE){
                visibility= View.VISIBLE
            }else if(url!=lastUrl){
                lastUrl=url
                // A changed url loads fresh; a change to null or empty goes to onNoContent
                // instead.
                if(!lastUrl.isNullOrEmpty()){
                    //Url不为空，可以进行下载load
                    url?.let { this@TopicGuideWebView.loadContent(it) }
                }else{
                    //暂时不处理
                    onNoContent()
                }
            }else{
                //与上次的url相同，重新加载页面
                reloadPage()
            }
        }
    }

    /**
     * Images are blocked again before each load because onPageFinished left them unblocked for the
     * previous page.
     */
    private fun loadContent(url: String) {
        //先不加载图片
        this@TopicGuideWebView.settings.blockNetworkImage = true
        this@TopicGuideWebView.loadUrl(url, CommonHeaders.buildHeaders())
    }

    private fun onNoContent() {

    }

    private inner class PageClient : WebViewClient() {
        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            //加载完毕显示图片
            view.settings.blockNetworkImage = false
            firstLoad = false
            // Readiness is reported only while the view is still not visible and its direct parent
            // is a RecyclerView implementing GuideReadyListener, such as OutlookResultLayout.
            if (visibility != View.VISIBLE && (getRecyclerViewHost() is GuideReadyListener)) {
                (getRecyclerViewHost() as? GuideReadyListener)?.onGuideReady()
            }
        }
    }

    interface GuideReadyListener {
        fun onGuideReady()
    }
}
