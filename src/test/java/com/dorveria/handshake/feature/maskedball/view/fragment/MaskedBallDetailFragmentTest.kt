/*
 * Runs MaskedBallDetailFragment for topic "t1" inside a Robolectric host activity and judges it
 * only by the request lines that one FakeServer records. Each test points both the network4 and
 * network5 Retrofit clients at that fake before the activity is built, so every call the page
 * makes lands in `server.requests`. The tests then count the lines that mention the topic, trigger
 * something (a bus event or a pause and resume), and wait with settle for the count to rise. The
 * follow test also signs a user in through PrefsStore and UserSession, and logs out in its finally
 * block so the sign-in does not outlive it.
 */
package com.dorveria.handshake.feature.maskedball.view.fragment

import android.os.Looper
import com.dorveria.handshake.FakeServer
import com.dorveria.handshake.common.json.ContextHolder
import com.dorveria.handshake.common.model.bus.PrefsStore
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.activity.GKActivityTest
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.maskedball.model.event.CollectTopicEvent
import com.dorveria.handshake.feature.maskedball.model.event.PairWithFlag
import com.dorveria.handshake.network4.RetrofitClient
import com.dorveria.handshake.network5.RetrofitClient as RetrofitClient5
import com.dorveria.handshake.settle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Job: a party's detail page reloads its topic when the room state changes (sign-up, grouping and
 * leaving post PairWithFlag, which the group-detail version of this page also observes there); and
 * following and then un-following a topic deletes the follow under the id the follow sent.
 */
@RunWith(RobolectricTestRunner::class)
class MaskedBallDetailFragmentTest {

    @Test
    fun aRoomStateChangeReloadsTheTopic() {
        ContextHolder.init(RuntimeEnvironment.getApplication())
        val server = FakeServer(emptyMap())
        // Both clients get the same fake, so a request through either one is recorded. With an
        // empty route map, no request has a canned answer.
        RetrofitClient.getInstance().setRetrofit(server.retrofit)
        RetrofitClient5.getInstance().setRetrofit(server.retrofit)
        val controller = Robolectric.buildActivity(GKActivityTest.HostActivity::class.java).setup()
        try {
            controller.get().supportFragmentManager.beginTransaction()
                .add(controller.get().main, MaskedBallDetailFragment.newInstance("t1")).commitNow()
            // This is a lambda, so each call re-reads the live request list. For example, if two
            // recorded lines contain "t1", it returns 2.
            val topicLoads = { server.requests.count { it.contains("t1") } }
            settle(timeoutMillis = 10000) { topicLoads() > 0 }
            // The pause and main-looper idle let requests already under way be recorded before the
            // baseline is read. A later rise then comes from the step under test.
            Thread.sleep(300)
            shadowOf(Looper.getMainLooper()).idle()
            val before = topicLoads()
            assertTrue(before > 0)

            // This is the room-state event the page listens for, keyed by the topic id "t1".
            RxBus.post(PairWithFlag("t1", null))
            settle(timeoutMillis = 10000) { topicLoads() > before }
            // On failure, the message is the full request list, which shows what the page did
            // call.
            assertTrue(server.requests.toString(), topicLoads() > before)
        } finally {
            controller.destroy()
        }
    }

    @Test
    fun unfollowingDeletesTheFollowOfTheTopic() {
        ContextHolder.init(RuntimeEnvironment.getApplication())
        // The token and account are written before UserSession.load, which reads them. Both carry
        // uid "u1".
        PrefsStore.putString("token", """{"access_token":"abc","uid":"u1"}""")
        PrefsStore.putString("account", """{"uid":"u1"}""")
        UserSession.load()
        // Routes are keyed by "METHOD path". Following posts to the plural /user_collections;
        // un-following deletes the singular /user_collection/ path followed by the topic id.
        val server = FakeServer(mapOf("POST /user_collections" to """{"ok":true}""", "DELETE /user_collection/t1" to """{"ok":true}"""))
        RetrofitClient.getInstance().setRetrofit(server.retrofit)
        RetrofitClient5.getInstance().setRetrofit(server.retrofit)
        val controller = Robolectric.buildActivity(GKActivityTest.HostActivity::class.java).setup()
        try {
            val fragment = MaskedBallDetailFragment.newInstance("t1")
            controller.get().supportFragmentManager.beginTransaction().add(controller.get().main, fragment).commitNow()
            // The event carries this page's pageId, so it is addressed to this fragment. The first
            // post follows the topic and the second un-follows it.
            RxBus.post(CollectTopicEvent(fragment.pageId))
            // Waiting for the collected state before the second post makes the second toggle see a
            // followed topic, so it deletes instead of posting again.
            settle { fragment.getIsCollected() == true }
            RxBus.post(CollectTopicEvent(fragment.pageId))
            settle { fragment.getIsCollected() == false }
            // Only collection requests are kept. The order is exact, and the POST line includes
            // its JSON body.
            assertEquals(listOf("POST /user_collections {\"topic_id\":\"t1\"}", "DELETE /user_collection/t1"),
                server.requests.filter { it.contains("user_collection") })
        } finally {
            controller.destroy()
            UserSession.logout()
        }
    }

    @Test
    fun aFailedLoadIsRetriedOnTheNextResume() {
        ContextHolder.init(RuntimeEnvironment.getApplication())
        val server = FakeServer(emptyMap())
        RetrofitClient.getInstance().setRetrofit(server.retrofit)
        RetrofitClient5.getInstance().setRetrofit(server.retrofit)
        val controller = Robolectric.buildActivity(GKActivityTest.HostActivity::class.java).setup()
        try {
            controller.get().supportFragmentManager.beginTransaction()
                .add(controller.get().main, MaskedBallDetailFragment.newInstance("t1")).commitNow()
            val topicLoads = { server.requests.count { it.contains("t1") } }
            settle(timeoutMillis = 10000) { topicLoads() > 0 }
            Thread.sleep(300)
            shadowOf(Looper.getMainLooper()).idle()
            val before = topicLoads()

            // The first load failed (404); coming back to the page tries again.
            controller.pause().resume()
            settle(timeoutMillis = 10000) { topicLoads() > before }
            assertTrue(server.requests.toString(), topicLoads() > before)
        } finally {
            controller.destroy()
        }
    }
}
