package com.dorveria.handshake.square.model

import com.dorveria.handshake.common.model.config.AuthConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test

/** Square tab, user profile page: the web host follows the API environment. */
class ActivityUrlsTest {
    @After
    fun restore() = AuthConfig.setAuthValue("apis-fd")

    @Test
    fun squareAndProfilePagesFollowTheEnvironment() {
        AuthConfig.setAuthValue("apis-fd")
        assertEquals("https://web.example/activity/square?hideTitleBar=true", ActivityUrls.squareUrl())
        AuthConfig.setAuthValue("test-3")
        assertEquals("https://beta.example/activity/square?hideTitleBar=true", ActivityUrls.squareUrl())
        AuthConfig.setAuthValue("test-1")
        assertEquals("https://alpha.example/activity/my_gift", ActivityUrls.myGiftUrl())
        AuthConfig.setAuthValue("anything")
        // Query values are encoded and empty "from" fields are left out.
        assertEquals(
            "https://dev.example/activity/profile?uid=a%20b%26c&hideTitleBar=true&from_order=2",
            ActivityUrls.profileUrl("a b&c", from = "", fromOrder = "2")
        )
    }
}
