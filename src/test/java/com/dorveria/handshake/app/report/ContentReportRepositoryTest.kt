/*
 * Checks that submitting a content report fills in a missing reported user by asking the server
 * for the user behind the IM id, then posts the report, while a report that already names its user
 * is posted with no lookup. The fake server answers by method and path and records each request
 * with its body, so the final assertion pins both the order of calls and the JSON sent.
 */
package com.dorveria.handshake.app.report

import com.dorveria.handshake.FakeServer
import com.dorveria.handshake.network4.RetrofitClient
import com.dorveria.handshake.report.request.CreateContentReport
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Report a user or message: a report names the user, looked up by IM id when only that is known. */
@RunWith(RobolectricTestRunner::class)
class ContentReportRepositoryTest {

    @Test
    fun reportWithoutUserIdLooksTheUserUpByImIdFirst() {
        val server = FakeServer(mapOf(
            "GET /accounts/huanxin/hx9" to "{\"uid\":\"u9\"}",
            "POST /reports" to "{\"ok\":true}",
        ))
        // Points RetrofitClient at the fake server; this must happen before submitReport, or the
        // calls would not reach the canned answers.
        RetrofitClient.getInstance().setRetrofit(server.retrofit)

        val byImId = CreateContentReport.CreateContentReportBuilder().apply {
            scene = "chat"; hxId = "hx9"; textContent = "bad words"
        }.buildText()
        // toBlocking().single() waits for the lookup and the post to finish, and the same report
        // object then carries the uid u9 from the lookup.
        ContentReportRepository.submitReport(byImId).toBlocking().single()
        assertEquals("u9", byImId.userId)

        ContentReportRepository.submitReport(CreateContentReport(scene = "room", userId = "u2", roomId = "r1"))
            .toBlocking().single()

        // Three requests, not four: the room report already has userId u2, so no GET is made for
        // it; each body lists only the fields that were set, with the scene sent as target_type.
        assertEquals(
            listOf(
                "GET /accounts/huanxin/hx9",
                "POST /reports {\"report_content\":\"bad words\",\"report_content_type\":\"text\",\"reported_ids\":[\"u9\"],\"target_type\":\"chat\"}",
                "POST /reports {\"reported_ids\":[\"u2\"],\"room_id\":\"r1\",\"target_type\":\"room\"}",
            ),
            server.requests
        )
    }
}
