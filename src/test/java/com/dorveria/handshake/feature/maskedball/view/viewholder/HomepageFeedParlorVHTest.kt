package com.dorveria.handshake.feature.maskedball.view.viewholder

import android.graphics.Rect
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.FakeServer
import com.dorveria.handshake.R
import com.dorveria.handshake.activity.MainActivity
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.main.view.fragment.HomeTabFragment
import com.dorveria.handshake.feature.maskedball.view.fragment.HomeMaskedBallListFragment
import com.dorveria.handshake.gatedTap
import com.dorveria.handshake.settle
import com.dorveria.handshake.signInReturningUser
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/** Job "browse the home feed": a finger on the middle of a running room's row, on its member names, enters that room. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xxhdpi")
class HomepageFeedParlorVHTest {
    private val server = FakeServer(mapOf("GET /recommend_hot_topics" to
        """[{"room_id":"r1","name":"夜谈","members":[{"name":"Ann","avatar":"a"},{"name":"Bob","avatar":"b"},{"name":"Cy"}]}]""",
        "GET /listen/listening/topics" to "{}"))

    @Test
    fun aFingerOnTheMemberNamesEntersTheRoom() {
        signInReturningUser()
        com.dorveria.handshake.flashtalkv2.RetrofitClient.getInstance().setRetrofit(server.retrofit)
        com.dorveria.handshake.flashtalkv3.RetrofitClient.getInstance().setRetrofit(server.retrofit)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        try {
            tapTheMemberNames(controller.get())
            settle { server.requests.any { it.startsWith("POST /rooms/") } }
            assertTrue(server.requests.toString(), server.requests.contains("POST /rooms/r1/radio_member?from=home_talking"))
        } finally {
            controller.pause().stop().destroy()
            UserSession.logout()
        }
    }

    /** The user taps a room, leaves the app before the join answers, comes back and taps it again: it is joined. */
    @Test
    fun aRoomTappedAgainAfterLeavingTheAppMidJoinIsJoined() {
        signInReturningUser()
        val joins = AtomicInteger()
        val leave = CountDownLatch(1) // the first join answers only once the app is left
        val retrofit = server.retrofit.newBuilder().client((server.retrofit.callFactory() as OkHttpClient).newBuilder().apply {
            interceptors().add(0, Interceptor { chain ->
                if (chain.request().url().encodedPath() == "/rooms/r1/radio_member" && chain.request().method() == "POST" &&
                    joins.incrementAndGet() == 1) leave.await(5, TimeUnit.SECONDS)
                chain.proceed(chain.request())
            })
        }.build()).build()
        com.dorveria.handshake.flashtalkv2.RetrofitClient.getInstance().setRetrofit(retrofit)
        com.dorveria.handshake.flashtalkv3.RetrofitClient.getInstance().setRetrofit(retrofit)
        val first = Robolectric.buildActivity(MainActivity::class.java).setup()
        try {
            tapTheMemberNames(first.get())
            settle { joins.get() == 1 }
        } finally {
            first.pause().stop().destroy() // the app is left while the join is under way
            leave.countDown()
        }
        val again = Robolectric.buildActivity(MainActivity::class.java).setup()
        try {
            tapTheMemberNames(again.get())
            settle { joins.get() == 2 }
            assertEquals("the room tapped again is joined", 2, joins.get())
        } finally {
            again.pause().stop().destroy()
            UserSession.logout()
        }
    }

    /** A finger on the member names of the home feed's room row, once the whole row is on the screen. */
    private fun tapTheMemberNames(activity: MainActivity) {
        val home = (activity.secondaryFragment as HomeTabFragment).childFragmentManager.fragments
            .filterIsInstance<HomeMaskedBallListFragment>().single().requireView().findViewById<RecyclerView>(R.id.recycler_view)
        val row = { (0 until home.childCount).map { home.getChildAt(it) }.firstOrNull { home.getChildViewHolder(it) is HomepageFeedParlorVH } }
        // The feed scrolls by finger-sized steps until the whole row is on the screen.
        settle { row()?.let { r -> Rect().let { r.getGlobalVisibleRect(it) && it.height() == r.height } } == true || home.scrollBy(0, 300).let { false } }
        val names = row()!!.findViewById<RecyclerView>(R.id.recyclerView_recommend_live_name)
        settle { names.childCount == 3 }
        gatedTap(names)
    }
}
