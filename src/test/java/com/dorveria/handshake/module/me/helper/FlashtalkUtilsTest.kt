/*
 * Exercises FlashtalkUtils against a FakeServer, which records each request in order as its
 * method, path and body. One GET gives the unreceived-card counts. Cards are then claimed by
 * display name, and the utility turns each name into the API type it sends in the request body.
 * The assertions check both the counts and the exact request sequence.
 */
package com.dorveria.handshake.module.me.helper

import com.dorveria.handshake.FakeServer
import com.dorveria.handshake.network4.RetrofitClient
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Prop-card grants at start-up: unreceived cards are counted and claimed by type. */
@RunWith(RobolectricTestRunner::class)
class FlashtalkUtilsTest {

    @Test
    fun grantedCardsAreCountedAndClaimedByTheirApiType() {
        // Responses are keyed by method and path. The GET answer holds only avatar_card and
        // time_card, and time_card has no name.
        val server = FakeServer(mapOf(
            "GET /unreceived_cards" to "{\"avatar_card\":{\"name\":\"头像卡\",\"num\":2},\"time_card\":{\"num\":1}}",
            "PUT /unreceived_cards" to "{\"ok\":true}",
            "POST /send_user_card" to "{\"ok\":true}",
        ))
        RetrofitClient.getInstance().setRetrofit(server.retrofit)

        val stats = FlashtalkUtils.fetchFlashtalkStatus().toBlocking().single()
        // The counts are ordered primary, secondary, tertiary: avatar_card gives 2, the type
        // absent from the answer gives 0, and time_card gives 1.
        assertEquals(listOf(2, 0, 1), listOf(FlashtalkUtils.getPrimaryCount(stats),
            FlashtalkUtils.getSecondaryCount(stats), FlashtalkUtils.getTertiaryCount(stats)))
        // A null status counts as 0 instead of throwing.
        assertEquals(0, FlashtalkUtils.getPrimaryCount(null))

        FlashtalkUtils.requestCard("头像卡").toBlocking().single()
        FlashtalkUtils.requestCard("抢座卡").toBlocking().single()
        FlashtalkUtils.requestApplicationCard("a1", "加时卡").toBlocking().single()
        assertEquals(
            listOf(
                "GET /unreceived_cards",
                "PUT /unreceived_cards {\"type\":\"avatar_card\"}",
                "PUT /unreceived_cards {\"type\":\"speak_card\"}",
            ),
            server.requests.take(3)
        )
        // Only the type and id are checked in the application card's body, so the order of the
        // JSON fields does not matter.
        assertEquals(true, server.requests[3].startsWith("POST /send_user_card {"))
        assertEquals(true, server.requests[3].contains("\"type\":\"time_card\"") && server.requests[3].contains("\"a1\""))
    }
}
