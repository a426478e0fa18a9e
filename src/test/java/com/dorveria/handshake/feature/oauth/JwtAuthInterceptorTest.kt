/*
 * Feeds JwtAuthInterceptor a ScriptedChain that returns a fixed list of status codes in turn and
 * records the Authorization header of every request passed on. Each test stores an OAuthToken in
 * UserSession, runs intercept once, then checks the final code, the headers sent and the session
 * left behind. setUp inits ContextHolder before each test. The cases are a retry with the
 * session's newer token, a logout with a Basic-auth retry when there is no refresh token, and
 * responses passed through after a single send.
 */
package com.dorveria.handshake.feature.oauth

import com.dorveria.handshake.common.json.ContextHolder
import com.dorveria.handshake.common.model.config.AuthConfig
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.network.model2.OAuthToken
import com.google.gson.Gson
import okhttp3.Interceptor
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.TimeUnit

/** Keep the session alive: a 401/403 on a JWT request is retried once with the current header. */
@RunWith(RobolectricTestRunner::class)
class JwtAuthInterceptorTest {

    /** Answers each proceed with the next status code and records the Authorization header sent. */
    private class ScriptedChain(private val request: Request, vararg codes: Int) : Interceptor.Chain {
        /**
         * Copied to a list so that proceed can take codes from the front; one call more than the
         * codes given throws IndexOutOfBoundsException.
         */
        private val codes = codes.toMutableList()
        /**
         * null is recorded for a request that has no Authorization header.
         */
        val sent = mutableListOf<String?>()
        override fun request() = request
        override fun proceed(request: Request): Response {
            // Each proceed logs the header and answers with the next code; for example, codes 401,
            // 200 give a 401 on the first send and a 200 on the retry.
            sent += request.header("Authorization")
            return Response.Builder().request(request).protocol(Protocol.HTTP_1_1)
                .code(codes.removeAt(0)).message("m").body(ResponseBody.create(null, "")).build()
        }
        /**
         * Only request and proceed are scripted; the other members return fixed values, and call
         * throws if it is reached.
         */
        override fun connection() = null
        override fun call() = throw UnsupportedOperationException()
        override fun connectTimeoutMillis() = 0
        override fun withConnectTimeout(timeout: Int, unit: TimeUnit) = this
        override fun readTimeoutMillis() = 0
        override fun withReadTimeout(timeout: Int, unit: TimeUnit) = this
        override fun writeTimeoutMillis() = 0
        override fun withWriteTimeout(timeout: Int, unit: TimeUnit) = this
    }

    /**
     * Passing null builds a request with no Authorization header at all.
     */
    private fun request(auth: String?) = Request.Builder().url("https://api.test.example/x")
        .apply { if (auth != null) header("Authorization", auth) }.build()

    /**
     * Fields missing from the JSON stay null in the token, which is how a token without a refresh
     * token is made.
     */
    private fun token(json: String) = Gson().fromJson(json, OAuthToken::class.java)

    @Before
    fun setUp() {
        ContextHolder.init(RuntimeEnvironment.getApplication())
    }

    @Test
    fun headerAlreadyReplacedByAnotherRefreshIsRetriedWithoutRefreshing() {
        // The session already holds new while the request carries old, so the 401 is sent again
        // with JWT new: two sends in all.
        UserSession.setToken(token("{\"access_token\":\"new\",\"refresh_token\":\"r\",\"uid\":\"u\"}"))
        val chain = ScriptedChain(request("JWT old"), 401, 200)
        val response = JwtAuthInterceptor().intercept(chain)
        assertEquals(200, response.code())
        assertEquals(listOf("JWT old", "JWT new"), chain.sent)
    }

    @Test
    fun rejectedCurrentTokenWithoutRefreshTokenLogsOutAndRetriesWithBasicAuth() {
        // Only an access token, so there is no refresh token to use.
        UserSession.setToken(token("{\"access_token\":\"a\"}"))
        val chain = ScriptedChain(request("JWT a"), 403, 200)
        assertEquals(200, JwtAuthInterceptor().intercept(chain).code())
        // After the 403, the retry goes out with AuthConfig's Basic auth header instead of a JWT.
        assertEquals(listOf("JWT a", AuthConfig.getBasicAuthHeader()), chain.sent)
        // The rejected token has been cleared from the session.
        assertNull(UserSession.getToken())
    }

    @Test
    fun otherResponsesPassThroughUntouched() {
        UserSession.setToken(token("{\"access_token\":\"a\"}"))
        // Four cases, each with one code: 200 and 500 with the current JWT, a 401 already on Basic
        // auth and a 403 with no header at all.
        for ((auth, code) in listOf("JWT a" to 200, "JWT a" to 500, AuthConfig.getBasicAuthHeader() to 401, null to 403)) {
            val chain = ScriptedChain(request(auth), code)
            val response = JwtAuthInterceptor().intercept(chain)
            assertEquals(code, response.code())
            // One send means the interceptor did not retry.
            assertEquals(1, chain.sent.size)
        }
        // No case may have logged the session out or replaced its token.
        assertEquals("a", UserSession.getToken()?.accessToken)
    }
}
