/*
 * Runs the greets page of MainActivity against a FakeServer that answers by method and path from
 * the mutable answers map. onGreets signs the user in, points three clients' Retrofit at that
 * server, starts the activity, taps the follower count on the Me tab and hands the greets page's
 * view to the test's job. Its finally block tears the activity down and logs the session out,
 * whether the job passes or throws. A test can change a reply in answers before calling onGreets,
 * as the empty-list test does.
 */
package com.dorveria.handshake.feature.myfriend.view.fragment

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.FakeServer
import com.dorveria.handshake.R
import com.dorveria.handshake.activity.MainActivity
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.gatedTap
import com.dorveria.handshake.openMeTab
import com.dorveria.handshake.settle
import com.dorveria.handshake.signInReturningUser
import com.dorveria.handshake.wallet.WalletClient
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Job "greets", by finger from the Me tab: 关注我的 lists a greet from u2, whose 关注 accepts it on the
 * server; the empty list's hint and 去广场 show only while the list is empty.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xxhdpi")
class OthersFriendGreetListFragmentTest {
    /**
     * Keys are a method plus a path; the greet from u2 is unhandled, and the follow test expects
     * its row to show a follow button.
     */
    private val answers = mutableMapOf("GET /accounts" to """{"uid":"u1","nickname":"Ann"}""",
        "GET /greets" to """[{"id":"g1","from_user_id":"u2","status":"unhandled","user_profile":{"user_id":"u2","nickname":"Bob"}}]""",
        "PUT /user/u2/greet" to """{"ok":true}""")
    private val server = FakeServer(answers)

    /** 关注我的 opened by finger from the Me tab, with [job] run on its page's view. */
    private fun onGreets(job: (View) -> Unit) {
        signInReturningUser("""{"uid":"u1","nickname":"Ann"}""")
        // All three clients share one server, so requests from any of them end up in
        // server.requests.
        listOf(com.dorveria.handshake.network4.RetrofitClient.getInstance()::setRetrofit,
            com.dorveria.handshake.network3.ApiClient.getInstance()::setRetrofit,
            WalletClient.getInstance()::setRetrofit).forEach { it(server.retrofit) }
        // setup takes the activity through create, start and resume before any tap.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        try {
            val activity = controller.get()
            // openMeTab is given the follower count's id, and the tap lands on that count.
            gatedTap(openMeTab(activity, R.id.text_view_follower_count).findViewById(R.id.text_view_follower_count))
            // Both lookups use singleOrNull, so the lambda yields null until exactly one tabs page
            // holds exactly one greets page that has a view.
            val page = { activity.supportFragmentManager.fragments.filterIsInstance<MyFriendTabsFragment>().singleOrNull()
                ?.childFragmentManager?.fragments?.filterIsInstance<OthersFriendGreetListFragment>()?.singleOrNull()?.view }
            settle(java.time.Duration.ofMillis(50)) { page() != null }
            job(page()!!)
        } finally {
            // The activity is closed down in lifecycle order, and the logout keeps the signed-in
            // session from leaking into the next test.
            controller.pause().stop().destroy()
            UserSession.logout()
        }
    }

    @Test
    fun aFingerOnFollowAcceptsTheGreet() = onGreets { page ->
        val follow = { page.findViewById<RecyclerView>(R.id.recycler_view).findViewById<View>(R.id.follow_text)?.takeIf { it.isShown } }
        settle(java.time.Duration.ofMillis(50)) { follow() != null }
        // With a greet listed, neither the empty hint nor the square link may show.
        assertFalse("no empty-list hint over the greets", page.findViewById<View>(R.id.text_view_empty_list_hint).isShown)
        assertFalse("no 去广场 over the greets", page.findViewById<View>(R.id.master_tv).isShown)
        gatedTap(follow()!!)
        // The wait ends once any PUT to u2's greet is recorded, whatever its body.
        settle { server.requests.any { it.startsWith("PUT /user/u2/greet") } }
        // A recorded entry is method, path and body, so the body must be exactly the accept
        // action; the request list is the failure message.
        assertTrue(server.requests.toString(), server.requests.contains("PUT /user/u2/greet {\"action\":\"accept\"}"))
    }

    @Test
    fun anEmptyListShowsItsHintAndTheWayToTheSquare() {
        // Changed before onGreets, so the first load is answered with an empty array.
        answers["GET /greets"] = "[]"
        onGreets { page ->
            val hint = page.findViewById<TextView>(R.id.text_view_empty_list_hint)
            // The wait needs both the load request and the visible hint, so a hint shown before
            // the load has been asked for does not end it.
            settle(java.time.Duration.ofMillis(50)) { server.requests.any { it.startsWith("GET /greets") } && hint.isShown }
            // The hint must carry text, not merely be visible.
            assertTrue(hint.isShown && hint.text.isNotEmpty())
            assertTrue(page.findViewById<View>(R.id.master_tv).isShown)
        }
    }
}
