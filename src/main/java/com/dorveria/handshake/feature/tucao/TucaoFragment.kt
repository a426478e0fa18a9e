/*
 * Hosts a WebView that shows the support page. Its content is tied to the fragment lifecycle:
 * onInitViews tears down any old WebView and configures the one from the layout. The first onShow
 * or onResume loads the page, and later ones only resume it, while onHide and onPause pause it and
 * onReset destroys it. The page's file input opens a system image chooser with request 4098, and
 * onActivityResult hands the chosen URI back to the stored callback. URLs with the weixin scheme
 * are sent to an outside app instead of the WebView.
 */
package com.dorveria.handshake.feature.tucao

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.dorveria.handshake.R
import com.dorveria.handshake.common.BackPressHandler
import com.dorveria.handshake.common.html.ClickDebounce
import com.dorveria.handshake.common.view.fragment.FDFragment

class TucaoFragment : FDFragment, View.OnClickListener, BackPressHandler {

    private var progressBar: ProgressBar? = null
    private var webView: WebView? = null

    private var webLoaded: Boolean = false
    private var uploadCallback: ValueCallback<Uri>? = null
    private var filePathCallback: ValueCallback<Array<Uri>>? = null

    constructor() {
    }

    /**
     * A reset destroys the WebView and nulls it. Until onInitViews runs again, resumeWebView does
     * nothing.
     */
    override fun onReset() {
        super.onReset()
        setupCloseButton()
    }

    /**
     * Clearing the flag makes the next resume load the page again instead of just resuming it.
     */
    override fun clearViews() {
        super.clearViews()
        this.webLoaded = false
    }

    /**
     * Pauses the WebView while the fragment is hidden.
     */
    override fun onHide() {
        super.onHide()
        setupBackButton()
    }

    /**
     * onShow and onResume both route here. The webLoaded flag makes sure only the first of them
     * triggers a load.
     */
    override fun onShow() {
        super.onShow()
        resumeWebView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // For request 4097, uploadCallback receives the picked URI, or null unless the result is
        // RESULT_OK with data. It is then cleared so it is answered only once.
        if (requestCode == 4097) {
            val callback = this.uploadCallback
            if (callback != null) {
                val result = if (resultCode == Activity.RESULT_OK && data != null) {
                    data.data
                } else {
                    null
                }
                callback.onReceiveValue(result)
                this.uploadCallback = null
            }
        } else if (requestCode == 4098) {
            onFilePicked(resultCode, data)
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /////////////////////////////////////////////////////////////////////
    // View.OnClickListener
    /////////////////////////////////////////////////////////////////////

    @SensorsDataInstrumented
    override fun onClick(view: View) {
        // When tryAcquire returns false, the click is still reported to tracking but goBack is
        // skipped.
        if (!ClickDebounce.tryAcquire()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
            return
        }

        when (view.id) {
            R.id.textView_button_back -> goBack()
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    /**
     * Returns true and consumes the back press only when the WebView has history to go back
     * through. Otherwise the caller handles back.
     */
    override fun onBackPressed(): Boolean {
        if (this.webView!!.canGoBack()) {
            this.webView!!.goBack()
            return true
        }
        return false
    }

    override fun onPause() {
        super.onPause()
        setupBackButton()
    }

    override fun onResume() {
        super.onResume()
        resumeWebView()
    }

    /////////////////////////////////////////////////////////////////////
    // Private methods
    /////////////////////////////////////////////////////////////////////

    private fun showActionViews() {
        // The toolbar and back button come from the base class and may be null, so each is checked
        // before use.
        val toolbar = this.toolbar
        if (toolbar != null) {
            // toolbar
            toolbar.visibility = View.VISIBLE

            // 返回按钮
            val backIcon = this.backButton
            if (backIcon != null) {
                backIcon.visibility = View.VISIBLE
                backIcon.setOnClickListener(this)
            }
        }
    }

    companion object {

        ///////////////////////////////////////////////////////////////////////////
        // Static Public Methods
        ///////////////////////////////////////////////////////////////////////////

        fun newInstance(): TucaoFragment {
            return TucaoFragment()
        }
    }

    /**
     * Despite its name, this only pauses the WebView, and it is a no-op when the view is gone.
     */
    private fun setupBackButton() {
        if (this.webView != null) {
            this.webView!!.onPause()
        }
    }

    /**
     * Destroys the current WebView. It first loads about:blank, stops loading and detaches both
     * clients. Exceptions from destroy are ignored, and finally always nulls the field.
     */
    private fun setupCloseButton() {
        if (this.webView != null) {
            val view = this.webView!!
            view.loadUrl("about:blank")
            view.stopLoading()
            view.webChromeClient = null
            view.webViewClient = null
            try {
                view.destroy()
            } catch (exception: Exception) {
            } finally {
                this.webView = null
            }
        }
    }

    override fun getBackButtonId(): Int = R.id.textView_button_back

    @SuppressLint("SetJavaScriptEnabled")
    override fun onInitViews(savedInstanceState: Bundle?) {
        super.onInitViews(savedInstanceState)

        // 显示控制条
        showActionViews()

        ///////////////////////////////////////////////////////////////////////

        // 进度条
        this.progressBar = this.findView(R.id.progress_bar)

        // Tears down any WebView left from an earlier init before taking the one from the layout.
        setupCloseButton()

        // webView
        this.webView = this.findView(R.id.webView_tucao)

        // websettings
        this.webView!!.webChromeClient = FileChooserChromeClient()
        // Handles the onPageFinished and URL-loading callbacks.
        this.webView!!.webViewClient = object : WebViewClient() {

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                // 页面加载完成启动图片加载
                val webView = this@TucaoFragment.webView
                if (webView != null) {
                    // Pairs with blockNetworkImage = true in the settings below. Network images
                    // are held back until the page itself has finished loading.
                    webView.settings.blockNetworkImage = false
                }
            }

            // The String overload and the WebResourceRequest overload both delegate to
            // openWeixinUrl. Returning true stops the WebView from loading that URL itself.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                return openWeixinUrl(url)
            }

            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                return openWeixinUrl(request.url.toString())
            }

        }

        val webSettings = this.webView!!.settings
        webSettings.mediaPlaybackRequiresUserGesture = false
        webSettings.javaScriptEnabled = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.domStorageEnabled = true
        webSettings.setSupportZoom(false)
        webSettings.builtInZoomControls = false
        // Plain file access stays on, while scripts from file URLs are kept from reading other
        // files or origins.
        webSettings.allowFileAccess = true
        @Suppress("DEPRECATION")
        webSettings.allowFileAccessFromFileURLs = false
        @Suppress("DEPRECATION")
        webSettings.allowUniversalAccessFromFileURLs = false
        // mixedContentMode is only set at API 21 or above. Compatibility mode allows some insecure
        // subresources on secure pages.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }

        webSettings.blockNetworkImage = true
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT)
    }

    /**
     * Only the weixin scheme is handed to an ACTION_VIEW intent. If startActivity throws, for
     * example when no app handles the intent, it falls through to false and the WebView loads the
     * URL. A null context still returns true.
     */
    private fun openWeixinUrl(url: String?): Boolean {
        if (url != null) {
            val uri = Uri.parse(url)
            if (uri.scheme == "weixin") {
                try {
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    context?.startActivity(intent)
                    return true
                } catch (ex: Exception) {
                }
            }
        }
        return false
    }

    private fun resumeWebView() {
        if (this.webView != null) {
            val view = this.webView!!
            if (!this.webLoaded) {
                // The flag is set before loading, so a second resume in the same cycle calls
                // onResume instead of loading twice.
                this.webLoaded = true
                loadTucaoPage(view)
            } else {
                view.onResume()
            }
        }
    }

    /**
     * When ClientInfoHelper returns non-empty encoded info, the page is requested with POST using
     * that info as the body. A null or empty result falls back to a plain GET.
     */
    private fun loadTucaoPage(webView: WebView?) {
        if (webView != null) {
            val url = ClientInfoHelper.getSupportUrl()
            val ua = ClientInfoHelper.buildEncodedInfo(webView.context)
            if (ua == null || ua.isEmpty()) {
                webView.loadUrl(url)
            } else {
                webView.postUrl(url, ua)
            }
        }
    }

    private inner class FileChooserChromeClient : WebChromeClient() {

        override fun onProgressChanged(view: WebView, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            progressBar?.let { bar ->
                if (newProgress in 1..99) {
                    if (bar.visibility != View.VISIBLE) {
                        bar.visibility = View.VISIBLE
                    }
                    bar.progress = newProgress
                } else {
                    bar.visibility = View.GONE
                }
            }
        }

        override fun onShowFileChooser(webView: WebView, filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: FileChooserParams): Boolean {
            // A pending callback is answered with null before it is replaced, so the page's
            // earlier request is not left open.
            if (this@TucaoFragment.filePathCallback != null) {
                this@TucaoFragment.filePathCallback!!.onReceiveValue(null)
            }
            this@TucaoFragment.filePathCallback = filePathCallback

            val contentSelectionIntent =
                    Intent(Intent.ACTION_GET_CONTENT).apply {
                        addCategory(Intent.CATEGORY_OPENABLE)
                        // fileChooserParams is ignored, and only images are offered.
                        type = "image/*"
                    }

            val extraInitialIntents = arrayOf<Intent>()

            val chooserIntent =
                    Intent(Intent.ACTION_CHOOSER).apply {
                        putExtra(Intent.EXTRA_INTENT, contentSelectionIntent)
                        putExtra(Intent.EXTRA_TITLE, "文件选择")
                        putExtra(Intent.EXTRA_INITIAL_INTENTS, extraInitialIntents)
                    }

            this@TucaoFragment.startActivityForResult(chooserIntent, 4098)

            // Returning true tells the WebView that the chooser is handled here and that
            // onFilePicked will answer the callback.
            return true
        }
    }

    /**
     * Delivers at most one URI. If the picker was cancelled or returned no data string, the
     * callback gets null. The callback is cleared afterwards so the next chooser starts fresh.
     */
    private fun onFilePicked(resultCode: Int, data: Intent?) {
        if (this.filePathCallback != null) {
            val dataString = data?.dataString
            var results: Array<Uri>? = null
            if (resultCode == Activity.RESULT_OK && dataString != null) {
                results = arrayOf(Uri.parse(dataString))
            }
            this.filePathCallback!!.onReceiveValue(results)
            this.filePathCallback = null
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_tucao
    }
}
