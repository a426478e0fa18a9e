/*
 * Sends the JPush REGISTRATION broadcast through the application and checks both of its effects.
 * One is a POST to extra_info on the FakeServer that the network5 client is pointed at. The other
 * is a profile_set event carrying the push id in the analytics SDK's local event store. The test
 * first asserts that the manifest resolves this intent to JPushReceiver alone.
 */
package com.dorveria.handshake.receiver

import android.content.Intent
import com.dorveria.handshake.FakeServer
import com.dorveria.handshake.settle
import com.sensorsdata.analytics.android.sdk.data.DbAdapter
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Push: the JPush SDK's REGISTRATION broadcast finds the receiver the manifest registers
 * for it, which keeps the push id in the analytics profile and posts the device's extra info as a
 * first open.
 */
@RunWith(RobolectricTestRunner::class)
class JPushRegistrationTest {
    @Test
    fun aRegistrationBroadcastReachesTheHandler() {
        val app = RuntimeEnvironment.getApplication()
        val server = FakeServer(mapOf("POST /extra_info" to """{"ok":true}"""))
        com.dorveria.handshake.network5.RetrofitClient.getInstance().setRetrofit(server.retrofit)
        // The receiver's filter must list the package-name category, since Android matches an
        // intent only when the filter holds every category the intent carries.
        val registration = Intent("cn.jpush.android.intent.REGISTRATION").addCategory(app.packageName)
            .setPackage(app.packageName).putExtra("cn.jpush.android.REGISTRATION_ID", "reg-1")

        assertEquals(listOf(JPushReceiver::class.java.name),
            app.packageManager.queryBroadcastReceivers(registration, 0).map { it.activityInfo.name })
        app.sendBroadcast(registration)

        // The request is not recorded by the time sendBroadcast returns, so settle polls for it.
        settle { server.requests.any { it.startsWith("POST /extra_info") } }
        assertTrue(server.requests.single { it.startsWith("POST /extra_info") }.contains("\"is_first_open\":true"))
        // Element 1 of the result is parsed as the JSON array of up to 100 stored events; when
        // there is no result, an empty array is used.
        val kept = JSONArray(DbAdapter.getInstance().generateDataString("events", 100)?.get(1) ?: "[]")
        assertTrue((0 until kept.length()).map { kept.getJSONObject(it) }
            .any { it.optString("type") == "profile_set" && it.getJSONObject("properties").optString("push_id") == "reg-1" })
    }
}
