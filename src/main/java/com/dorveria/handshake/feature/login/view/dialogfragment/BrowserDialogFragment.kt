/*
 * Shows a web page inside a dialog with a progress bar and a back button that dismisses it.
 * newInstance packs the URL into the arguments, readArguments reads it back, and onCreateContent
 * builds and configures a fresh WebView for each created view. The first onResume after a view is
 * built loads the URL, and later resumes only resume the WebView. The loaded flag, reset by
 * clearViews, links these steps so that a recreated view loads the page again, and clearWebView
 * tears the WebView down both before a rebuild and on destroy.
 */
package com.dorveria.handshake.feature.login.view.dialogfragment

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.ProgressBar
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.view.dialogfragment.StyledDialogFragment

class BrowserDialogFragment : StyledDialogFragment() {

    private var progressBar: ProgressBar? = null
    private var webView: WebView? = null
    /**
     * True once the URL has been handed to the current WebView; onResume uses it to tell the first
     * resume of a view from later ones.
     */
    private var loaded: Boolean = false
    private var url: String? = null

    override fun getLayoutId(): Int = R.layout.dialog_fragment_browser

    /**
     * Inner class so it can reach the fragment's progressBar field.
     */
    private inner class ProgressChromeClient : WebChromeClient() {

        override fun onProgressChanged(view: WebView, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            if (progressBar != null) {
                // Only values from 1 to 99 show the bar, while 0 and 100 hide it. For example, 45
                // makes the bar visible at 45, and 100 hides it once the page is done.
                if (1 > newProgress || 99 < newProgress) {
                    progressBar!!.visibility = View.GONE
                } else {
                    if (progressBar!!.visibility != View.VISIBLE) {
                        progressBar!!.visibility = View.VISIBLE
                    }
                    progressBar!!.progress = newProgress
                }
            }
        }
    }

    /**
     * Returning false from both overloads keeps every link loading inside this WebView instead of
     * handing it to another app. The String overload is the one older platforms call.
     */
    private class NavigationWebViewClient : WebViewClient() {

        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            return false
        }

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            return false
        }
    }

    override fun readArguments(args: Bundle?) {
        super.readArguments(args)
        if (arguments != null) {
            arguments!!.getString("args_title")
            // May be null when the argument is missing, in which case loadUrlIfNotEmpty later
            // skips loading.
            url = arguments!!.getString("args_url")
        }
    }

    override fun clearViews() {
        super.clearViews()
        // Resetting the flag makes the next onResume load the URL into the new WebView that
        // onCreateContent builds.
        loaded = false
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateContent(savedInstanceState: Bundle?) {
        isCancelable = true
        initBackButton()
        progressBar = findViewById(R.id.progress_bar_webview) as ProgressBar?

        clearWebView()
        // clearWebView has already destroyed any WebView left from an earlier view, so the field
        // can now point at the new one.
        webView = findViewById(R.id.web_view_browser) as WebView?
        webView?.webChromeClient = ProgressChromeClient()
        webView?.webViewClient = NavigationWebViewClient()

        val webSettings = webView?.settings
        if (webSettings != null) {
            webSettings.mediaPlaybackRequiresUserGesture = false
            webSettings.domStorageEnabled = true
            webSettings.setSupportZoom(false)
            webSettings.builtInZoomControls = false
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            }
            webSettings.blockNetworkImage = false
            webSettings.cacheMode = WebSettings.LOAD_DEFAULT
            // Appends an app marker to the platform's default user agent string rather than
            // replacing it.
            webSettings.userAgentString = webSettings.userAgentString + " dizhuaApp "
            webSettings.javaScriptEnabled = true
        }
    }

    override fun onResume() {
        super.onResume()
        if (webView != null) {
            // Sets the flag before loading so that every later resume of this view only calls
            // webView.onResume.
            if (!loaded) {
                loaded = true
                loadUrlIfNotEmpty(webView!!, url)
            } else {
                webView!!.onResume()
            }
        }
    }

    override fun onDestroyHook() {
        super.onDestroyHook()
        clearWebView()
    }

    /**
     * Null or empty URLs are skipped, so a missing args_url leaves the page blank.
     */
    private fun loadUrlIfNotEmpty(webView: WebView?, url: String?) {
        if (webView != null && !TextUtils.isEmpty(url)) {
            webView.loadUrl(url)
        }
    }

    /**
     * Blanks the page, stops loading and detaches both clients before destroy, so the progress and
     * navigation clients are no longer called. Any exception from destroy is ignored, and finally
     * always clears the field.
     */
    private fun clearWebView() {
        if (webView != null) {
            webView!!.loadUrl("about:blank")
        }
        if (webView != null) {
            webView!!.stopLoading()
        }
        if (webView != null) {
            webView!!.webChromeClient = null
        }
        if (webView != null) {
            webView!!.webViewClient = null
        }
        try {
            webView?.destroy()
        } catch (e: Exception) {
        } finally {
            webView = null
        }
    }

    private fun initBackButton() {
        val imageViewBack = findViewById(R.id.image_view_back) as ImageView
        imageViewBack.visibility = View.VISIBLE
        imageViewBack.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(id: Int, v: View) {
                // dismissAllowingStateLoss lets the dialog close even after the host's state has
                // been saved.
                dismissAllowingStateLoss()
            }
        })
    }

    companion object Factory {

        fun newInstance(title: String? = null, url: String): BrowserDialogFragment {
            val arguments = Bundle()
            arguments.putString("args_title", title)
            arguments.putString("args_url", url)
            val fragment = BrowserDialogFragment()
            // The dialog style is written into the same bundle before the bundle is attached as
            // arguments.
            fragment.putStyle(arguments, 1)
            fragment.arguments = arguments
            return fragment
        }
    }
}
