package com.dorveria.handshake.feature.collection.view.fragment

import com.dorveria.handshake.fingerTap
import java.time.Duration
import android.view.View
import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.FakeServer
import com.dorveria.handshake.R
import com.dorveria.handshake.common.json.ContextHolder
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.mentorv1.ApiClient
import com.dorveria.handshake.navigation.args.TitleBundleArgs
import com.dorveria.handshake.settle
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Collections, wishlist: a guest's wishlist asks only for the mentor feeds, shows them
 * under a login row, and the login row asks for login.
 */
@RunWith(RobolectricTestRunner::class)
class CollectListFragmentTest {

    private fun tap(view: View) {
        Thread.sleep(600) // taps within 500 ms of the last one are dropped
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) // a layout pass
        fingerTap(view.rootView, view)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) // the click a tap posts
    }

    @Test
    fun guestSeesLoginRowAndFeeds() {
        ContextHolder.init(RuntimeEnvironment.getApplication())
        UserSession.logout()
        val server = FakeServer(mapOf("GET /mentor_feeds" to """[{"id":"f1","content":"hello"}]"""))
        ApiClient.getInstance().setRetrofit(server.retrofit)
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val logins = mutableListOf<TitleBundleArgs>()
        val subscription = RxBus.toObservable(TitleBundleArgs::class.java).subscribe { logins += it }

        val fragment = CollectListFragment()
        controller.get().supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        settle { list.childCount == 2 }
        assertEquals(listOf("GET /mentor_feeds"), server.requests)
        assertEquals("hello", list.getChildAt(1).findViewById<TextView>(R.id.text_view_content).text.toString())

        tap(list.getChildAt(0).findViewById<TextView>(R.id.text_view_login))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, logins.size)

        subscription.unsubscribe()
        Thread.sleep(600) // the tap gate is process-wide: leave it open for the next test
        controller.destroy()
    }
}
