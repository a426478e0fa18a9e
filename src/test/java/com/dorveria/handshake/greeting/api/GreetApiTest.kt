/*
 * Points the shared RetrofitClient at a FakeServer built from the given routes and response
 * headers, then reads pages with GreetApi.getGreetList. The total is taken from X-Total-Count. A
 * non-numeric or missing header gives 0 instead of an error, and a route the fake does not know
 * reaches the subscriber as an HttpException carrying 404.
 */
package com.dorveria.handshake.greeting.api

import com.dorveria.handshake.FakeServer
import com.dorveria.handshake.network4.RetrofitClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException

/** Greetings: a greet list page carries the total from the X-Total-Count header. */
@RunWith(RobolectricTestRunner::class)
class GreetApiTest {

    /**
     * Each call builds a new server and swaps it into the singleton client, so later calls in the
     * test go to the most recent server.
     */
    private fun page(headers: Map<String, String>, answers: Map<String, String> = mapOf("GET /greets" to "[{},{}]")) =
        FakeServer(answers, headers).also { RetrofitClient.getInstance().setRetrofit(it.retrofit) }

    @Test
    fun pageTotalComesFromTheHeaderAndFailuresAreErrors() {
        val server = page(mapOf("X-Total-Count" to "37"))
        // The arguments show up as page=2 and per_page=10 in the query. The body holds two
        // objects, so data has size 2.
        val result = GreetApi.getGreetList(2, 10, "received").toBlocking().single()
        assertEquals(37, result.total)
        assertEquals(2, result.data.size)
        assertTrue(server.requests.single().startsWith("GET /greets?page=2&per_page=10"))

        // A missing or broken count never fails the page.
        assertEquals(0, page(mapOf("X-Total-Count" to "many")).let { GreetApi.getGreetList(1, 10, "x").toBlocking().single().total })
        assertEquals(0, page(emptyMap()).let { GreetApi.getGreetList(1, 10, "x").toBlocking().single().total })

        // With both maps empty there is no route for /greets at all.
        page(emptyMap(), emptyMap())
        val error = GreetApi.getGreetList(1, 10, "x").materialize().toBlocking().single().throwable
        assertEquals(404, (error as HttpException).code())
    }
}
