/*
 * Checks UserSession against values written to PrefsStore under the "token" and "account" keys.
 * load() restores the session from those keys, and RequestHeaders builds its header map from that
 * session. requireLogin and logout report on RxBus. Each test writes its own token and account
 * before calling load(), so no test relies on a session left by another.
 */
package com.dorveria.handshake.feature.common.model.helper

import android.os.Looper
import com.dorveria.handshake.common.json.ContextHolder
import com.dorveria.handshake.common.model.bus.PrefsStore
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.model.config.AuthConfig
import com.dorveria.handshake.navigation.args.TitleArgs
import com.dorveria.handshake.navigation.args.TitleBundleArgs
import com.dorveria.handshake.net.api.RequestHeaders
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Login state kept across starts and request headers: UserSession restores the
 * stored token and account, drives the Authorization header, and logout ends the session.
 */
@RunWith(RobolectricTestRunner::class)
class UserSessionTest {

    /**
     * Runs before each test, so ContextHolder holds the application before any prefs are written
     * or read.
     */
    @Before
    fun setUp() {
        ContextHolder.init(RuntimeEnvironment.getApplication())
    }

    /**
     * Fetches the singleton's header map on every call rather than keeping it, so each assert sees
     * the headers as they stand after initHeaders or logout.
     */
    private fun headers() = RequestHeaders.getInstance().headers

    @Test
    fun storedSessionIsRestoredAndSentInHeaders() {
        PrefsStore.putString("token", "{\"access_token\":\"abc\",\"refresh_token\":\"r\",\"uid\":\"u1\"}")
        PrefsStore.putString("account", "{\"uid\":\"u1\"}")
        PrefsStore.putString("current_city", "上海")
        UserSession.load()
        // Headers are built after load(), so they come from the restored session.
        RequestHeaders.getInstance().initHeaders(RuntimeEnvironment.getApplication())

        assertTrue(UserSession.isLoggedIn())
        assertTrue(UserSession.isCurrentAccount("u1"))
        // An empty uid never matches, even while an account with a uid is loaded.
        assertFalse(UserSession.isCurrentAccount(""))
        // The Authorization value is "JWT " followed by the stored access_token.
        assertEquals("JWT abc", headers()["Authorization"])
        // X-CITY carries the stored city as the percent-encoding of its UTF-8 bytes.
        assertEquals("%E4%B8%8A%E6%B5%B7", headers()["X-CITY"])
        assertEquals("u1", headers()["uid"])
    }

    @Test
    fun tokenWithoutAccountIsLoggedOutAndLoginIsRequested() {
        PrefsStore.putString("token", "{\"access_token\":\"abc\"}")
        // The token parses, but the account string is not valid JSON. load() keeps no account, and
        // without an account the user counts as logged out, even though a token is stored.
        PrefsStore.putString("account", "{broken")
        UserSession.load()
        assertNull(UserSession.getAccount())
        assertFalse(UserSession.isLoggedIn())
        // Logged-out users count as newbies.
        assertTrue(UserSession.isHomeNewbie())

        val requests = mutableListOf<TitleBundleArgs>()
        // Collects every TitleBundleArgs posted on RxBus while requireLogin runs.
        val sub = RxBus.observe(TitleBundleArgs::class.java).subscribe { requests += it }
        // requireLogin answers false for a logged-out user and posts its argument as the title.
        assertFalse(UserSession.requireLogin("from_test"))
        // Idling the main looper delivers whatever the post queued there before the subscription
        // ends.
        shadowOf(Looper.getMainLooper()).idle()
        sub.unsubscribe()
        assertEquals(listOf("from_test"), requests.map { it.title })
    }

    @Test
    fun logoutClearsTheSessionAndAnnouncesTheEndedHeader() {
        PrefsStore.putString("token", "{\"access_token\":\"abc\"}")
        PrefsStore.putString("account", "{\"uid\":\"u1\"}")
        UserSession.load()
        val ended = mutableListOf<String?>()
        val sub = RxBus.observe(TitleArgs::class.java).subscribe { ended += it.title }
        UserSession.logout()
        shadowOf(Looper.getMainLooper()).idle()
        sub.unsubscribe()

        assertEquals(listOf("JWT abc"), ended)
        assertFalse(UserSession.isLoggedIn())
        // Once logged out, the Authorization header falls back to AuthConfig's basic header.
        assertEquals(AuthConfig.getBasicAuthHeader(), headers()["Authorization"])
        // The next start finds no session either.
        UserSession.load()
        // A fresh load() finds neither token nor account, so logout also cleared what PrefsStore
        // held.
        assertNull(UserSession.getToken())
        assertNull(UserSession.getAccount())
    }
}
