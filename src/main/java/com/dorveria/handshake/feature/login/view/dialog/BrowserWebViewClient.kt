/*
 * Makes the WebView load every navigation itself, because both the request-based and the
 * string-based shouldOverrideUrlLoading return false.
 */
package com.dorveria.handshake.feature.login.view.dialog

import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

class BrowserWebViewClient : WebViewClient() {

    override fun shouldOverrideUrlLoading(
        view: WebView,
        request: WebResourceRequest
    ): Boolean {
        return false;
    }

    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        return false
    }

}
