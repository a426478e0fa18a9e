/*
 * Switches AuthConfig between two environment names and reads ApiUrls.captchaUrl after each,
 * showing that the host and scheme change with it. The test resets to apis-fd afterwards so later
 * tests see that environment.
 */
package com.dorveria.handshake.verification

import com.dorveria.handshake.common.model.config.AuthConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test

/** Phone login: the captcha page follows the API environment at each read. */
class ApiUrlsTest {
    @After
    fun restore() = AuthConfig.setAuthValue("apis-fd")

    @Test
    fun captchaPageFollowsTheEnvironment() {
        AuthConfig.setAuthValue("apis-fd")
        assertEquals("https://prod.example/chat/webview/captcha", ApiUrls.captchaUrl)
        AuthConfig.setAuthValue("test-2")
        assertEquals("http://staging.example/chat/webview/captcha", ApiUrls.captchaUrl)
    }
}
