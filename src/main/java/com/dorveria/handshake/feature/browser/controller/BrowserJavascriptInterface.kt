package com.dorveria.handshake.feature.browser.controller

import android.net.Uri
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.google.gson.Gson
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.dialogfragment.ShareWXWebpageDialogFragment
import com.dorveria.handshake.feature.browser.view.fragment.BrowserFragment
import com.dorveria.handshake.feature.image.view.fragment.SelectImageFragment
import com.dorveria.handshake.file.QiniuUploader
import com.dorveria.handshake.network.model.ShareWebpageData
import com.dorveria.handshake.network.model.webview.PostMessageScript
import rx.Observable
import java.lang.ref.WeakReference

/**
 * The "DZApp" object a browser page talks to. Calls arrive on the web view's JavaScript thread and
 * are handed to the main thread, where they run only while the page shown is on one of the app's
 * own hosts (BrowserFragment.isBlockedUrl); answers go back to the page as postNativeMessage
 * scripts keyed by the fragment's hashId, which the fragment evaluates.
 */
class BrowserJavascriptInterface(fragment: BrowserFragment, webView: WebView, view: BrowserView) {

    private val fragmentRef = WeakReference(fragment)
    private val webViewRef = WeakReference(webView)
    private val viewRef = WeakReference(view)

    private fun runOnPage(action: (BrowserFragment) -> Unit) {
        val fragment = fragmentRef.get() ?: return
        val webView = webViewRef.get() ?: return
        webView.post { if (BrowserFragment.isBlockedUrl(webView.url ?: "")) action(fragment) }
    }

    @JavascriptInterface
    fun setBrowserTitle(title: String?) {
        runOnPage { it.setBrowserTitle(title) }
    }

    /** The page's pull-to-refresh switch. */
    @JavascriptInterface
    fun setRefreshEnabled(enabled: Boolean) {
        runOnPage { viewRef.get()?.getRefreshLayout()?.isEnabled = enabled }
    }

    /** JSON of ShareWebpageData; the chosen channel comes back through ShareWXWebpageFragmentPresenter. */
    @JavascriptInterface
    fun share(json: String?) {
        val data = Gson().fromJson(json, ShareWebpageData::class.java) ?: return
        runOnPage { ShareWXWebpageDialogFragment.create(it.hashId, data).show(it.childFragmentManager, null) }
    }

    /** Opens the image picker; the picked paths reach uploadImages through the fragment. */
    @JavascriptInterface
    fun chooseImages(maxCount: Int) {
        runOnPage { SelectImageFragment.newInstance(it.hashId, maxCount).postShowEvent() }
    }

    /** Uploads the files in order and passes their addresses to the page as a JSON array. */
    fun uploadImages(paths: List<String>) {
        val code = fragmentRef.get()?.hashId ?: return
        Observable.from(paths)
            .concatMap { QiniuUploader.uploadFile(filePath = Uri.parse(it).path) }
            .map { it.getUrl() }
            .toList()
            .subscribe({
                RxBus.post(PostMessageScript(code, "images_uploaded", Gson().toJson(it)))
            }, {
                RxBus.post(PostMessageScript(code, "images_upload_failed", it.message))
            })
    }
}
