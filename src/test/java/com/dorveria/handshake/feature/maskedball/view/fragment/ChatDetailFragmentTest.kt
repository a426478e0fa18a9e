/*
 * Drives MainActivity by finger, as a signed-in returning user, onto the home tab's chat page,
 * then checks the one-to-one chat and the fixed rows of the messages list. Each test begins with
 * start(), which points both network clients at one fake server and waits for the pager to reach
 * the chat page. Each test ends with stop(), which tears down the activity, the IM conversation
 * and both sign-ins. sendHelloToBob is the shared path: find the friend's row, open it, wait for
 * the chat and the IM sign-in, then type, send and wait until the text is stored. Views are looked
 * up again through lambdas on every check because rows are recycled and rebound while the tests
 * wait.
 */
package com.dorveria.handshake.feature.maskedball.view.fragment

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.FakeServer
import com.dorveria.handshake.R
import com.dorveria.handshake.account.selfhx.SelfHXAccountHelper
import com.dorveria.handshake.activity.MainActivity
import com.dorveria.handshake.auth.model.LoginCredentials
import com.dorveria.handshake.common.model.bus.PrefsStore
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.main.view.fragment.HomeTabFragment
import com.dorveria.handshake.feature.maskedball.view.dialogfragment.FriendsJoinedTopicsGuideDialog
import com.dorveria.handshake.feature.myfriend.view.fragment.MyFriendTabsFragment
import com.dorveria.handshake.fingerTap
import com.dorveria.handshake.settle
import com.dorveria.handshake.signInReturningUser
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMMessage
import com.hyphenate.chat.EMTextMessageBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

/**
 * Messages tab, one-to-one chat, by finger from the main screen: the chat tab
 * lists a friend's chat, whose row opens it; a first text typed and sent goes out (the send toolbar
 * folds up after it, no crash) and shows in the chat, mine at the end side, the friend's at the start.
 * The tab's fixed rows open their pages.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xxhdpi")
class ChatDetailFragmentTest {
    /**
     * The friend's chat entry, used both as the one row of the chat list and as the chat's own
     * data. Its to_user_chat_id hx2 is the IM id the conversation is later read and deleted by,
     * and to_user_id u2 is the id the send request must carry.
     */
    private val friend = """{"to_user_id":"u2","to_user_chat_id":"hx2","is_friend":true,"to_user_profile":{"nickname":"Bob"}}"""
    /**
     * JUnit builds a new instance for each test, so each test gets a fresh server whose recorded
     * requests start empty.
     */
    private val server = FakeServer(mapOf("GET /chat/list" to "[$friend]", "GET /chat/u2" to friend))
    /**
     * Set in start() because the activity can only be built once the session and clients are in
     * place.
     */
    private lateinit var controller: ActivityController<MainActivity>
    private val decor get() = controller.get().window.decorView
    /**
     * The front screen is taken to be the last fragment in the activity's manager that is added
     * and not hidden; null when there is none.
     */
    private fun top(): Fragment? = controller.get().supportFragmentManager.fragments.lastOrNull { it.isAdded && !it.isHidden }

    @Before
    fun start() {
        // The IM account hx1 saved next is the user the app signs in to IM with, which
        // sendHelloToBob waits for.
        signInReturningUser()
        SelfHXAccountHelper.saveAccount(Gson().fromJson("""{"username":"hx1","password":"pw"}""", LoginCredentials::class.java))
        // Both clients get the same fake server, so requests from either one land in the same
        // recorded list.
        com.dorveria.handshake.network4.RetrofitClient.getInstance().setRetrofit(server.retrofit)
        com.dorveria.handshake.network5.RetrofitClient.getInstance().setRetrofit(server.retrofit)
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // The chat tab; the pager scrolls to its page while the window is drawn, frame by frame.
        val home = (controller.get().secondaryFragment as HomeTabFragment).requireView()
        // Tab index 2 is the chat tab; the tap only starts the pager's scroll.
        fingerTap(decor, home.findViewById<TabLayout>(R.id.tab_layout).getTabAt(2)!!.view)
        // One bitmap the size of the window, reused as the target for every draw while the test
        // waits.
        val frame = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        val pager = home.findViewById<View>(R.id.view_pager)
        // Each draw runs a frame, so the pager's scroll advances. The wait ends when scrollX is
        // exactly two page widths, which means page index 2; a pager 1080 px wide stops at 2160.
        settle(Duration.ofMillis(16)) { decor.draw(Canvas(frame)); pager.scrollX == 2 * pager.width }
    }

    @After
    fun stop() {
        // The activity is driven down in lifecycle order before the IM and session state it used
        // is cleared.
        controller.pause().stop().destroy()
        // Deleting the conversation together with its messages keeps `sent` from seeing an earlier
        // test's "hello".
        EMClient.getInstance().chatManager().deleteConversation("hx2", true)
        EMClient.getInstance().logout(true, null)
        // The session is process-wide, so it is cleared here or the next test would start signed
        // in.
        UserSession.logout()
    }

    /** The messages tab's list, as laid out on the chat page. */
    private fun messages(): RecyclerView {
        val home = controller.get().secondaryFragment as HomeTabFragment
        // single() throws unless the home has exactly one NoticeListFragment, which catches a
        // duplicated or missing messages page.
        return home.childFragmentManager.fragments.single { it is NoticeListFragment }.requireView().findViewById(R.id.recycler_view)
    }

    /**
     * Searches only the children the list has laid out, so a row scrolled off the screen is not
     * found and the result is null.
     */
    private fun row(list: RecyclerView, match: (View) -> Boolean): View? =
        (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull(match)

    /**
     * The texts of every message in the hx2 conversation, oldest first, or empty while no
     * conversation exists; the cast assumes every message is text.
     */
    private val sent get() = EMClient.getInstance().chatManager().getConversation("hx2")?.allMessages.orEmpty()
        .map { (it.body as EMTextMessageBody).message }

    /** Bob's chat opened by finger from the chat tab, with "hello" typed and sent by finger; the chat's view. */
    private fun sendHelloToBob(): View {
        // A lambda, so each call searches the list as it stands now rather than as it was when the
        // row was first found.
        val bob = { row(messages()) { it.findViewById<TextView>(R.id.tv_nickname)?.text?.toString() == "Bob" } }
        settle { bob() != null }
        Thread.sleep(600) // the tap gate lets one tap through every 500 ms
        fingerTap(decor, bob()!!)
        // The row tap only opens the screen; sending needs the IM sign-in as hx1 to be done as
        // well, so the wait covers both.
        settle { top() is ChatDetailFragment && EMClient.getInstance().currentUser == "hx1" } // the app is signed in to IM
        val chat = top()!!.requireView()
        val input = chat.findViewById<EditText>(R.id.fragment_chat_detail__text_input)
        // Tapping the input first focuses it the way a finger would; setText then fills it.
        fingerTap(decor, input)
        input.setText("hello")
        Thread.sleep(600)
        fingerTap(decor, chat.findViewById(R.id.fragment_chat_detail__send_text))
        // The wait ends when the stored last text is "hello" and the input has been emptied, so
        // the send was handled, not just that the button took the tap.
        settle { sent.lastOrNull() == "hello" && input.text.isEmpty() }
        return chat
    }

    @Test
    fun aFirstTextTypedAndSentByFingerGoesOut() {
        val chat = sendHelloToBob()
        assertEquals("hello", sent.last())
        // msg_length 1 marks this as the first message of the chat. The recorded requests are the
        // failure message, so a miss shows what was actually sent.
        assertTrue(server.requests.toString(), server.requests.contains("POST /chat/send_msg {\"msg_length\":1,\"to_user_id\":\"u2\"}"))
        val list = chat.findViewById<RecyclerView>(R.id.fragment_chat_detail__recycler_view)
        // The bubble must be shown, not only bound, for the chat to count as displaying the text.
        settle { row(list) { it.findViewById<TextView>(R.id.content_view)?.text?.toString() == "hello" }?.isShown == true }
    }

    /** The chat reads title bar, messages, input row; my text stands at the end side, avatar last, Bob's at the start. */
    @Test
    fun myTextStandsAtTheEndAndBobsAtTheStartBetweenTitleAndInput() {
        val chat = sendHelloToBob()
        // A text addressed to hx1 but marked as from hx2 enters the chat as the friend's incoming
        // message, without a second device.
        EMClient.getInstance().chatManager().sendMessage(EMMessage.createTxtSendMessage("hi", "hx1").apply { setFrom("hx2") })
        val list = chat.findViewById<RecyclerView>(R.id.fragment_chat_detail__recycler_view)
        // Gives the on-screen x of view `id` inside the row whose bubble reads `text`, or null
        // while that row is not laid out.
        val x = { text: String, id: Int -> row(list) { it.findViewById<TextView>(R.id.content_view)?.text?.toString() == text }
            ?.findViewById<View>(id)?.let { IntArray(2).apply { it.getLocationOnScreen(this) }[0] } }
        settle { x("hello", R.id.content_view) != null && x("hi", R.id.content_view) != null }
        // Half the window width separates the start side from the end side. At 360 dp xxhdpi the
        // window is 1080 px wide, so the split is at 540.
        val middle = decor.width / 2
        assertTrue("mine: bubble then avatar at the end", x("hello", R.id.content_view)!! < x("hello", R.id.contact_avatar_view)!!
            && x("hello", R.id.contact_avatar_view)!! > middle)
        assertTrue("Bob's: avatar at the start, then bubble", x("hi", R.id.contact_avatar_view)!! < x("hi", R.id.content_view)!!
            && x("hi", R.id.contact_avatar_view)!! < middle)
        // Fails if the view has no visible part on screen; otherwise returns its rectangle in
        // window coordinates for the order checks below.
        val rect = { id: Int -> android.graphics.Rect().also { assertTrue("$id on screen", chat.findViewById<View>(id).getGlobalVisibleRect(it)) } }
        assertTrue("title bar with Back above the list", rect(R.id.fd_back_button).bottom <= rect(R.id.fragment_chat_detail__recycler_view).top)
        assertTrue("input row below the list", rect(R.id.fragment_chat_detail__text_input).top >= rect(R.id.fragment_chat_detail__recycler_view).bottom)
    }

    /** Bob's chat card names what we share, the marked words in bold, and keeps the words after them. */
    @Test
    fun theChatCardShowsTheSharedTagsWholeWithTheMarkedWordsBold() {
        // same_info carries markup around the words to be stressed. The tag is expected to show
        // the text with the markup removed and exactly those words in bold.
        val card = """{"has_sent_news":false,"same_info":["都在<em>北京</em>工作"],"user_info":{"title":"Bob"}}"""
        // A server that also answers the chat card request; it replaces the one start() installed,
        // for this test only.
        val withCard = FakeServer(mapOf("GET /chat/list" to "[$friend]", "GET /chat/u2" to friend, "GET /users/u2/chat_card" to card))
        com.dorveria.handshake.network4.RetrofitClient.getInstance().setRetrofit(withCard.retrofit)
        com.dorveria.handshake.network5.RetrofitClient.getInstance().setRetrofit(withCard.retrofit)
        val bob = { row(messages()) { it.findViewById<TextView>(R.id.tv_nickname)?.text?.toString() == "Bob" } }
        settle { bob() != null }
        // The tap gate would drop a tap that follows the tab tap made in start() too closely.
        Thread.sleep(600) // the tap gate
        fingerTap(decor, bob()!!)
        settle { top() is ChatDetailFragment }
        val tag = top()!!.requireView().findViewById<TextView>(R.id.tv_chat_maskedBall_pay_remind_tag1)
        settle { tag.isShown }
        assertEquals("都在北京工作", tag.text.toString())
        val text = tag.text as android.text.Spanned
        // single() also checks that only one bold span is present, so the words after the marked
        // part are not bold.
        val bold = text.getSpans(0, text.length, android.text.style.StyleSpan::class.java).single()
        assertEquals("北京", text.substring(text.getSpanStart(bold), text.getSpanEnd(bold)))
    }

    /** A shared card from Bob whose body is not a card's data shows as a row of its own; the chat stays open. */
    @Test
    fun aSharedCardFromBobThatCannotBeReadLeavesTheChatOpen() {
        val chat = sendHelloToBob()
        val list = chat.findViewById<RecyclerView>(R.id.fragment_chat_detail__recycler_view)
        // The count is taken after "hello" is shown, so the one extra row expected below is the
        // unreadable card.
        val before = list.adapter!!.itemCount
        EMClient.getInstance().chatManager().sendMessage(EMMessage.createTxtSendMessage("hi", "hx1")
            .apply { setFrom("hx2"); setAttribute("extension_type", "share_user") })
        settle { list.adapter!!.itemCount == before + 1 }
        assertEquals(before + 1, list.adapter!!.itemCount)
        // The earlier message still being shown proves the chat screen stayed open after the card
        // arrived.
        assertTrue(row(list) { it.findViewById<TextView>(R.id.content_view)?.text?.toString() == "hello" }?.isShown == true)
    }

    /** 好友参加的聚会 opened by finger: its guide says what the page holds and closes by finger; the list reads on a light page. */
    @Test
    fun friendsPartiesShowTheirGuideThenALightList() {
        // Clearing the flag makes the guide show again, even if an earlier test already set it.
        PrefsStore.putBoolean("has_shown_friend_joined_topics_guide_dialog", false)
        val entry = { row(messages()) { it.findViewById<View>(R.id.layout_friends_joined) != null }?.findViewById<View>(R.id.layout_friends_joined) }
        // The row must have a height before a finger tap can land on it.
        settle { entry() != null && entry()!!.height > 0 }
        Thread.sleep(600) // the tap gate
        fingerTap(decor, entry()!!)
        val guide = { controller.get().supportFragmentManager.fragments.filterIsInstance<FriendsJoinedTopicsGuideDialog>().singleOrNull() }
        settle { guide()?.dialog?.isShowing == true }
        val window = guide()!!.requireDialog().window!!.decorView
        // 100 dp converted to pixels; at xxhdpi (density 3) the dialog must be taller than 300 px.
        assertTrue("the guide is a card, not a strip: ${window.height} px", window.height > 100 * window.resources.displayMetrics.density)
        assertTrue("the guide says what the page holds", guide()!!.requireView().let { v -> v is android.view.ViewGroup &&
            (0 until v.childCount).any { (v.getChildAt(it) as? TextView)?.text?.contains("好友参加的聚会") == true } })
        Thread.sleep(600)
        // The dialog has its own window, so the tap goes through the dialog's decor view and not
        // the activity's.
        fingerTap(window, guide()!!.requireView().findViewById(R.id.closeButton))
        settle { guide() == null }
        assertTrue("关闭 closes the guide", guide() == null)

        val list = controller.get().supportFragmentManager.fragments.filterIsInstance<FriendsJoinedTopicsFragment>().single()
            .requireView().findViewById<RecyclerView>(R.id.recycler_view)
        // Only the list's background is drawn, into a bitmap its size, so the colour is checked
        // without the rows on top.
        val page = Bitmap.createBitmap(list.width, list.height, Bitmap.Config.ARGB_8888)
            .also { list.background.apply { setBounds(0, 0, list.width, list.height) }.draw(Canvas(it)) }
        val middle = page.getPixel(list.width / 2, list.height / 2)
        // The mean of the centre pixel's red, green and blue on a 0 to 255 scale; white gives 255,
        // and 200 is the bar for a light page.
        val light = (android.graphics.Color.red(middle) + android.graphics.Color.green(middle) + android.graphics.Color.blue(middle)) / 3
        assertTrue("the list's page is light behind dark text: $light", light > 200)
    }

    @Test
    fun theFixedRowsOpenTheirPages() {
        // Finds the view with `id` in whichever laid-out row holds it, or null while no such row
        // is on screen.
        val entry = { id: Int -> row(messages()) { it.findViewById<View>(id) != null }?.findViewById<View>(id) }
        settle { entry(R.id.layout_friends_joined) != null && entry(R.id.layout_friends_joined)!!.height > 0 }
        for ((id, page) in listOf(R.id.layout_captain to MaskedBallListFragment2::class.java,
                R.id.layout_greet to MyFriendTabsFragment::class.java,
                R.id.layout_friends_joined to FriendsJoinedTopicsFragment::class.java)) {
            Thread.sleep(600) // the tap gate
            // Each pair names a row id and the fragment class its tap must add to the activity's
            // manager.
            fingerTap(decor, entry(id)!!)
            val opened = { controller.get().supportFragmentManager.fragments.any { page.isInstance(it) } }
            settle { opened() }
            assertTrue("$id opens ${page.simpleName}", opened())
            // Back is pressed on every check until the home tab is in front again, so a guide the
            // page opens is closed before the page itself.
            settle { controller.get().onBackPressed(); top() is HomeTabFragment } // a guide the page shows closes first
        }
        // The batch-delete row (shown above the chats) opens the page that clears them.
        val clear = { row(messages()) { (it as? android.view.ViewGroup)?.getChildAt(0).let { t -> t is TextView && t.text == "批量删除" } } }
        // The batch-delete row is the one whose first child is a text reading the batch-delete
        // label.
        settle { clear() != null }
        Thread.sleep(600)
        fingerTap(decor, clear()!!)
        // The wait checks the front screen, not just that the fragment was added.
        settle { top() is ClearChatNoticeFragment }
        assertTrue(top() is ClearChatNoticeFragment)
    }
}
