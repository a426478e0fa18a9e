/*
 * Drives the member card from MainActivity. A returning user is signed in, every HTTP client is
 * pointed at one FakeServer, and the room page is shown through its show event. Ann's seat is
 * tapped with a finger, and the AudioRoomGiftDialog that opens is read for three things: the score
 * text with its colour span, the coin count, and whether its key views fit whole inside the
 * window. Tapping the first gift must then record exactly one purchase request, and its body is
 * checked field by field. The sleeps around taps and the logout in finally keep process-wide state
 * from leaking into the next test.
 */
package com.dorveria.handshake.feature.gift.view.dialog

import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.FakeServer
import com.dorveria.handshake.R
import com.dorveria.handshake.activity.MainActivity
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.groupchat.view.fragment.GroupChatDetailFragment
import com.dorveria.handshake.fingerTap
import com.dorveria.handshake.gatedTap
import com.dorveria.handshake.gift.GiftClient
import com.dorveria.handshake.settle
import com.dorveria.handshake.signInReturningUser
import com.dorveria.handshake.wallet.WalletClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

/**
 * Voice party room, a member's card, from MainActivity as a returning user in a party
 * room: a finger on another member's seat opens that member's card, which shows the match score
 * in words with the score in its colour; with the coin count, 取消 and 充值 inside the window, a finger
 * on a gift sends it to that member.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xxhdpi")
class RoomMemberCardTextsTest {

    @Test
    fun aMembersCardShowsTheMatchScoreAndAGiftIsSentByFinger() {
        signInReturningUser()
        // u1 is the signed-in user and u2 (Ann) is the card's subject. Her test_matched_percentage
        // "80%" becomes the 匹配度 80% text, and the balance of 30 is the coin count checked later.
        val server = FakeServer(mapOf("GET /application/a1/agora_room_members" to "{}",
            "GET /gifts" to """[{"id":"g1","name":"花","price":10}]""", "GET /balance" to """{"balance":30}""",
            "POST /gifts/g1/purchase" to """{"ok":true}""",
            "GET /application/a1/room_detail" to """{"room":{"id":"r1"},"members":[{"user_id":"u1","user_nickname":"Me","user_profile":{"emchat_id":"hxMe"}},""" +
                """{"user_id":"u2","user_nickname":"Ann","user_profile":{"emchat_id":"hxAnn","test_matched_percentage":"80%"}}]}"""))
        // All four singleton clients share one fake server, so each route above answers whichever
        // client asks for it.
        com.dorveria.handshake.network4.RetrofitClient.getInstance().setRetrofit(server.retrofit)
        com.dorveria.handshake.network5.RetrofitClient.getInstance().setRetrofit(server.retrofit)
        GiftClient.getInstance().setRetrofit(server.retrofit)
        WalletClient.getInstance().setRetrofit(server.retrofit)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        val frame = Duration.ofMillis(20)
        try {
            GroupChatDetailFragment.newInstance(topicId = "t1", applicationId = "a1", chatId = "c1").postShowEvent()
            // The check waits for resumed and not merely added, so the page's view exists before
            // seats are read from it.
            settle(frame) { activity.supportFragmentManager.fragments.any { it is GroupChatDetailFragment && it.isResumed } }
            val room = activity.supportFragmentManager.fragments.single { it is GroupChatDetailFragment }
            val seats = room.requireView().findViewById<ViewGroup>(R.id.pairchat_members)
            // Seats follow the room_detail member order, so child 1 is Ann's. A non-empty nickname
            // there shows the roster has been bound.
            settle(frame) { seats.childCount > 1 && seats.getChildAt(1).findViewById<TextView>(R.id.members_item_nickname_text).text.isNotEmpty() }
            Thread.sleep(600) // a tap within 500 ms of the last (maybe another test's) is dropped
            fingerTap(activity.window.decorView, seats.getChildAt(1).findViewById(R.id.members_item_avatar_view))

            settle(frame) { activity.supportFragmentManager.fragments.any { it is AudioRoomGiftDialog && it.view != null } }
            val card = activity.supportFragmentManager.fragments.single { it is AudioRoomGiftDialog }.requireView()
            val score = card.findViewById<TextView>(R.id.tv_price)
            // The caption and the score share one TextView, and only the part starting at "80%" is
            // expected to carry the colour span checked next.
            assertEquals("匹配度 80%", score.text.toString())
            val text = score.text as Spanned
            // `single` fails if no span, or more than one span, starts at the score, so a missing
            // or doubled colour breaks the check.
            assertEquals(ContextCompat.getColor(activity, R.color.color_4dd69e),
                text.getSpans(0, text.length, ForegroundColorSpan::class.java).single { text.getSpanStart(it) == text.indexOf("80%") }.foregroundColor)

            val gifts = card.findViewById<RecyclerView>(R.id.rv_gift)
            // A view passes only if all of these hold: it is shown, its visible rect equals its
            // full size (so nothing is clipped), that rect lies inside its root, and its root is
            // no taller than the activity's decor view. A dialog window taller than the screen
            // therefore fails.
            val inWindow = { v: View -> val r = Rect(); v.isShown && v.getGlobalVisibleRect(r) && r.width() == v.width && r.height() == v.height &&
                Rect(0, 0, v.rootView.width, v.rootView.height).contains(r) && v.rootView.height <= activity.window.decorView.height }
            // This is rebuilt on each call, because gift rows exist only after the list loads. The
            // childCount check before it keeps getChildAt(0) from being null when it runs.
            val parts = { listOf(R.id.text_view_coin_count, R.id.button_cancel, R.id.button_recharge).map { card.findViewById<View>(it) } + gifts.getChildAt(0) }
            settle(frame) { gifts.childCount > 0 && parts().all(inWindow) }
            assertTrue(gifts.childCount > 0 && parts().all(inWindow)) // the coin count, 取消, 充值 and a gift, whole in the window
            assertEquals("30", card.findViewById<TextView>(R.id.text_view_coin_count).text.toString())
            gatedTap(gifts.getChildAt(0))
            settle(frame) { server.requests.any { it.startsWith("POST /gifts/g1/purchase") } }
            // The expected body ties each value to its source: role room_member, room r1 from
            // room_detail, recipient u2 from the tapped seat, and topic t1 from newInstance.
            assertEquals("POST /gifts/g1/purchase {\"role\":\"room_member\",\"room_id\":\"r1\",\"to_user_id\":\"u2\",\"topic_id\":\"t1\"}",
                server.requests.single { it.startsWith("POST /gifts") })
        } finally {
            Thread.sleep(600) // the tap gate is process-wide: leave it open for the next test
            controller.pause().stop().destroy()
            UserSession.logout() // the session is process-wide
        }
    }
}
