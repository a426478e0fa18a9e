package com.dorveria.handshake.a.t0.url

import com.dorveria.handshake.common.model.config.AuthConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test

/** Radio station: the station pages are opened on the environment's host. */
class ChatUrlsTest {
    /**
     * Puts "apis-fd" back after each test, since AuthConfig keeps its value from one test to the
     * next.
     */
    @After
    fun restore() = AuthConfig.setAuthValue("apis-fd")

    @Test
    fun stationPagesCarryTheStationAndFollowTheEnvironment() {
        AuthConfig.setAuthValue("apis-fd")
        assertEquals("https://www.example/match/station?station_id=s1&hideTitleBar=true&enableSwipeRefresh=false&station_type=bus",
            ChatUrls.stationUrl("s1", "bus"))
        AuthConfig.setAuthValue("test")
        assertEquals("https://staging.example/match/profile?uid=u1&station_id=s1&bus_id=b1&hideTitleBar=true&station_type=bus",
            ChatUrls.profileUrl("u1", "b1", "s1", "bus"))
    }
}
