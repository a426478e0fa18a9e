/*
 * Tests the sign-up mappers that turn an IM LoginCredentials into a POST /applications call
 * through the flashtalkv2 Retrofit client. The client is pointed at a FakeServer. The first test
 * shows that SignUpMapper, given credentials with an empty password, fails with "报名失败！" before any
 * request is made. The second grants location permissions, makes the test's LocationManager report
 * a GPS fix, and runs TopicSubmitMapper for topic "t1" with one question. It then checks the exact
 * JSON body sent, including the coordinates as strings.
 */
package com.dorveria.handshake.feature.maskedball.view.fragment

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import com.dorveria.handshake.FakeServer
import com.dorveria.handshake.api.model.SignUpRequest
import com.dorveria.handshake.auth.model.LoginCredentials
import com.dorveria.handshake.common.json.ContextHolder
import com.dorveria.handshake.location.LocationHelper
import com.dorveria.handshake.flashtalkv2.RetrofitClient
import com.dorveria.handshake.model4.TopicJoinRequest
import com.dorveria.handshake.settle
import com.google.gson.Gson
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Topic sign-up: the IM account must be complete; the request is a `POST applications` body. */
@RunWith(RobolectricTestRunner::class)
class SignUpMapperTest {

    /**
     * The credentials are built from JSON with Gson, the same way LoginCredentials is read
     * elsewhere.
     */
    private fun account(username: String, password: String) =
        Gson().fromJson("{\"username\":\"$username\",\"password\":\"$password\"}", LoginCredentials::class.java)

    @Test
    fun incompleteImAccountStopsWithTheFailure() {
        ContextHolder.init(RuntimeEnvironment.getApplication())
        val server = FakeServer(mapOf("POST /applications" to "{}")).also { RetrofitClient.getInstance().setRetrofit(it.retrofit) }
        val errors = mutableListOf<String?>()
        // An empty password makes the mapper's stream fail. Its error message is collected, and
        // success is ignored.
        SignUpMapper(SignUpRequest()).call(account("im1", "")).subscribe({}, { errors += it.message })
        assertEquals(listOf("报名失败！"), errors)
        // An empty request list shows that the failure happens before any network call.
        assertEquals(emptyList<String>(), server.requests)
    }

    @Test
    fun submittedTopicPostsTheApplicationsBody() {
        val app = RuntimeEnvironment.getApplication()
        ContextHolder.init(app)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val manager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // LocationHelper keeps the manager of the first application it saw; take this test's.
        LocationHelper::class.java.getDeclaredField("locationManager").apply { isAccessible = true }.set(null, manager)
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // The fix is dated one second ago, so it counts as a recent last-known location.
        shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 1.5; longitude = 2.5; time = System.currentTimeMillis() - 1000
        })
        val server = FakeServer(mapOf("POST /applications" to "{}")).also { RetrofitClient.getInstance().setRetrofit(it.retrofit) }
        val request = SignUpRequest().apply { setTopicId("t1"); setTopics(listOf("q")) }
        var done = false
        // Rethrowing in the error callback turns any failure into a test failure.
        TopicSubmitMapper(request).call(account("im1", "pw")).subscribe({ done = true }, { throw it })
        settle { done }

        val sent = server.requests.single()
        val body = sent.substringAfter("POST /applications ")
        // The fix's latitude 1.5 and longitude 2.5 appear as the string fields la "1.5" and lo
        // "2.5", after topic_id and user_questions.
        assertEquals("{\"topic_id\":\"t1\",\"user_questions\":[\"q\"],\"la\":\"1.5\",\"lo\":\"2.5\"}", body)
        // Every key is one TopicJoinRequest reads for the same endpoint.
        val gson = Gson()
        assertEquals(JsonParser.parseString(body), JsonParser.parseString(gson.toJson(gson.fromJson(body, TopicJoinRequest::class.java))))
    }
}
