/*
 * Hosts a captcha page in a full-screen dialog and relays the page's success result to the rest of
 * the app. onCreateContent builds and configures a WebView and exposes this fragment to page
 * script as DZApp, and each onResume goes through resumeCaptcha to load the captcha URL. The
 * visible, loading and failed flags form a small state machine: a page start hides the WebView, a
 * main-frame error marks failure, and a page finish either reveals the page or shows a retry view
 * that reloads it. A success command from script is moved to the UI thread, its JSON result is
 * read, the dialog is dismissed and a CaptchaResultEvent is posted on RxBus.
 */
package com.dorveria.handshake.feature.login.view.dialogfragment

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.util2.CookieHelper
import com.dorveria.handshake.common.view.dialogfragment.RxDialogFragment
import com.dorveria.handshake.analytics.bundle.SensorsBundles
import com.dorveria.handshake.network.util.CommonHeaders
import com.dorveria.handshake.network.util.JsonHelper
import com.dorveria.handshake.verification.ApiUrls
import com.dorveria.handshake.events.CaptchaResultEvent

class RecognizeCaptchaDialogFragment : RxDialogFragment() {

    private var url: String? = null
    /**
     * True once a page has finished without error; while it is true, loadCaptchaUrl does nothing.
     */
    private var visible: Boolean = false
    /**
     * True from a load request or page start until onPageFinished, so overlapping loads are
     * refused.
     */
    private var loading: Boolean = false
    /**
     * Marks a main-frame load error since the last page start; showCaptchaPage reads it.
     */
    private var failed: Boolean = false
    private var webView: WebView? = null
    private var retryView: TextView? = null
    /**
     * Echoed back unchanged in CaptchaResultEvent along with unbindingMobile.
     */
    private var sourcePageId: Int = 0
    private var unbindingMobile: Boolean = false

    override fun getLayoutId(): Int = R.layout.dialog_fragment_recognize_captcha

    /**
     * Page script calls this as DZApp.execCommand. Android invokes bridge methods off the UI
     * thread, so this method only forwards the call to postCommand.
     */
    @JavascriptInterface
    fun execCommand(command: String?, parameter: String?) {
        postCommand(command, parameter)
    }

    override fun readArguments(args: Bundle?) {
        super.readArguments(args)
        // Missing arguments fall back to 0, false and null.
        sourcePageId = arguments?.getInt("source-page-id") ?: 0
        unbindingMobile = arguments?.getBoolean("is-unbinding-mobile") ?: false
        url = arguments?.getString("url")
    }

    override fun clearViews() {
        super.clearViews()
        // Resetting the flags lets a newly created view start as not shown, not loading and not
        // failed.
        visible = false
        loading = false
        failed = false
        retryView = null
    }

    override fun onDestroyHook() {
        super.onDestroyHook()
        clearWebView()
    }

    override fun onPause() {
        super.onPause()
        if (webView != null) {
            webView!!.onPause()
        }
    }

    override fun onResume() {
        super.onResume()
        resumeCaptcha()
    }

    override fun onStart() {
        super.onStart()
        // Stretches the dialog window to match the parent in both directions each time the dialog
        // starts.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateContent(savedInstanceState: Bundle?) {
        // Destroys any WebView from an earlier view before the field is repointed.
        clearWebView()
        webView = findViewById(R.id.web_view_browser) as WebView?
        retryView = findViewById(R.id.text_view_retry) as TextView?

        SensorsDataAPI.sharedInstance().showUpWebView(webView, false, true)
        if (webView != null) {
            webView!!.setBackgroundColor(Color.TRANSPARENT)
            webView!!.webChromeClient = WebChromeClient()
            webView!!.webViewClient = object : WebViewClient() {
                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                    showLoading()
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    showCaptchaPage()
                }

                override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                    super.onReceivedError(view, errorCode, description, failingUrl)
                    // Before M, this legacy callback marks the failure. From M on, the
                    // request-based overload below decides instead, and it counts only main-frame
                    // errors, so a failed subresource does not fail the page.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        failed = true
                    }
                }

                @TargetApi(Build.VERSION_CODES.M)
                override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                    super.onReceivedError(view, request, error)
                    if (request != null && request.isForMainFrame) {
                        failed = true
                    }
                }

                // Both overloads return false, so every navigation stays inside this WebView.
                override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                    return false
                }

                override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                    return false
                }
            }
            val webSettings = webView!!.settings
            if (webSettings != null) {
                webSettings.mediaPlaybackRequiresUserGesture = false
                webSettings.javaScriptEnabled = true
                webSettings.javaScriptCanOpenWindowsAutomatically = true
                webSettings.domStorageEnabled = true
                webSettings.setSupportZoom(false)
                webSettings.builtInZoomControls = false
                webSettings.allowFileAccess = true
                webSettings.allowFileAccessFromFileURLs = false
                webSettings.allowUniversalAccessFromFileURLs = false
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
                }
                // Images stay blocked until showCaptchaPage reveals a page that loaded without
                // error.
                webSettings.blockNetworkImage = true
                webSettings.cacheMode = WebSettings.LOAD_DEFAULT
                webSettings.userAgentString = webSettings.userAgentString + " dizhuaApp"
            }
            // Exposes execCommand to page script under the name DZApp.
            webView!!.addJavascriptInterface(this, "DZApp")
        }
        if (retryView != null) {
            retryView!!.setOnClickListener(object : GKOnClickListener() {
                override fun onViewClicked(id: Int, v: View?) {
                    // Retry goes through the same guards as the first load, so it does nothing
                    // while a load is running.
                    loadCaptchaUrl()
                }
            })
        }
    }

    /**
     * Blanks, stops and detaches the clients before destroy, ignores any exception from destroy,
     * and always clears the field.
     */
    private fun clearWebView() {
        if (webView != null) {
            webView!!.loadUrl("about:blank")
            webView!!.stopLoading()
            webView!!.webChromeClient = null
            webView!!.webViewClient = null
            try {
                webView!!.destroy()
            } catch (e: Exception) {
            }
        }
        webView = null
    }

    private fun resumeCaptcha() {
        // Acts only while the fragment is resumed. A page that is already shown is resumed but not
        // reloaded.
        if (isResumed) {
            if (webView != null) {
                webView!!.onResume()
            }
            if (!visible) {
                loadCaptchaUrl()
            }
        }
    }

    private fun loadCaptchaUrl() {
        val webView = webView
        val url = url
        // Local copies let the null checks smart-cast. Loading is skipped with no WebView, with a
        // null or empty URL, or once the page is shown.
        if (null == webView || null == url || url.isEmpty() || visible) {
            return
        }

        // For example, a retry tap while the page is still loading is ignored here.
        if (loading) {
            return
        }
        // Clearing failed here means that an error from an earlier attempt cannot hide the new
        // page.
        loading = true
        failed = false
        loadUrlWithHeaders(webView, url)
    }

    private fun loadUrlWithHeaders(webView: WebView, url: String) {
        // The common headers are attached only for hosts that pass isAllowedUrl; any other URL is
        // loaded without extra headers.
        if (isAllowedUrl(url)) {
            webView.loadUrl(url, CommonHeaders.buildHeaders())
        } else {
            webView.loadUrl(url)
        }
    }

    /**
     * Posting to the WebView runs handleCommand on the UI thread. If the WebView has already been
     * cleared, the command is dropped.
     */
    private fun postCommand(command: String?, vararg parameters: String?) {
        if (webView != null) {
            webView!!.post(object : Runnable {
                override fun run() {
                    handleCommand(command, *parameters)
                }
            })
        }
    }

    private fun handleCommand(command: String?, vararg parameters: String?) {
        when (command) {
            "recognize_captcha_successfully" -> {
                val parameter = parameters.firstOrNull()
                // The first parameter is parsed as JSON; for example, {"result":"abc"} yields abc.
                // A missing or empty result leaves the dialog open.
                val result = JsonHelper.getString(JsonHelper.parseObject(parameter), "result")
                if (!result.isNullOrEmpty()) {
                    // The dialog is dismissed first, and then the result event carries the source
                    // page id and the unbinding flag.
                    dismissAllowingStateLoss()
                    RxBus.post(CaptchaResultEvent(sourcePageId, result, unbindingMobile))
                }
            }
        }
    }

    private fun showCaptchaPage() {
        // For example, a main-frame error makes failed true, so visible becomes false: the WebView
        // turns invisible, its images stay blocked and the retry view appears.
        visible = !failed
        if (webView != null) {
            webView!!.visibility = if (visible) View.VISIBLE else View.INVISIBLE
            if (webView!!.settings != null) {
                webView!!.settings.blockNetworkImage = !visible
            }
        }
        if (retryView != null) {
            retryView!!.visibility = if (visible) View.GONE else View.VISIBLE
        }
        // Clearing loading here is what allows a retry tap to load again.
        loading = false
    }

    private fun showLoading() {
        // Runs on every page start, so failed is cleared and only errors after this start count.
        loading = true
        failed = false
        if (webView != null) {
            webView!!.visibility = View.INVISIBLE
        }
        if (webView != null && webView!!.settings != null) {
            webView!!.settings.blockNetworkImage = true
        }
        if (retryView != null) {
            retryView!!.visibility = View.GONE
        }
    }

    companion object Factory {

        fun newInstance(
                sourcePageId: Int = 0,
                unbindingMobile: Boolean = false,
                url: String? = ApiUrls.captchaUrl,
                clsName: String? = null,
                hostViewContent: String? = null,
                sentencePageSection: String? = null
        ): RecognizeCaptchaDialogFragment {
            val fragment = RecognizeCaptchaDialogFragment()
            // The arguments start from an analytics bundle built by SensorsBundles, and the
            // captcha fields are added to that same bundle.
            val arguments = SensorsBundles.buildFrom(clsName, hostViewContent, null, null, sentencePageSection, null)
            arguments.putInt("source-page-id", sourcePageId)
            arguments.putBoolean("is-unbinding-mobile", unbindingMobile)
            arguments.putString("url", url)
            fragment.arguments = arguments
            return fragment
        }

        fun isAllowedUrl(url: String): Boolean {
            // Only the host decides the result; the scheme and path are ignored.
            val uri = Uri.parse(url)
            val host = uri.host
            return isAllowedHost(host)
        }

        // A host matches an allowed entry exactly or as one of its subdomains
        private fun isAllowedHost(host: String?): Boolean {
            // Null and empty hosts, such as those from a URL that has no host, never match.
            if (host.isNullOrEmpty()) {
                return false
            }

            var matched: String? = null
            for (allowed in CookieHelper.getAllowedHosts()) {
                // With the allowed entry example.org, the hosts example.org and a.example.org
                // match, but notexample.org does not, because the suffix test includes the leading
                // dot. The loop stops at the first match.
                if (host == allowed || host.endsWith(".$allowed")) {
                    matched = allowed
                    break
                }
            }

            return null != matched
        }
    }
}
