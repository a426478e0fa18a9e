package com.dorveria.handshake.feature.myfriend.view.fragment

import android.view.View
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
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Job "greets", by finger from the Me tab: 关注我的 lists a greet from u2, whose 关注 accepts it on the server. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xxhdpi")
class OthersFriendGreetListFragmentTest {
    private val server = FakeServer(mapOf("GET /accounts" to """{"uid":"u1","nickname":"Ann"}""",
        "GET /greets" to """[{"id":"g1","from_user_id":"u2","status":"unhandled","user_profile":{"user_id":"u2","nickname":"Bob"}}]""",
        "PUT /user/u2/greet" to """{"ok":true}"""))

    @Test
    fun aFingerOnFollowAcceptsTheGreet() {
        signInReturningUser("""{"uid":"u1","nickname":"Ann"}""")
        listOf(com.dorveria.handshake.network4.RetrofitClient.getInstance()::setRetrofit,
            com.dorveria.handshake.network3.ApiClient.getInstance()::setRetrofit,
            WalletClient.getInstance()::setRetrofit).forEach { it(server.retrofit) }
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        try {
            val activity = controller.get()
            gatedTap(openMeTab(activity, R.id.text_view_follower_count).findViewById(R.id.text_view_follower_count))
            val greets = { activity.supportFragmentManager.fragments.filterIsInstance<MyFriendTabsFragment>().singleOrNull()
                ?.childFragmentManager?.fragments?.filterIsInstance<OthersFriendGreetListFragment>()?.singleOrNull()?.view
                ?.findViewById<RecyclerView>(R.id.recycler_view) }
            val follow = { greets()?.findViewById<View>(R.id.follow_text)?.takeIf { it.isShown } }
            settle(java.time.Duration.ofMillis(50)) { follow() != null }
            gatedTap(follow()!!)
            settle { server.requests.any { it.startsWith("PUT /user/u2/greet") } }
            assertTrue(server.requests.toString(), server.requests.contains("PUT /user/u2/greet {\"action\":\"accept\"}"))
        } finally {
            controller.pause().stop().destroy()
            UserSession.logout()
        }
    }
}
