/*
 * Hosts a WebView page whose URL, title and toolbar behaviour come from fragment arguments written
 * by newInstance. Arguments are read first, then views and WebView clients are set up, and loading
 * starts only once loadAutomatically finds the fragment resumed and visible. Page callbacks drive
 * shared flags: onPageStarted sets loading, main-frame errors set loadError, and onPageFinished
 * turns them into webViewVisible. That flag decides whether a later trigger sends the page a
 * JavaScript reload message or loads the URL again. Lifecycle-bound event-bus subscriptions push
 * JavaScript into the page or hand picked images to the JavaScript bridge.
 */
package com.dorveria.handshake.feature.browser.view.fragment

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.dorveria.handshake.R
import com.dorveria.handshake.analytics.bundle.SensorsBundles
import com.dorveria.handshake.common.BackPressHandler
import com.dorveria.handshake.common.DebugLog
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.html.ClickDebounce
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.util2.CookieHelper
import com.dorveria.handshake.common.util2.WindowUtils
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.browser.controller.BrowserJavascriptInterface
import com.dorveria.handshake.feature.browser.controller.BrowserView
import com.dorveria.handshake.feature.browser.presenter.ShareWXWebpageFragmentPresenter
import com.dorveria.handshake.feature.me.view.fragment.IndexedLabel
import com.dorveria.handshake.gallery.request.SelectionResult
import com.dorveria.handshake.navigation.args.EmptyArgs
import com.dorveria.handshake.navigation.args.TitleBundleFlagArgs
import com.dorveria.handshake.network.model.webview.CodeMessage
import com.dorveria.handshake.network.model.webview.StringValue
import com.dorveria.handshake.network.util.CommonHeaders

/**
 * Implements BrowserView so the JavaScript bridge can reach the toolbar views and refresh layout.
 * BackPressHandler lets back presses walk WebView history before the host handles them.
 */
open class BrowserFragment: FDFragment(), View.OnClickListener,
    BackPressHandler, BrowserView {

    // region Properties

    // toolbar显示模式，深色与浅色 (DarkLightMode)
    private var isDarkTheme = false

    // 别名
    private var alias: String? = null

    // 是否需要全屏显式模式
    private var fullscreen = false

    // 是否隐藏titlebar
    private var hideTitleBar = false

    // 是否需要下拉刷新
    private var swipeRefreshEnabled = true

    // webView是否显示
    private var webViewVisible = false

    // 是否在加载
    private var loading = false

    // 是否加载报错
    private var loadError = false

    /**
     * Set to null in clearViews; stopRefreshingDelayed reads it again inside its posted action, so
     * a stop that runs after clearing does nothing.
     */
    private var swipeRefreshLayout: SwipeRefreshLayout? = null

    /**
     * Assigned in onInitViews and set back to null once setupCloseButton destroys it, so uses go
     * through null checks.
     */
    var webView: WebView? = null
        private set

    private var progressBar: ProgressBar? = null

    private var errorTextView: TextView? = null

    /**
     * Holds the WebView's file-chooser callback between onShowFileChooser and onActivityResult; it
     * is cleared after one result, so each callback receives one value.
     */
    private var fileChooserCallback: ValueCallback<Array<Uri>>? = null

    /**
     * Bridge object the page reaches under the name DZApp; gallery picks are also forwarded to it
     * for upload.
     */
    private var jsInterface: BrowserJavascriptInterface? = null

    // region Arguments

    // url地址
    private var url: String? = null

    // 标题栏标题
    private var title: String? = null

    // 返回按钮
    private var showBackView: Boolean = true

    // 首页按钮是否显示
    private var enableShowBackHomeView: Boolean = true

    // 是否允许WebView内返回上一页
    private var enableGoBack: Boolean = true

    // 分享按钮是否显示
    private var enableShare: Boolean = false

    // 是否使用网页的 title
    private var useDocumentTitle: Boolean = false

    // endregion Arguments

    // endregion Properties

    // region Methods (life-cycle)

    override fun getLayoutId(): Int {
        return R.layout.fragment_browser
    }

    /**
     * Tells the base class which view is the back button; updateBackButton styles and wires the
     * same view.
     */
    override fun getBackButtonId(): Int = R.id.backButton

    /**
     * Uses the same keys newInstance writes, and the defaults here match the factory's defaults,
     * so a bundle missing a key behaves like the default call.
     */
    override fun onReadArguments(args: Bundle?) {
        super.onReadArguments(args)
        arguments?.let {
            url = it.getString("url")
            title = it.getString("title", null)
            showBackView = it.getBoolean("show-back-view", true)
            enableShowBackHomeView = it.getBoolean("enable-show-back-home-view", true)
            enableGoBack = it.getBoolean("enable-go-back", true)
            enableShare = it.getBoolean("enable-share", false)
            useDocumentTitle = it.getBoolean("use-document-title", false)
            isDarkTheme = it.getBoolean("is-dark-theme", false)
            alias = it.getString("alias")
        }
        // Either source turns fullscreen on: a URL with ?appFullscreen=TRUE enables it even when
        // full-screen was passed as false, because key and value are matched ignoring case.
        fullscreen = isFullscreenUrl(url) || arguments?.getBoolean("full-screen") == true
        hideTitleBar = isHideTitleBarUrl(url)
        // Derived only from the URL; enableSwipeRefresh=false is the one value that turns
        // pull-to-refresh off.
        swipeRefreshEnabled = isSwipeRefreshEnabledUrl(url)

        // Attaches a presenter that observes this fragment's lifecycle.
        lifecycle.addObserver(ShareWXWebpageFragmentPresenter())
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onInitViews(savedInstanceState: Bundle?) {
        super.onInitViews(savedInstanceState)

        // Releases any WebView still held from an earlier view; the webView field is not yet
        // assigned from this layout at this point.
        setupCloseButton()
        // Needs the flags set in onReadArguments, since theme, title, share and fullscreen state
        // all shape the toolbar.
        refreshToolbar()

        swipeRefreshLayout = findView<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.apply {
            isEnabled = swipeRefreshEnabled
        }

        webView = findView<WebView>(R.id.webView)
        progressBar = findView<ProgressBar>(R.id.progressBar)
        // Tapping the error text retries: a failed page leaves webViewVisible false, so
        // loadUrlIfNeeded loads the URL again instead of sending a reload message.
        errorTextView = findView<TextView>(R.id.tvError).also {
            it?.setOnClickListener(object : GKOnClickListener() {
                override fun onViewClicked(viewId: Int, view: View) {
                    loadUrlIfNeeded()
                }
            })
        }

        swipeRefreshLayout?.apply {
            setProgressBackgroundColorSchemeResource(R.color.color_light)
            setColorSchemeResources(R.color.color_title)
            // A pull first runs the subclass hook onPullRefresh, then reloads through the same
            // path as the error retry.
            setOnRefreshListener {
                onPullRefresh()
                loadUrlIfNeeded()
            }
        }

        // Registers the WebView with the analytics SDK before the clients and the JavaScript
        // bridge are installed.
        SensorsDataAPI.sharedInstance().showUpWebView(webView, false, true)

        webView?.let { webView ->
            webView.webChromeClient = BrowserChromeClient()
            webView.webViewClient = object : WebViewClient() {
                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                    // Resets the flags that onPageFinished reads once this load ends.
                    showLoadingState()
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    // Turns the loading and error flags into visible state once the page finishes.
                    updateWebViewState()
                }

                override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                    super.onReceivedError(view, errorCode, description, failingUrl)
                    // Below API 23 this older callback is the one that reports load errors; from
                    // 23 on the request-based overload below sets the flag, because it can tell
                    // main-frame failures apart.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        loadError = true
                    }
                }

                @TargetApi(23)
                override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                    super.onReceivedError(view, request, error)
                    // Only a main-frame failure counts; a failing image or script inside an
                    // otherwise loaded page keeps the WebView shown.
                    if (request?.isForMainFrame == true) {
                        loadError = true
                    }
                }

                // Both overloads defer to shouldInterceptUrl, which returns false, so the WebView
                // itself loads every link.
                override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                    return shouldInterceptUrl(url)
                }

                override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                    return shouldInterceptUrl(request?.url?.toString())
                }
            }

            webView.settings?.apply {
                mediaPlaybackRequiresUserGesture = false
                javaScriptEnabled = true
                javaScriptCanOpenWindowsAutomatically = true
                domStorageEnabled = true
                setSupportZoom(false)
                builtInZoomControls = false
                // File URLs may be loaded, but scripts running from them cannot read other file or
                // cross-origin content.
                allowFileAccess = true
                allowFileAccessFromFileURLs = false
                allowUniversalAccessFromFileURLs = false
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Lets some HTTP content load inside HTTPS pages; the setting exists only from
                    // API 21.
                    mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
                }
                // Network images stay blocked until updateWebViewState unblocks them for a page
                // that loaded without error.
                blockNetworkImage = true
                cacheMode = WebSettings.LOAD_DEFAULT
                // Appends a fixed token to the default user agent, so every request from this
                // WebView carries it.
                userAgentString = "${userAgentString} dizhuaApp"
            }

            // Page scripts call the bridge through the DZApp name, which updateWebViewState also
            // uses to run setBrowserTitle from the page.
            jsInterface = BrowserJavascriptInterface(this, webView, this).also {
                webView.addJavascriptInterface(it, "DZApp")
            }
        }
        // Tapping the toolbar scrolls the page back to the top.
        toolbar?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View) {
                scrollToTop()
            }
        })
    }

    /**
     * Each subscription is tied to the view lifecycle through bindToLifecycle and registered with
     * addSubscription.
     */
    override fun onInitSubscriptions() {
        super.onInitSubscriptions()

        addSubscription(
                bindToLifecycle(RxBus.observe(TitleBundleFlagArgs::class.java))
                    .subscribe(
                        {
                            // TitleBundleFlagArgs and EmptyArgs events both send the same
                            // 'authenticated' message to the page.
                            webView?.let {
                                it.evaluateJavascript("javascript:window.postNativeMessage('authenticated')", null)
                            }
                        },
                        IgnoreThrowableAction())
        )

        addSubscription(
            bindToLifecycle(RxBus.observe(EmptyArgs::class.java))
                .subscribe(
                    {
                        webView?.let {
                            it.evaluateJavascript("javascript:window.postNativeMessage('authenticated')", null)
                        }
                    },
                    IgnoreThrowableAction())
        )

        addSubscription(
                bindToLifecycle(RxBus.observe(CodeMessage::class.java)
                    .filter {
                        // A code of 0 reaches every BrowserFragment, while any other code reaches
                        // only the one whose hashId matches; the message text is run as JavaScript
                        // unchanged.
                        it.getCode() == hashId || it.getCode() == 0
                    })
                    .subscribe(
                        {
                            webView?.evaluateJavascript(it.getMessage(), null)
                        },
                        IgnoreThrowableAction())
        )

        addSubscription(
                bindToLifecycle(RxBus.observe(SelectionResult::class.java))
                    .filter {
                        // Only picks made for this page, matched by hashId and holding at least
                        // one path, pass; this filter is what makes the non-null assertion below
                        // hold.
                        it.index != null && hashId == it.index && !it.paths.isNullOrEmpty()
                    }
                    .subscribe(
                        {
                            jsInterface?.uploadImages(it.paths!!)
                        },
                        IgnoreThrowableAction())
        )

        addSubscription(
                bindToLifecycle(RxBus.observe(IndexedLabel::class.java))
                .filter {
                    // A label event for this page asks the page's own script to reload rather than
                    // reloading the WebView.
                    hashId == it.pageId
                }
                .subscribe(
                    {
                        reloadWebView()
                    },
                    IgnoreThrowableAction())
        )
    }

    /**
     * Pausing and hiding share handlePause, so the WebView is paused and fullscreen is left in
     * either case.
     */
    override fun onPause() {
        super.onPause()
        handlePause()
    }

    override fun onHide() {
        super.onHide()
        handlePause()
    }

    /**
     * Resuming, showing and attaching all call loadAutomatically, which itself checks that the
     * fragment is both resumed and visible before doing anything.
     */
    override fun onResume() {
        super.onResume()
        loadAutomatically()
    }

    override fun onShow() {
        super.onShow()
        loadAutomatically()
    }

    override fun onViewAttachedToWindow(view: View) {
        super.onViewAttachedToWindow(view)
        loadAutomatically()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            IMAGE_CHOOSER_REQUEST_CODE -> {
                // parseResult yields null for a cancelled pick; the stored callback is dropped
                // afterwards because a WebView chooser callback takes one value.
                fileChooserCallback?.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data))
                fileChooserCallback = null
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    @SensorsDataInstrumented
    override fun onClick(view: View?) {
        // A click refused by the debounce is still tracked for analytics but is not acted on.
        if (!ClickDebounce.tryAcquire()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
            return
        }
        when(view?.id) {
            R.id.backButton -> {
                goBack()
            }

            else -> {
                // NOOP
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    override fun onBackPressed(): Boolean {
        // Returns true only after stepping back one WebView history entry; false lets the caller
        // handle back, e.g. when enableGoBack is false or the first page is showing.
        if (enableGoBack && webView?.canGoBack() == true) {
            webView?.goBack()
            return true
        }
        return false
    }

    /**
     * These getters hand the base class's toolbar views and the refresh layout to the JavaScript
     * bridge through BrowserView.
     */
    override fun getTitleView(): TextView? {
        return actionText
    }

    override fun getUrlView(): TextView? {
        return titleView
    }

    override fun getImageView(): ImageView? {
        return actionIcon
    }

    override fun getRefreshLayout(): androidx.swiperefreshlayout.widget.SwipeRefreshLayout? {
        return swipeRefreshLayout
    }

    override fun shouldShowCloseButton() = enableShowBackHomeView

    fun go() {
        postShowEvent()
    }

    /**
     * Posting to the root view runs setTitle on the UI thread, which matters when this is reached
     * from a JavaScript bridge thread; if rootView is null the title is dropped.
     */
    @JavascriptInterface
    fun setBrowserTitle(title: String?) {
        rootView?.post {
            setTitle(title)
        }
    }

    // endregion Method (life-cycle)

    // region Methods

    // region Methods (instance)

    /**
     * 判断url是否带有appFullscreen=true参数
     */
    private fun isFullscreenUrl(url: String?): Boolean {
        // Key and value match ignoring case: ?APPFULLSCREEN=True returns true, while
        // appFullscreen=1 returns false. queryParameterNames throws for non-hierarchical URIs such
        // as mailto:, which is logged and treated as no match.
        if(url!= null) {
            val uri = Uri.parse(url)
            try {
                uri.queryParameterNames.forEach { key ->
                    if ("appFullscreen".equals(key, true) && "true".equals(uri.getQueryParameter(key), true)) {
                        return true
                    }
                }
            }catch (e:UnsupportedOperationException){
                DebugLog.debug("BrowserFragment",e.message)
            }

        }
        return false
    }

    /**
     * 判断url是否带有hideTitleBar=true参数
     * 是否隐藏titlebar
     */
    private fun isHideTitleBarUrl(url: String?): Boolean {
        // Same matching as isFullscreenUrl, applied to the hideTitleBar key.
        if(url!= null) {
            val uri = Uri.parse(url)
            try {
                uri.queryParameterNames.forEach { key ->
                    if ("hideTitleBar".equals(key, true) && "true".equals(uri.getQueryParameter(key), true)) {
                        return true
                    }
                }
            }catch (e:UnsupportedOperationException){
                DebugLog.debug("BrowserFragment",e.message)
            }

        }
        return false
    }

    /**
     * 判断url是否带有enableSwipeRefresh=false参数
     * 是否需要下拉刷新
     */
    private fun isSwipeRefreshEnabledUrl(url: String?): Boolean {
        // Defaults to true; only an explicit false value turns refresh off, so
        // enableSwipeRefresh=0 leaves it on.
        if(url!= null){
            val uri = Uri.parse(url)
            try {
                uri.queryParameterNames.forEach { key ->
                    if("enableSwipeRefresh".equals(key,true) && "false".equals(uri.getQueryParameter(key),true)){
                        return false
                    }
                }
            }catch (e:UnsupportedOperationException){
                DebugLog.debug("BrowserFragment",e.message)
            }

        }
        return true
    }

    private fun refreshToolbar() {
        toolbar?.let { toolbar ->
            toolbar.visibility = if (!fullscreen && !hideTitleBar) View.VISIBLE else View.GONE
            toolbar.setBackgroundColor(ContextCompat.getColor(requireContext(),
                if (isDarkTheme) R.color.color_white else R.color.color_title_white
            ))
        }
        setDividerVisibility(if (isDarkTheme) View.GONE else View.VISIBLE)
        updateBackButton();
        setCloseIcon(
            if (isDarkTheme) { R.drawable.ic_arrow_back_grey } else { R.drawable.ic_arrow_back_white }
        )
        titleView?.let {
            it.text = title
        }
        actionIcon?.let {
            it.visibility = if (enableShare) View.VISIBLE else View.GONE
            // Share icon clicks reach onClick, which acts only on the back button id.
            it.setOnClickListener(this)
        }
    }

    /**
     * 判断是否显示返回键
     */
    private fun updateBackButton() {
        (backButton as? ImageView)?.apply {
            visibility = if (showBackView) {
                View.VISIBLE
            } else {
                View.GONE
            }
            this.setImageResource(if (isDarkTheme) R.drawable.ic_arrow_back_dark else R.drawable.ic_arrow_back_title)
            // Back clicks reach onClick, which calls goBack once the debounce allows it.
            backButton?.setOnClickListener(this@BrowserFragment)
        }
    }

    /**
     * 页面加载完成：根据是否报错显示WebView或错误提示
     */
    private fun updateWebViewState() {
        // A page counts as shown only if no main-frame error arrived after onPageStarted reset
        // loadError.
        webViewVisible = !loadError
        stopRefreshingDelayed()
        webView?.let { view ->
            if (webViewVisible && useDocumentTitle) {
                // The document title is pulled through the bridge only for a page that loaded
                // without error.
                view.evaluateJavascript("javascript:DZApp.setBrowserTitle(document.title)", null)
            }
            view.visibility = if (webViewVisible) View.VISIBLE else View.INVISIBLE
            // Images load only for a page that is shown.
            view.settings?.blockNetworkImage = !webViewVisible
        }
        errorTextView?.visibility = if (webViewVisible) View.GONE else View.VISIBLE
        // Clearing loading here is what lets loadUrlIfNeeded start a new load after a failure.
        loading = false
    }

    /**
     * 页面开始加载：隐藏WebView与错误提示
     */
    private fun showLoadingState() {
        // The WebView stays hidden while loading, so a half-drawn or error page is not seen until
        // updateWebViewState decides.
        loading = true
        loadError = false
        webView?.visibility = View.INVISIBLE
        webView?.settings?.blockNetworkImage = true
        errorTextView?.visibility = View.GONE
    }

    /**
     * 开始刷新动画
     */
    private fun startRefreshing() {
        swipeRefreshLayout?.let {
            if (!it.isRefreshing()) {
                it.setRefreshing(true)
            }
        }
    }

    /**
     * 刷新WebView，
     */
    private fun reloadWebView() {
        // Sends a 'reload' message to the page's own script instead of calling WebView.reload, so
        // the page decides how to refresh.
        webView?.evaluateJavascript("javascript:window.postNativeMessage('reload')", null)
    }

    /**
     * 释放并销毁WebView
     */
    protected fun setupCloseButton() {
        // Loads a blank page and stops loading, then detaches both clients so no later callbacks
        // reach this fragment before destroy. The field is set to null in finally, even if destroy
        // throws.
        webView?.let { view ->
            view.loadUrl("about:blank")
            view.stopLoading()
            view.webChromeClient = null
            view.webViewClient = null
            try {
                view.destroy()
            } catch (e: Exception) {
            } finally {
                webView = null
            }
        }
    }

    /**
     * 处理暂停event
     * 恢复默认
     */
    protected fun handlePause() {
        // Pauses the WebView and leaves fullscreen; loadAutomatically turns both back on.
        DebugLog.debug("BrowserFragment", "handleForPauseOrHide")
        webView?.onPause()
        if (fullscreen) {
            WindowUtils.setFullScreen(activity, false)
        }
    }

    override fun onReset() {
        super.onReset()
        // Releases the WebView, then posts the alias, which may be null, as a StringValue event.
        setupCloseButton()
        RxBus.post(StringValue(alias))
    }

    override fun clearViews() {
        super.clearViews()
        // Resetting these flags makes the next loadAutomatically load the URL again instead of
        // only sending webview_did_appear.
        webViewVisible = false
        loading = false
        loadError = false
        stopRefreshingDelayed()
        swipeRefreshLayout = null
        progressBar = null
        errorTextView = null
    }

    /**
     * 加载webView
     */
    protected fun loadAutomatically() {
        // 1.不是resume状态
        // 2.已经隐藏
        // 3.不需要自动加载
        if (!isResumed || !isEffectivelyVisible() || !shouldLoadAutomatically()) {
            // All three checks must pass; subclasses can refuse automatic loading by overriding
            // shouldLoadAutomatically.
            return
        }

        DebugLog.debug("BrowserFragment", "loadAutomatically")
        webView?.onResume()
        if (fullscreen) {
            WindowUtils.setFullScreen(activity, true)
        }
        // A page already shown is only told it appeared; otherwise the URL is loaded.
        if (webViewVisible) {
            notifyWebViewAppeared()
        } else {
            loadUrlIfNeeded()
        }
    }

    /**
     * 加载WebView（已显示则通知网页刷新，否则加载url）
     */
    protected fun loadUrlIfNeeded() {
        // Local copies let the null checks smart-cast, which the mutable fields themselves cannot.
        val webView = webView
        val url = url
        if (webView != null && !url.isNullOrEmpty()) {
            // There are three cases. A shown page gets a reload message and the spinner stops
            // after 850 ms. A page that is neither shown nor loading gets a fresh load. A load in
            // progress is left alone, so repeated triggers do not restart it.
            if (webViewVisible) {
                startRefreshing()
                reloadWebView()
                stopRefreshingDelayed(850)
            } else if (!loading) {
                startRefreshing()
                loading = true
                loadError = false
                loadUrlWithHeaders(webView, url)
            }
        }
    }

    /**
     * 置顶WebView
     */
    protected fun scrollToTop() {
        webView?.apply {
            scrollTo(0, 0)
        }
    }

    /**
     * 通知网页WebView已显示
     */
    protected fun notifyWebViewAppeared() {
        webView?.apply {
            evaluateJavascript("javascript:window.postNativeMessage('webview_did_appear')", null)
        }
    }

    /**
     * 是否需要自动加载webView
     */
    protected open fun shouldLoadAutomatically(): Boolean {
        return true
    }

    /**
     * 下拉时的方法
     */
    protected open fun onPullRefresh() {

    }

    /**
     * 延时停止刷新动画
     */
    private fun stopRefreshingDelayed(delay: Long = 0L) {
        // A delay of 0 still defers the stop to a later pass of the UI message queue.
        swipeRefreshLayout?.postDelayed({
            swipeRefreshLayout?.setRefreshing(false)
        }, delay)
    }

    /**
     * 是否拦截url
     */
    private fun shouldInterceptUrl(url: String?): Boolean {
        return false
    }

    /**
     * 记录fullScreen
     */
    protected fun setFullscreen(value: Boolean) {
        // Only changes the flag; the window switches on the next loadAutomatically or handlePause,
        // and the toolbar keeps its visibility until refreshToolbar runs again.
        fullscreen = value
    }

    /**
     * 加载url
     */
    private fun loadUrlWithHeaders(webView: WebView, url: String) {
        // Extra headers from CommonHeaders go only to hosts matched by isBlockedUrl; other URLs
        // load with the WebView's default headers.
        if (isBlockedUrl(url)) {
            val additionalHttpHeaders = CommonHeaders.buildHeaders()
            webView.loadUrl(url, additionalHttpHeaders)
        } else {
            webView.loadUrl(url)
        }
    }
    // endregion Methods (instance)

    // endregion Methods

    private inner class  BrowserChromeClient: WebChromeClient() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            progressBar?.apply {
                progress = newProgress
                // The bar is shown only from 1 to 99 percent, so both 0 and 100 hide it.
                visibility = if (1 <= newProgress && 99 >= newProgress) View.VISIBLE else View.GONE
            }
        }

        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)
            if (useDocumentTitle) {
                // Titles that look like a URL or equal a fixed error-page text are passed on as
                // null instead of being shown.
                if (title == null || title.startsWith("http://") || title.startsWith("https://") || title == "网页无法打开") {
                    setBrowserTitle(null)
                } else {
                    setBrowserTitle(title)
                }
            }
        }
        override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams?): Boolean {
            // Without an intent, the callback gets null at once and true is returned, so the
            // WebView is not left waiting for a chooser.
            val intent = fileChooserParams?.createIntent()?:return true.also {
                filePathCallback?.onReceiveValue(null)
            }
            this@BrowserFragment.fileChooserCallback = filePathCallback
            try {
                this@BrowserFragment.startActivityForResult(intent, IMAGE_CHOOSER_REQUEST_CODE)
            } catch (e: Exception) {
                // If no activity can take the intent, the stored callback is dropped and given
                // null, so the request still gets its one answer.
                this@BrowserFragment.fileChooserCallback = null
                filePathCallback?.onReceiveValue(null)
            }
            return true
        }
    }

    companion object BrowserFragmentBuilder {
        // region Factories
        fun newInstance(url: String?, title: String? = null, showBackView:Boolean=true,  enableShowBackHomeView: Boolean = true,enableGoBack:Boolean = true, enableShare: Boolean=false,useDocumentTitle:Boolean= false, isDarkTheme: Boolean= false, alias: String? = null, fromCategory: String? = null, fromContent: String? = null, fromOrder: String? = null, fromTag: String? = null, fullScreen: Boolean = false, darkTheme: Boolean = isDarkTheme, showShareButton: Boolean = enableShare): BrowserFragment {
            // Only darkTheme and showShareButton are stored for theme and share. They default to
            // isDarkTheme and enableShare, so newInstance(url, enableShare = true, showShareButton
            // = false) hides the share icon.
            return BrowserFragment().apply {
                // The browser keys are added on top of the analytics bundle built from the from*
                // parameters.
                arguments = SensorsBundles.buildFrom(
                    fromCategory,
                    fromContent,
                    null,
                    fromTag,
                    fromOrder,
                    null
                ).apply {
                    putString("url", url)
                    putString("title", title)
                    putBoolean("show-back-view", showBackView)
                    putBoolean("enable-show-back-home-view", enableShowBackHomeView)
                    putBoolean("enable-go-back", enableGoBack)
                    putBoolean("enable-share", showShareButton)
                    putBoolean("use-document-title", useDocumentTitle)
                    putBoolean("is-dark-theme", darkTheme)
                    putBoolean("full-screen", fullScreen)
                    putString("alias", alias)
                }
            }
        }
        // endregion Factories

        fun isBlockedUrl(url: String): Boolean {
            // Only the host is compared; a URL that parses without a host returns false.
            val uri = Uri.parse(url)
            return isBlockedHost(uri.host)
        }

        fun isBlockedHost(host: String?): Boolean {
            if (host.isNullOrEmpty()) {
                return false
            }
            for (domain in CookieHelper.AllowedHosts.domains) {
                // A host matches a listed domain D exactly or as a subdomain: D and x.D match, but
                // xD does not, because of the leading dot.
                if (host == domain || host.endsWith(".${domain}")) {
                    return true
                }
            }
            return false
        }
    }

}

/**
 * Request code that tags the file chooser launch, so onActivityResult can route its result to the
 * stored callback.
 */
private const val IMAGE_CHOOSER_REQUEST_CODE = 4098
