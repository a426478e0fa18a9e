/*
 * Shows a web page in a cancelable dialog, loading the URL passed in through the newInstance
 * arguments. onViewReady binds the progress bar, releases any previous WebView, takes the one from
 * the layout and installs its clients and settings. The page itself loads on the first onResume,
 * and later resumes only call WebView.onResume. The loaded flag links these steps: clearRootView
 * resets it so that a rebuilt view loads the URL again, while onRelease destroys the WebView.
 * ProgressChromeClient drives the progress bar from the page's loading progress.
 */
package com.dorveria.handshake.feature.login.view.dialog

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import android.widget.ProgressBar
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.view.dialogfragment.ZHBaseDialogFragment

class BrowserDialogFragment : ZHBaseDialogFragment() {

    private var url: String? = null
    private var webView: WebView? = null
    private var progressBar: ProgressBar? = null
    /**
     * True once the URL has been requested on the current WebView; resumeWebView uses it to choose
     * between loading the page and resuming the view.
     */
    private var loaded: Boolean = false

    override fun getLayoutResId(): Int {
        return R.layout.dialog_webview_layout
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewReady(savedInstanceState: Bundle?) {
        isCancelable = true
        setupBackButton()

        progressBar = findViewById(R.id.progress_bar) as ProgressBar?

        releaseWebView()
        // The old WebView is destroyed and the field cleared before this lookup, so the field
        // refers to the current layout's view.
        webView = findViewById(R.id.web_view) as WebView?
        setupWebClients()
        configureWebSettings()
    }

    override fun onResume() {
        super.onResume()
        resumeWebView()
    }

    override fun onRelease() {
        super.onRelease()
        releaseWebView()
    }

    override fun clearRootView() {
        super.clearRootView()
        loaded = false
    }

    override fun readArguments(savedInstanceState: Bundle?) {
        super.readArguments(savedInstanceState)
        arguments?.run {
            getString("args_title")
            // A missing args_url leaves url null, and loadUrl then does nothing.
            url = getString("args_url")
        }
    }

    private fun releaseWebView() {
        webView?.run {
            // The view is sent to a blank page and stopped, and both of its clients are detached,
            // before destroy is called.
            loadUrl("about:blank")
            stopLoading()
            webChromeClient = null
            webViewClient = null
            try {
                destroy()
            } catch (e: Exception) {
            } finally {
                // The field is cleared whether or not destroy throws, so a second release finds
                // nothing to do.
                webView = null
            }
        }
    }

    private fun resumeWebView() {
        webView?.run {
            if (!loaded) {
                loaded = true
                // The first resume after setup loads the URL. Later resumes call WebView.onResume,
                // because inside run the call resolves to the WebView receiver.
                loadUrl(this, url)
            } else {
                onResume()
            }
        }
    }

    private fun setupBackButton() {
        val backView: View = findViewById(R.id.image_view_back)
        (backView as ImageView).run {
            visibility = View.VISIBLE
            setOnClickListener(object : GKOnClickListener() {
                override fun onViewClicked(viewId: Int, view: View) {
                    this@BrowserDialogFragment.dismiss()
                }
            })
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun configureWebSettings() {
        webView?.run {
            settings?.run {
                mediaPlaybackRequiresUserGesture = false
                domStorageEnabled = true
                setSupportZoom(false)
                builtInZoomControls = false
                /*
                允许 https 页面加载 http 资源
                 */
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
                }
                blockNetworkImage = true
                cacheMode = WebSettings.LOAD_DEFAULT
                // The existing user agent is kept, and the token is appended with a space on each
                // side.
                userAgentString = userAgentString + " dizhuaApp "
                javaScriptEnabled = true
            }
        }
    }

    private fun setupWebClients() {
        webView?.run {
            webChromeClient = ProgressChromeClient()
            webViewClient = BrowserWebViewClient()
        }
    }

    private fun loadUrl(webView: WebView?, url: String?) {
        // A null view, or a null or empty URL, is skipped without error.
        if (webView != null && !TextUtils.isEmpty(url)) {
            webView.loadUrl(url)
        }
    }

    private inner class ProgressChromeClient : WebChromeClient() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            progressBar?.run {
                // Progress below 1 or above 99 hides the bar, so 0 at the start and 100 at the
                // finish both hide it, while 42 shows it with progress 42.
                if (1 > newProgress || 99 < newProgress) {
                    visibility = View.GONE
                } else {
                    if (visibility != View.VISIBLE) {
                        visibility = View.VISIBLE
                    }
                    progress = newProgress
                }
            }
        }
    }

    companion object {

        /**
         * The title defaults to null and is stored as args_title; the url is required and
         * readArguments reads it back.
         */
        fun newInstance(title: String? = null, url: String): BrowserDialogFragment {
            val arguments = Bundle()
            arguments.putString("args_title", title)
            arguments.putString("args_url", url)
            val fragment = BrowserDialogFragment()
            fragment.putStyle(arguments, 1)
            fragment.arguments = arguments
            return fragment
        }
    }
}
