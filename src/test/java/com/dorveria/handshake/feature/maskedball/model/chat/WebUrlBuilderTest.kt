package com.dorveria.handshake.feature.maskedball.model.chat

import org.junit.Assert.assertEquals
import org.junit.Test

/** Report a user: the report page gets only the ids it was given, scene last. */
class WebUrlBuilderTest {
    @Test
    fun reportUrlCarriesGivenIdsInOrder() {
        assertEquals(
            "https://web.example/webview/report?topic_id=t&room_id=r&reported_id=u&scene=chat",
            WebUrlBuilder.buildReportUrl("t", "u", "chat", "r")
        )
        assertEquals("https://web.example/webview/report?room_id=r9&reported_id=u9&scene=crowd",
            WebUrlBuilder.buildCrowdUrl("u9", "r9"))
        assertEquals("https://web.example/webview/report?room_id=s1&scene=spy", WebUrlBuilder.buildSpyUrl("s1"))
        // The privilege page path is one encoded segment.
        assertEquals("https://web.example/webview/privilege/a%2Fb", WebUrlBuilder.buildPrivilegeUrl("a/b"))
    }
}
