package com.dorveria.handshake.analytics.bundle

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * In-app web pages: tracking params are added only to pages of the app's own hosts
 * (BrowserFragment's host rule: the domain itself or a sub-domain of it).
 */
@RunWith(RobolectricTestRunner::class)
class UrlParamsTest {

    @Test
    fun trackingParamsGoOnlyToOwnHosts() {
        assertEquals("https://m.example/p?from=home", UrlParams.appendTrackingParams("https://m.example/p", "home"))
        assertEquals("https://example/p?x=1&from=home&from_category=c",
            UrlParams.appendTrackingParams("https://example/p?x=1", "home", "c"))
        assertEquals("https://example/p?from_category=c", UrlParams.appendTrackingParams("https://example/p", null, "c"))
        assertEquals("https://example/p", UrlParams.appendTrackingParams("https://example/p", null))
        // Other hosts, including a name merely ending in the domain, are left alone.
        assertEquals("https://other.test/p", UrlParams.appendTrackingParams("https://other.test/p", "home"))
        assertEquals("https://notexample/p", UrlParams.appendTrackingParams("https://notexample/p", "home"))
    }
}
