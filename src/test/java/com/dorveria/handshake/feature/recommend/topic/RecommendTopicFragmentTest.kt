/*
 * Drives the recommended-topic fragment inside a Robolectric host activity against a FakeServer.
 * It checks that an apply tap sends its requests in order and that a second apply event arriving
 * while the first is still pending is ignored. Before the fragment starts, the test seeds a
 * signed-in session, points both Retrofit clients at the fake server, and gives LocationHelper a
 * location manager with only GPS enabled. Because no fix is ever supplied, the apply can only move
 * on when the main looper's fake clock passes the location timeout. Looper idling, settle and real
 * sleeps pace each step.
 */
package com.dorveria.handshake.feature.recommend.topic

import android.Manifest
import android.content.Context
import android.location.LocationManager
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.FakeServer
import com.dorveria.handshake.R
import com.dorveria.handshake.common.json.ContextHolder
import com.dorveria.handshake.location.LocationHelper
import com.dorveria.handshake.common.model.bus.PrefsStore
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.activity.GKActivityTest
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.model4.Topic
import com.dorveria.handshake.network4.RetrofitClient
import com.dorveria.handshake.fingerTap
import com.dorveria.handshake.settle
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Recommended topics: the list loads after the screen resumes; tapping apply sends the topic to
 * the maskedball ApplyTopicHelper, which posts the application; a tap during an apply is dropped.
 */
@RunWith(RobolectricTestRunner::class)
class RecommendTopicFragmentTest {

    @Test
    fun applyTapPostsTheApplicationAndASecondTapWaits() {
        val app = RuntimeEnvironment.getApplication()
        ContextHolder.init(app)
        // The token and account JSON must be in PrefsStore before UserSession.load() reads them;
        // loaded first, the session would start empty.
        PrefsStore.putString("token", "{\"access_token\":\"abc\"}")
        PrefsStore.putString("account", "{\"uid\":\"u1\",\"avatar\":\"https://a.test/a.png\",\"nickname\":\"n\",\"gender\":1,\"birthday\":\"2000-01-01\",\"city\":\"c\"}")
        UserSession.load()
        // Keys are method plus path. The assertions below show that recorded requests keep their
        // query string and, for a POST, the body.
        val server = FakeServer(mapOf(
            "GET /topics/recommended" to "[{\"id\":\"t1\",\"title\":\"one\"},{\"id\":\"t2\",\"title\":\"two\"}]",
            "GET /self/huanxin" to "{\"username\":\"im1\",\"password\":\"pw\"}",
            "POST /applications" to "{}",
        ))
        RetrofitClient.getInstance().setRetrofit(server.retrofit)
        // Both clients share the one fake server, so every request of the flow lands in the single
        // server.requests list.
        com.dorveria.handshake.auth3.ApiClient.getInstance().setRetrofit(server.retrofit)
        // A location request that only ends when its (fake-clock) timeout runs keeps the apply in flight.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val manager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // LocationHelper keeps the manager of the first application it saw; take this test's.
        LocationHelper::class.java.getDeclaredField("locationManager").apply { isAccessible = true }.set(null, manager)
        // With GPS on, the network provider off and no location ever pushed, the request ends only
        // through its timeout.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false)

        val controller = Robolectric.buildActivity(GKActivityTest.HostActivity::class.java).setup()
        val fragment = RecommendTopicFragment.newInstance()
        controller.get().supportFragmentManager.beginTransaction().add(controller.get().main, fragment).commitNow()
        // Advances the fake clock 400 ms so work the fragment posts after resuming, such as the
        // list load, gets to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        settle { list.adapter?.itemCount == 2 }
        // Only the list load has gone out so far, so any later request can be credited to the tap.
        assertEquals(listOf("GET /topics/recommended"), server.requests)

        settle(Duration.ofMillis(20)) { list.childCount == 2 }
        val apply = list.getChildAt(0).findViewById<View>(R.id.apply_button)
        Thread.sleep(600) // clicks within 500 ms of the last one are dropped
        fingerTap(apply.rootView, apply)
        // The second request is the huanxin lookup; the POST is held back because the location
        // request is still open.
        settle { server.requests.size == 2 }
        // While the first apply waits for the location, another topic's tap is ignored.
        RxBus.post(TopicApplyEvent(fragment.hashId, Gson().fromJson("{\"id\":\"t2\"}", Topic::class.java)))
        // Twenty rounds of idling plus 10 ms sleeps give the bus event time to be delivered.
        // getTopicId still returning t1 shows that t2 was dropped.
        repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        assertEquals("t1", fragment.getTopicId())

        // Moving the fake clock one second runs the location timeout, which releases the pending
        // apply.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        settle { server.requests.size == 3 }
        // The huanxin lookup carries source=im, and the POST body holds only the first topic's id,
        // t1.
        assertEquals(listOf("GET /topics/recommended", "GET /self/huanxin?source=im", "POST /applications {\"topic_id\":\"t1\"}"),
            server.requests)
        controller.destroy()
    }
}
