package com.dorveria.handshake.feature.menu

import android.webkit.WebView
import com.dorveria.handshake.FakeServer
import com.dorveria.handshake.R
import com.dorveria.handshake.common.json.ContextHolder
import com.dorveria.handshake.common.view.activity.GKActivityTest
import com.dorveria.handshake.feature.browser.view.fragment.BrowserFragment
import com.dorveria.handshake.network4.RetrofitClient
import com.dorveria.handshake.settle
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Job "block a user from a web page": the progress dialog blocks the user on the server and the
 * web page that opened it (its page id) is told to reload.
 */
@RunWith(RobolectricTestRunner::class)
class BlockUserProgressDialogTest {

    @Test
    fun blockingReloadsThePageThatAsked() {
        ContextHolder.init(RuntimeEnvironment.getApplication())
        val server = FakeServer(mapOf("POST /chat/black" to """{"ok":true}"""))
        RetrofitClient.getInstance().setRetrofit(server.retrofit)
        val controller = Robolectric.buildActivity(GKActivityTest.HostActivity::class.java).setup()
        try {
            val browser = BrowserFragment.newInstance("https://page.test.example/u")
            controller.get().supportFragmentManager.beginTransaction().add(controller.get().main, browser).commitNow()
            val webView = shadowOf(browser.requireView().findViewById<WebView>(R.id.webView))

            BlockUserProgressDialog.newInstance("u1", true, "match", browser.hashId).show()
            settle { webView.lastEvaluatedJavascript != null }
            assertEquals(listOf("""POST /chat/black {"source":"match","to_user_id":"u1"}"""),
                server.requests.filter { it.startsWith("POST /chat/black") })
            assertEquals("javascript:window.postNativeMessage('reload')", webView.lastEvaluatedJavascript)
        } finally {
            Thread.sleep(600) // the tap gate is process-wide: leave it open for the next test
            controller.destroy()
        }
    }
}
