/*
 * Runs the bar-square flow by finger inside a real MainActivity on a 360x740dp xxhdpi screen.
 * `openSquare` signs in a returning user, saves chat credentials, points three client holders at
 * one fake server and taps the home feed's entrance until BarSquareFragment is in front. Each test
 * then works on whatever `top` reports as the front screen. One test opens Bob's chat, sends a
 * text and reads it back from the EMClient conversation hx2. The other checks the square's title,
 * topic and viewer count.
 */
package com.dorveria.handshake.feature.bar.view.fragment

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.FakeServer
import com.dorveria.handshake.R
import com.dorveria.handshake.account.selfhx.SelfHXAccountHelper
import com.dorveria.handshake.activity.MainActivity
import com.dorveria.handshake.auth.model.LoginCredentials
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.main.view.fragment.HomeTabFragment
import com.dorveria.handshake.feature.maskedball.view.fragment.ChatDetailFragment
import com.dorveria.handshake.feature.maskedball.view.fragment.HomeMaskedBallListFragment
import com.dorveria.handshake.gatedTap
import com.dorveria.handshake.settle
import com.dorveria.handshake.signInReturningUser
import com.google.gson.Gson
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMTextMessageBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Job "chat in the bar", by finger from the home feed: 街角酒馆 → a member's chat row → a text typed and sent goes out.
 * The square reads 酒馆广场 at the top and shows today's topic and how many are looking at the user.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xxhdpi")
class BarSquareFragmentTest {
    /**
     * Bob's chat row; his emchat_id hx2 is the conversation later read and deleted.
     */
    private val bob = """{"to_user_id":"u2","user_info":{"nickname":"Bob","emchat_id":"hx2"}}"""
    /**
     * JUnit makes a new test instance for each method, so each test gets a fresh fake with an
     * empty request log.
     */
    private val server = FakeServer(mapOf(
        "GET /cafes/current" to """{"id":"b1"}""",
        "GET /cafes/b1/chats" to "[$bob]",
        "GET /cafes/b1/chat_detail" to """{"is_friend":false,"status":"talking","countdown":100}""",
        "GET /chat/u2" to """{"to_user_id":"u2","is_friend":true,"to_user_profile":{"nickname":"Bob"}}""",
        "GET /today_topic" to """{"topic":"周末去哪儿"}""",
    ))

    /** A returning user's MainActivity, on the bar square opened by finger from the home feed's 街角酒馆. */
    private fun openSquare(): ActivityController<MainActivity> {
        // A full profile: uid, avatar, nickname, gender, birthday and city.
        signInReturningUser("""{"uid":"u1","avatar":"a","nickname":"n","gender":1,"birthday":"2000-01-01","city":"c"}""")
        SelfHXAccountHelper.saveAccount(Gson().fromJson("""{"username":"hx1","password":"pw"}""", LoginCredentials::class.java))
        // All three holders get the one fake, so whichever of them a screen on this path uses hits
        // the routes above.
        com.dorveria.handshake.api3.ApiClient.getInstance().setRetrofit(server.retrofit)
        com.dorveria.handshake.network4.RetrofitClient.getInstance().setRetrofit(server.retrofit)
        com.dorveria.handshake.network5.RetrofitClient.getInstance().setRetrofit(server.retrofit)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        // The cast and `single` both fail loudly if home is not the first screen shown or holds no
        // masked-ball list.
        val home = (activity.secondaryFragment as HomeTabFragment).childFragmentManager.fragments
            .filterIsInstance<HomeMaskedBallListFragment>().single().requireView().findViewById<RecyclerView>(R.id.recycler_view)
        // `?.` covers the time before the entrance row is bound, when `findViewById` returns null.
        settle { home.findViewById<View>(R.id.entrance_masked_ball)?.isShown == true }
        gatedTap(home.findViewById(R.id.entrance_masked_ball))
        settle { top(activity) is BarSquareFragment }
        return controller
    }

    /**
     * The last fragment in the activity's manager that is added and not hidden, taken as the
     * screen in front; null if there is none.
     */
    private fun top(activity: MainActivity) = activity.supportFragmentManager.fragments.lastOrNull { it.isAdded && !it.isHidden }

    @Test
    fun aTextTypedInAMembersChatGoesOut() {
        val controller = openSquare()
        val activity = controller.get()
        // A lambda, so each call looks again as screens change.
        val top = { top(activity) }
        try {
            val chats = top()!!.requireView().findViewById<RecyclerView>(R.id.recycler_view)
            settle { chats.childCount > 0 }
            // Row 0 is Bob's, the only chat the fake returns.
            gatedTap(chats.getChildAt(0))
            settle { top() is ChatDetailFragment }
            val chat = top()!!.requireView()
            val input = chat.findViewById<EditText>(R.id.fragment_chat_detail__text_input)
            // Tapped first, as a finger would, before the text is set.
            gatedTap(input)
            input.setText("hello")
            val send = chat.findViewById<View>(R.id.fragment_chat_detail__send_text)
            // both lie inside the window, where a finger lands
            assertTrue(listOf(input, send).all { v -> android.graphics.Rect().let { v.getGlobalVisibleRect(it) && it.bottom <= activity.window.decorView.height } })
            gatedTap(send)
            // `orEmpty` gives an empty list while there is no conversation yet; the cast fails if
            // any message is not text.
            val sent = { EMClient.getInstance().chatManager().getConversation("hx2")?.allMessages.orEmpty()
                .map { (it.body as EMTextMessageBody).message } }
            settle { sent().lastOrNull() == "hello" }
            assertEquals("hello", sent().lastOrNull())
        } finally {
            controller.pause().stop().destroy()
            // Deletes the conversation so the next run starts with no old "hello" in it.
            EMClient.getInstance().chatManager().deleteConversation("hx2", true)
            EMClient.getInstance().logout(true, null)
            UserSession.logout()
        }
    }

    @Test
    fun theSquareShowsItsTitleTodaysTopicAndWhoIsLookingAtTheUser() {
        val controller = openSquare()
        val activity = controller.get()
        try {
            val square = top(activity)!!.requireView()
            val topic = square.findViewById<TextView>(R.id.bar_today_topic)
            // The topic arrives from the server after the view is built, so the test waits for
            // text.
            settle { topic.text.isNotEmpty() }
            assertEquals("酒馆广场", square.findViewById<TextView>(R.id.fd_title).text.toString())
            // The server's topic behind a fixed prefix.
            assertEquals("今日话题：周末去哪儿", topic.text.toString())
            // each stands in the window with a size a user sees
            assertTrue(listOf(R.id.fd_title, R.id.bar_today_topic, R.id.bar_viewer_count).map { square.findViewById<TextView>(it) }
                .all { v -> v.text.isNotEmpty() && android.graphics.Rect().let { v.getGlobalVisibleRect(it) && it.width() > 0 && it.bottom <= activity.window.decorView.height } })
        } finally {
            // In `finally`, so a failed check still closes the activity and signs the user out.
            controller.pause().stop().destroy()
            UserSession.logout()
        }
    }
}
