/*
 * Exercises BrowserFragment's jobs through the bus and the web view: sharing to WeChat, the toast
 * when WeChat is missing, picture upload, and retry after a failed load. open hosts a fresh page
 * in the test host activity for one check and always destroys the activity. The share and upload
 * tests talk to the page by posting RxBus events carrying its hashId, then wait with settle for
 * the effect. The first test swaps a private field of the WeixinHelper singleton for a proxy and
 * restores it in finally. The retry test feeds the web view's client the callbacks a device sends
 * for an unreachable page.
 */
package com.dorveria.handshake.feature.browser.view.fragment

import com.dorveria.handshake.FakeServer
import com.dorveria.handshake.R
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.activity.GKActivityTest
import com.dorveria.handshake.gallery.request.SelectionResult
import com.dorveria.handshake.mentor.model.ChannelInfo
import com.dorveria.handshake.network.model.ShareWebpageData
import com.dorveria.handshake.network.model.webview.PostMessageScript
import com.dorveria.handshake.activity.MainActivity
import com.dorveria.handshake.finishFirstStart
import com.dorveria.handshake.fingerTap
import com.dorveria.handshake.settle
import com.dorveria.handshake.wechat.WeixinHelper
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.lang.reflect.Proxy

/**
 * Jobs of a web page: sharing it to WeChat sends its link, title and description as such; and the
 * pictures it asks for are uploaded from the files the gallery picked. A page that fails to load
 * says so, and a finger on that asks for the page again.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xxhdpi")
class BrowserFragmentTest {

    /**
     * commitNow makes the page's view exist before check runs; the activity is destroyed whether
     * check passes or throws.
     */
    private fun open(check: (BrowserFragment) -> Unit) {
        val controller = Robolectric.buildActivity(GKActivityTest.HostActivity::class.java).setup()
        try {
            val page = BrowserFragment.newInstance("https://page.test.example/")
            controller.get().supportFragmentManager.beginTransaction().add(controller.get().main, page).commitNow()
            check(page)
        } finally {
            controller.destroy()
        }
    }

    @Test
    fun sharingToWeChatSendsTheLinkTitleAndDescription() {
        val sent = mutableListOf<SendMessageToWX.Req>()
        // A dynamic proxy implements IWXAPI with one handler for all methods: it records every
        // sendReq request and answers each call with whether the method returns a primitive
        // boolean, so boolean methods report true.
        val wxApi = Proxy.newProxyInstance(IWXAPI::class.java.classLoader, arrayOf(IWXAPI::class.java)) { _, method, args ->
            if (method.name == "sendReq") sent += args[0] as SendMessageToWX.Req
            method.returnType == Boolean::class.javaPrimitiveType
        }
        // wxApi is private, so reflection opens it; the current value is kept so finally can put
        // it back on the shared singleton.
        val field = WeixinHelper::class.java.getDeclaredField("wxApi").apply { isAccessible = true }
        val realApi = field.get(WeixinHelper.getInstance())
        field.set(WeixinHelper.getInstance(), wxApi) // stands in for the WeChat app
        try {
            open { page ->
                val data = ShareWebpageData("https://page.test.example/", "Title", "Description", "drawable://${R.drawable.ic_holder}")
                // A ChannelInfo addressed by the page's hashId asks that page to share the data on
                // the wechat channel.
                RxBus.post(ChannelInfo(page.hashId, "wechat", data))
                settle { sent.isNotEmpty() }
                // single() also checks that exactly one request was sent.
                val message = sent.single().message
                assertEquals(listOf("https://page.test.example/", "Title", "Description"),
                    listOf((message.mediaObject as WXWebpageObject).webpageUrl, message.title, message.description))
            }
        } finally {
            field.set(WeixinHelper.getInstance(), realApi)
        }
    }

    @Test
    fun sharingWithoutWeChatSaysToInstallItFirst() {
        open { page -> // WeChat is not installed here
            val data = ShareWebpageData("https://page.test.example/", "Title", "Description", "drawable://${R.drawable.ic_holder}")
            // The same share request as in the test above, but with WeixinHelper's own API left in
            // place, so the share has to stop at the install toast.
            RxBus.post(ChannelInfo(page.hashId, "wechat", data))
            settle { ShadowToast.getTextOfLatestToast() != null }
            assertEquals("要先安装微信哦~", ShadowToast.getTextOfLatestToast())
        }
    }

    @Test
    fun pickedPicturesAreUploadedFromTheirFiles() {
        // Only the upload config is answered; its domain d becomes the prefix of the uploaded
        // file's address.
        val server = FakeServer(mapOf("GET /qiniu/config" to """{"token":"tk","domain":"d"}"""))
        com.dorveria.handshake.flashtalkv2.RetrofitClient.getInstance().setRetrofit(server.retrofit)
        // An empty temp file is the picked picture; finally deletes it.
        val picture = File.createTempFile("picked", ".jpg")
        val scripts = mutableListOf<String?>()
        // Collects every PostMessageScript the page posts on the bus, which is how its answer to
        // the web content is seen here.
        val sub = RxBus.observe(PostMessageScript::class.java).subscribe { scripts += it.getMessage() }
        try {
            open { page ->
                RxBus.post(SelectionResult(page.hashId, listOf("file://${picture.path}")))
                settle { scripts.isNotEmpty() }
                // The page gets the address of the kept file: the domain and the (empty) file's hash.
                assertEquals(PostMessageScript(0, "images_uploaded", "[\"d/da39a3ee5e6b4b0d3255bfef95601890afd80709\"]").getMessage(),
                    scripts.single())
            }
        } finally {
            sub.unsubscribe()
            picture.delete()
        }
    }

    @Test
    fun aFailedPageSaysSoAndAFingerThereLoadsItAgain() {
        // This test runs inside MainActivity, where pages shown by postShowEvent become the
        // secondaryFragment; finishFirstStart is called before the activity is built.
        finishFirstStart()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        try {
            BrowserFragment.newInstance("https://page.test.example/", "举报").postShowEvent()
            settle { controller.get().secondaryFragment is BrowserFragment }
            val view = controller.get().secondaryFragment!!.requireView()
            val web = view.findViewById<WebView>(R.id.webView)
            // Waits until the URL has been handed to the web view, so the error below follows a
            // real load request.
            settle { shadowOf(web).lastLoadedUrl == "https://page.test.example/" }
            // What a device's web view reports for a page it can't reach.
            val client = shadowOf(web).webViewClient
            // The error comes between page start and page finish, as on a device, and
            // isForMainFrame is true, so it is the page itself that failed, not one of its
            // resources.
            client.onPageStarted(web, "https://page.test.example/", null)
            client.onReceivedError(web, object : WebResourceRequest {
                override fun getUrl() = android.net.Uri.parse("https://page.test.example/")
                override fun isForMainFrame() = true
                override fun isRedirect() = false
                override fun hasGesture() = false
                override fun getMethod() = "GET"
                override fun getRequestHeaders() = emptyMap<String, String>()
            }, object : WebResourceError() {
                override fun getErrorCode() = android.webkit.WebViewClient.ERROR_HOST_LOOKUP
                override fun getDescription() = "net::ERR_NAME_NOT_RESOLVED"
            })
            client.onPageFinished(web, "https://page.test.example/")
            val error = view.findViewById<TextView>(R.id.tvError)
            settle { error.isShown }
            assertEquals("加载失败，点击重试", error.text.toString())
            web.loadUrl("about:blank") // marks what the web view was last asked for
            Thread.sleep(600) // the tap gate lets one tap through every 500 ms
            // The touch goes through the activity's decor view, so it reaches the error label the
            // way a finger does.
            fingerTap(controller.get().window.decorView, error)
            // Any new load replaces about:blank, and the assertion demands that it is the page's
            // own URL again.
            settle { shadowOf(web).lastLoadedUrl != "about:blank" }
            assertEquals("https://page.test.example/", shadowOf(web).lastLoadedUrl)
        } finally {
            controller.pause().stop().destroy()
        }
    }
}
