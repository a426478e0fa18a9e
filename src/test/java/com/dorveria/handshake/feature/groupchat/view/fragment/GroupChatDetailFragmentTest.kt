/*
 * Exercises the group-chat room page under Robolectric in two set-ups. Lighter tests add
 * GroupChatDetailFragment to a bare host activity. openTalkingRoom instead signs in, saves an IM
 * account, grants permissions and opens the room from MainActivity through MaskedBallHelper. Every
 * test points its HTTP clients at a FakeServer keyed by "METHOD path", and many assert on the
 * request strings it records. Events are driven by RxBus posts, IM messages sent through EMClient
 * and finger taps, then observed through RxBus subscriptions, fragment lists and the geometry
 * checks in onScreen and shownRect. Each test tears down in finally: it leaves the conference
 * before closeRoom when one was joined, drops its subscriptions, and logs out of the session and
 * IM, since all of these are process-wide.
 */
package com.dorveria.handshake.feature.groupchat.view.fragment

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.FakeServer
import com.dorveria.handshake.R
import com.dorveria.handshake.account.selfhx.SelfHXAccountHelper
import com.dorveria.handshake.auth.model.LoginCredentials
import com.dorveria.handshake.activity.MainActivity
import com.dorveria.handshake.common.json.ContextHolder
import com.dorveria.handshake.common.model.bus.PrefsStore
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.activity.GKActivityTest
import com.dorveria.handshake.feature.blinddate.model.helper.GiftRequest
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.conference.controller.helper.ConferenceHelper
import com.dorveria.handshake.feature.image.view.fragment.ImageViewerFragment
import com.dorveria.handshake.feature.maskedball.controller.helper.MaskedBallHelper
import com.dorveria.handshake.feature.maskedball.view.fragment.MaskedBallTopicListFragment
import com.dorveria.handshake.feature.visitor.ListenRoomGlobal
import com.dorveria.handshake.feature.visitor.SaTrackingParams
import com.dorveria.handshake.feature.square.view.dialog.SquareMenuDialog
import com.dorveria.handshake.feature.maskedball.view.helper.SeatInfo
import com.dorveria.handshake.feature.maskedball.view.popwindow.NoSpeakCardPopupWindow
import com.dorveria.handshake.feature.maskedball.view.dialog.ConfirmBecomingRoomAdminDialogFragment
import com.dorveria.handshake.feature.maskedball.model.event.ConversationRef
import com.dorveria.handshake.feature.maskedball.model.event.MarkConversationReadEvent
import com.dorveria.handshake.fingerTap
import com.dorveria.handshake.gatedTap
import com.dorveria.handshake.settle
import com.dorveria.handshake.shownTexts
import com.dorveria.handshake.signInReturningUser
import com.dorveria.handshake.feature.maskedball.view.dialogfragment.NewUserReceiveSpeakCardDialog
import com.dorveria.handshake.feature.groupchat.view.dialogfragment.GiveGiftQuicklyGuideDialog
import com.dorveria.handshake.feature.biggroupchat.view.dialogfragment.NewUserAppliedGuideDialog
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMCmdMessageBody
import com.hyphenate.chat.EMMessage
import com.hyphenate.chat.EMConversation
import com.hyphenate.chat.EMTextMessageBody
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration
import java.util.concurrent.TimeUnit

/**
 * Job "read a group chat": when the room page of a topic is asked to mark its chat read, it marks
 * the conversation read and tells the screens that show unread badges and notifications for it.
 * Job "voice room": each member has a seat a finger can tap (the tap asks for the gift/profile card
 * of that member), and the room menu's rows show their titles. A member of a talking party opens
 * its room from MainActivity and, by finger, joins the talk (the server hands out the channel), mutes
 * and unmutes itself and uses a time card (the server spends it). Texts sent by finger reach the
 * room's group and, with a member's text, show in the message list on a 360x740dp screen; with the
 * current question's panel shown, its 话题 and question read apart and the texts sent show below it.
 * A member waiting for a talk hours away is offered the waiting guide, which stays on, its wait and all, when the screen turns.
 * A member's seat shows the minutes and seconds left on that member's hang-up, as 2:05, and goes on
 * counting down from there when the member moves to another seat.
 * About a minute in, the quick-gift guide shows a picture on a surface the user sees and closes by finger.
 * Job "room menu": a room whose current question loaded is marked as having a question list,
 * which the more menu offers.
 * Job "free speak card": the room's IM command giving this user the new user's speak card shows its dialog, text and all.
 * The room's bar has one back, its own, with a picture.
 * Job "room without admin": its guide shows its two pictures and closes by finger; 15 s on, a good user is asked, in words, to become the admin.
 * A member's picture shows beside the member's 32dp avatar and name, as a text does. Back from it (its viewer: one bar, one 返回) or the topic list, the call's floating window leaves the room and its chat is read.
 * Job "listening room": a listener's bottom row reads 我要抢座 and 投喂, and each does that by finger; the listeners stand
 * side by side in their band, each picture shown, and a long press on one offers to report that user.
 */
@RunWith(RobolectricTestRunner::class)
class GroupChatDetailFragmentTest {

    @Test
    fun markingTheChatReadTellsTheConversationListeners() {
        ContextHolder.init(RuntimeEnvironment.getApplication())
        // No routes at all, because this flow needs no answers; the clients only have to be
        // pointed away from any real server.
        val server = FakeServer(emptyMap())
        com.dorveria.handshake.network4.RetrofitClient.getInstance().setRetrofit(server.retrofit)
        com.dorveria.handshake.network5.RetrofitClient.getInstance().setRetrofit(server.retrofit)
        // The third argument creates group conversation c1 if it is absent, so there is a
        // conversation to mark as read.
        EMClient.getInstance().chatManager().getConversation("c1", EMConversation.EMConversationType.GroupChat, true)
        val read = mutableListOf<String>()
        // Records every conversation id announced as read, in arrival order, so the final equality
        // also catches a duplicate announcement.
        val subscription = RxBus.toObservable(ConversationRef::class.java).subscribe { read += it.conversationId }
        val controller = Robolectric.buildActivity(GKActivityTest.HostActivity::class.java).setup()
        try {
            val room = GroupChatDetailFragment.newInstance(topicId = "t1", chatId = "c1")
            controller.get().supportFragmentManager.beginTransaction().add(controller.get().main, room).commitNow()
            // Drains the main looper so that anything the page posts while starting has already
            // run.
            shadowOf(Looper.getMainLooper()).idle()
            // Drops ids announced while the page opened, so only announcements caused by the event
            // below are counted.
            read.clear()
            // The topic and chat ids match those given to newInstance, which makes this page the
            // one addressed.
            RxBus.post(MarkConversationReadEvent("t1", "c1", "c1"))
            settle { read.isNotEmpty() }
            assertEquals(listOf("c1"), read)
        } finally {
            subscription.unsubscribe()
            controller.destroy()
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h740dp-xxhdpi")
    fun eachMemberHasATappableSeatAndTheMenuRowsShowTheirTitles() {
        // Signs u1 in by hand: the token and account go into PrefsStore and the session loads from
        // them. UserSession.logout in finally undoes this.
        PrefsStore.putString("token", """{"access_token":"a","refresh_token":"r","uid":"u1"}""")
        PrefsStore.putString("account", """{"uid":"u1"}""")
        UserSession.load()
        // Three members in this order. The seats are expected to follow it, so tapping seats 0 to
        // 2 must yield u1, u2 and u3, including the user's own seat.
        val server = FakeServer(mapOf("GET /application/a1/agora_room_members" to "{}",
            "GET /application/a1/room_detail" to """{"room":{"id":"r1"},"members":[{"user_id":"u1","user_nickname":"Me"},""" +
                """{"user_id":"u2","user_nickname":"Ann"},{"user_id":"u3","user_nickname":"Bo"}]}"""))
        com.dorveria.handshake.network4.RetrofitClient.getInstance().setRetrofit(server.retrofit)
        com.dorveria.handshake.network5.RetrofitClient.getInstance().setRetrofit(server.retrofit)
        val asked = mutableListOf<String>()
        // Each GiftRequest posted by a seat tap appends that seat's user id.
        val subscription = RxBus.toObservable(GiftRequest::class.java).subscribe { asked += it.userId }
        val controller = Robolectric.buildActivity(GKActivityTest.HostActivity::class.java).setup()
        try {
            val room = GroupChatDetailFragment.newInstance(topicId = "t1", applicationId = "a1", chatId = "c1")
            controller.get().supportFragmentManager.beginTransaction().add(controller.get().main, room).commitNow()
            val seats = room.requireView().findViewById<ViewGroup>(R.id.pairchat_members)
            // Waiting on the third seat's name means all three seats are bound before any tap.
            settle { seats.getChildAt(2).findViewById<TextView>(R.id.members_item_nickname_text).text.isNotEmpty() }
            for (i in 0 until 3) {
                fingerTap(controller.get().window.decorView, seats.getChildAt(i).findViewById(R.id.members_item_avatar_view))
                // Waits for the i-th request before the next tap, so the ids collected line up
                // with the seat indexes.
                settle(Duration.ofMillis(100)) { asked.size > i }
            }
            assertEquals(listOf("u1", "u2", "u3"), asked)

            // The bar has one back, the room's own, with a picture.
            val back = room.requireView().findViewById<ImageView>(R.id.iv_back)
            assertTrue(onScreen(back) && back.drawable != null && "返回" !in shownTexts(room.requireView().findViewById(R.id.toolbar)))
            Thread.sleep(600) // a second tap within 500 ms is dropped
            fingerTap(controller.get().window.decorView, room.requireView().findViewById(R.id.iv_more))
            shadowOf(Looper.getMainLooper()).idle()
            // The menu is a PopupWindow, not a fragment, so it is reached through Robolectric's
            // latest popup on the application.
            val menu = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<ViewGroup>(R.id.rv_more_menu_item)
            assertTrue((0 until menu.childCount).all { menu.getChildAt(it).findViewById<TextView>(R.id.title_view).text.isNotEmpty() })
            // The `all` check above passes on an empty menu, so this line is what makes an empty
            // menu fail.
            assertTrue(menu.childCount > 0)
        } finally {
            subscription.unsubscribe()
            controller.destroy()
            UserSession.logout()
        }
    }

    /** A talking room (600 s left, its [detail], with [more] answers) opened from MainActivity as a member would; its server hands out the channel and a time card. */
    private fun openTalkingRoom(detail: String = """{"room":{"id":"r1","countdown":600},"topic":{"id":"t1"}}""", more: Map<String, String> = emptyMap()):
            Triple<ActivityController<MainActivity>, GroupChatDetailFragment, FakeServer> {
        signInReturningUser()
        // Saves IM account hx1. This is the name later tests wait for as EMClient.currentUser
        // before they send IM commands into the room.
        SelfHXAccountHelper.saveAccount(Gson().fromJson("""{"username":"hx1","password":"pw"}""", LoginCredentials::class.java))
        // These are granted before the room opens so no permission prompt sits over it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The base routes: application a1 in talking status with chat c1, the room detail, an
        // empty agora member list, the conference token and channel, one time card adding 10, and
        // the spend of that card. With Map `plus`, the right-hand value wins, so an entry in
        // `more` replaces a base route that has the same key.
        val server = FakeServer(mapOf(
            "GET /applications/a1" to """{"id":"a1","status":"talking","room_chat_id":"c1","topic":{"id":"t1"}}""",
            "GET /application/a1/room_detail" to detail,
            "GET /application/a1/agora_room_members" to "{}",
            "GET /application/a1/agora_conference" to """{"token":"tk","channel_id":"r1","a_id":7}""",
            "GET /received_cards" to """{"time_card":{"num":1,"plus_time":10}}""",
            "PUT /expend_user_card" to """{"ok":true}""") + more)
        com.dorveria.handshake.network4.RetrofitClient.getInstance().setRetrofit(server.retrofit)
        com.dorveria.handshake.network5.RetrofitClient.getInstance().setRetrofit(server.retrofit)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Opens application a1 the way a user would, and the room ends up as MainActivity's
        // secondaryFragment.
        MaskedBallHelper.showApplicationDetail(controller.get(), applicationId = "a1")
        // A non-null roomDetail means room_detail has answered, so every caller starts from a
        // loaded room.
        settle { (controller.get().secondaryFragment as? GroupChatDetailFragment)?.roomState?.roomDetail != null }
        return Triple(controller, controller.get().secondaryFragment as GroupChatDetailFragment, server)
    }

    /** Ends what [openTalkingRoom] started: the activity, the IM login and the session. */
    private fun closeRoom(controller: ActivityController<MainActivity>) {
        // The activity is paused and stopped before it is destroyed, so it passes through the
        // whole teardown.
        controller.pause().stop().destroy()
        // The IM login outlives the activity, so it is dropped here along with the session.
        EMClient.getInstance().logout(true, null)
        UserSession.logout()
    }

    /** Whether [view] is laid out whole inside the 360x740dp window. */
    private fun onScreen(view: View): Boolean {
        // A view passes only if it is shown, its visible rect equals its size, that rect lies
        // inside its root, and the root is exactly 740dp tall. At xxhdpi (density 3) that height
        // is 2220 px, so a view inside a shorter dialog or popup window fails.
        val rect = Rect()
        val window = Rect(0, 0, view.rootView.width, view.rootView.height)
        return view.isShown && view.getGlobalVisibleRect(rect) && rect.width() == view.width && rect.height() == view.height &&
            window.contains(rect) && view.rootView.height == (740 * view.resources.displayMetrics.density).toInt()
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h740dp-xxhdpi")
    fun aMemberJoinsTheTalkMutesAndUsesATimeCardByFinger() {
        val (controller, room, server) = openTalkingRoom()
        try {
            val join = room.requireView().findViewById<View>(R.id.settings_button)
            settle { join.isShown }
            assertTrue(onScreen(join))
            gatedTap(join)
            // Joining fetches the agora_conference route and sets the current conference; the next
            // line checks that the fetch happened.
            settle { ConferenceHelper.currentConference() != null }
            assertTrue(server.requests.contains("GET /application/a1/agora_conference"))

            // Mute and unmute by finger: each button shows while the other state holds, and toggles the local audio.
            val mute = room.requireView().findViewById<View>(R.id.mute_button)
            val unmute = room.requireView().findViewById<View>(R.id.unmute_button)
            settle { mute.isShown || unmute.isShown }
            // The starting state picks the tap order: with audio on, unmute_button is tapped
            // first, otherwise mute_button. Two toggles bring audio back to where it began, which
            // is checked after the loop.
            val audio = ConferenceHelper.currentConference()!!.isAudioEnabled
            for (button in if (audio) listOf(unmute, mute) else listOf(mute, unmute)) {
                val before = ConferenceHelper.currentConference()!!.isAudioEnabled
                assertTrue(onScreen(button))
                gatedTap(button)
                // There is no wait between the tap and this read, so the toggle must take effect
                // within the tap itself.
                assertEquals(!before, ConferenceHelper.currentConference()!!.isAudioEnabled)
            }
            assertEquals(audio, ConferenceHelper.currentConference()!!.isAudioEnabled)

            val addTime = room.requireView().findViewById<View>(R.id.add_time_button)
            assertTrue(onScreen(addTime))
            gatedTap(addTime)
            // The time-card dialog is found by its fragment tag and read through `as?`, so the
            // check stays null-safe until it is added.
            val dialog = { controller.get().supportFragmentManager.findFragmentByTag("UseTimeCardDialogFragment") as? DialogFragment }
            settle { dialog()?.dialog?.isShowing == true }
            Thread.sleep(600)
            val use = dialog()!!.requireDialog().findViewById<View>(R.id.use)
            // fingerTap is given the dialog's own root view, because the dialog has a window
            // separate from the activity's decor view.
            fingerTap(use.rootView, use)
            settle { server.requests.any { it.startsWith("PUT /expend_user_card") } }
            assertTrue(server.requests.any { it.startsWith("PUT /expend_user_card") })
        } finally {
            var left = false
            // `left` flips only when the leave emits, and the settle below waits for it.
            ConferenceHelper.leaveConference().subscribe { left = true }
            settle { left } // the engine is left and destroyed before the next test
            closeRoom(controller)
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h740dp-xxhdpi")
    fun textsSentByFingerAndAMembersTextShowInTheRoomsMessageList() {
        val (controller, room, _) = openTalkingRoom()
        try {
            val messages = room.requireView().findViewById<RecyclerView>(R.id.rv_message)
            // Returns the content view of the bound row whose text equals `text`, or null while no
            // such row is among the list's children. Rows without that view compare as "".
            val shown = { text: String -> (0 until messages.childCount).map { messages.getChildAt(it) }
                .firstOrNull { (it.findViewById<TextView>(R.id.groupChat_content)?.text ?: "") == text }?.findViewById<View>(R.id.groupChat_content) }
            val open = room.requireView().findViewById<View>(R.id.mic_on_icon)
            settle { open.isShown }
            gatedTap(open) // opens the input
            val input = room.requireView().findViewById<EditText>(R.id.message_input)
            for (text in listOf("hello", "again")) {
                // Checked before every text, not just the first, since each pass sends again
                // through the same input.
                settle { input.isShown && input.isEnabled }
                input.setText(text) // typed
                val send = room.requireView().findViewById<TextView>(R.id.send_button)
                assertTrue(onScreen(send))
                gatedTap(send)
                settle(Duration.ofMillis(100)) { shown(text) != null }
                // The IM conversation's last message must be this text, which shows the send went
                // through the IM client and not only into the list.
                assertEquals(text, (EMClient.getInstance().chatManager().getConversation("c1").lastMessage.body as EMTextMessageBody).message)
                assertTrue(onScreen(shown(text)!!))
                // A send must leave the input empty before the next pass types into it.
                assertEquals("", input.text.toString())
            }

            // `from` is hx2, not the signed-in hx1, so the list must treat it as another member's
            // message.
            val fromMember = EMMessage.createTxtSendMessage("hi all", "c1").apply { chatType = EMMessage.ChatType.GroupChat; from = "hx2" }
            EMClient.getInstance().chatManager().sendMessage(fromMember) // arrives in the room's group
            settle(Duration.ofMillis(100)) { shown("hi all") != null }
            assertTrue(onScreen(shown("hi all")!!))

            // Mine stand at the end side, as in the one-to-one chat: green bubble, then avatar; the member's at the start.
            val x = { v: View -> IntArray(2).also { v.getLocationOnScreen(it) }[0] }
            // Climbs from the content view to the row that is a direct child of the list, then
            // finds that row's avatar.
            val avatar = { text: String -> generateSequence(shown(text) as View) { it.parent as? View }
                .first { it.parent === messages }.findViewById<View>(R.id.groupChat_avatar) }
            // Half the window width splits the screen into its start and end halves.
            val middle = messages.rootView.width / 2
            // The own bubble's background must be a ColorDrawable of exactly this opaque ARGB
            // value; any other background type fails the check.
            assertTrue("mine: green bubble, then avatar, at the end", (shown("again")!!.background as? ColorDrawable)?.color == 0xFFD6F0C8.toInt()
                && x(shown("again")!!) < x(avatar("again")) && x(avatar("again")) > middle)
            assertTrue("the member's: avatar, then text, at the start", x(avatar("hi all")) < x(shown("hi all")!!) && x(avatar("hi all")) < middle)
        } finally {
            closeRoom(controller)
        }
    }

    /** The laid-out, visible part of [view] in its window. */
    private fun shownRect(view: View) = Rect().also { view.getGlobalVisibleRect(it) }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h740dp-xxhdpi")
    fun withTheQuestionPanelShownTheTopicAndTheTextsSentByFingerStayReadable() {
        // Adds the current-question route, so the panel has a question to show.
        val (controller, room, _) = openTalkingRoom(more = mapOf("GET /rooms/r1/question/current" to """{"question":{"id":"q1","content":"最近读的一本书"}}"""))
        try {
            val panel = room.requireView().findViewById<View>(R.id.current_question_detail_layout)
            settle { panel.isShown }
            val status = room.requireView().findViewById<TextView>(R.id.current_question_status)
            val question = room.requireView().findViewById<TextView>(R.id.current_question_content)
            assertEquals("话题", status.text.toString())
            assertEquals("最近读的一本书", question.text.toString())
            // The two texts must not overlap on screen, a fault the text-equality checks above
            // would not catch.
            assertTrue(onScreen(status) && onScreen(question) && !Rect.intersects(shownRect(status), shownRect(question)))

            val messages = room.requireView().findViewById<RecyclerView>(R.id.rv_message)
            // Unlike the previous test, this returns the content TextView itself, or null.
            val shown = { text: String -> (0 until messages.childCount).map { messages.getChildAt(it).findViewById<TextView>(R.id.groupChat_content) }
                .firstOrNull { it?.text?.toString() == text } }
            gatedTap(room.requireView().findViewById(R.id.mic_on_icon)) // opens the input
            val input = room.requireView().findViewById<EditText>(R.id.message_input)
            for (text in listOf("hello", "again")) {
                settle { input.isShown && input.isEnabled }
                input.setText(text) // typed
                gatedTap(room.requireView().findViewById(R.id.send_button))
                settle(Duration.ofMillis(100)) { shown(text) != null }
                assertTrue(onScreen(shown(text)!!))
                // Checked after each send: as the list grows, the panel must stay shown and never
                // overlap a new message.
                assertTrue(panel.isShown && !Rect.intersects(shownRect(panel), shownRect(shown(text)!!)))
            }
        } finally {
            closeRoom(controller)
        }
    }

    @Test
    fun aMembersSeatShowsTheMinutesAndSecondsLeftOnItsHangUp() {
        // Ann (u2) has a hang-up of 125 s. Since 125 = 2×60 + 5, her seat should read 2:05.
        val (controller, room, _) = openTalkingRoom("""{"room":{"id":"r1","countdown":600},"topic":{"id":"t1"},""" +
            """"members":[{"user_id":"u1","user_nickname":"Me"},{"user_id":"u2","user_nickname":"Ann"}]}""",
            mapOf("GET /rooms/r1/hangup" to """[{"user_id":"u2","countdown":125}]"""))
        try {
            val seats = room.requireView().findViewById<ViewGroup>(R.id.pairchat_members)
            val left = { (0 until seats.childCount).map { seats.getChildAt(it) }
                .firstOrNull { it.findViewById<TextView>(R.id.members_item_nickname_text).text.toString() == "Ann" }
                ?.findViewById<TextView>(R.id.members_item_hangup_text)?.text?.toString() ?: "" }
            settle { left().isNotEmpty() }
            // Accepting 2:05 down to 2:03 allows up to two seconds between loading the seat and
            // reading it.
            assertTrue(left(), left() in listOf("2:05", "2:04", "2:03"))
        } finally {
            closeRoom(controller)
        }
    }

    @Test
    fun aHangUpKeepsCountingDownWhenItsMemberMovesToAnotherSeat() {
        // Bo (u3) is listed first, which puts Ann at seat index 2 until Bo leaves.
        val members = """{"user_id":"u1","user_nickname":"Me"},{"user_id":"u2","user_nickname":"Ann"}"""
        val (controller, room, _) = openTalkingRoom("""{"room":{"id":"r1","countdown":600},"topic":{"id":"t1"},""" +
            """"members":[{"user_id":"u3","user_nickname":"Bo"},$members]}""",
            mapOf("GET /rooms/r1/hangup" to """[{"user_id":"u2","countdown":125}]"""))
        try {
            val seats = room.requireView().findViewById<ViewGroup>(R.id.pairchat_members)
            val seat = { name: String -> (0 until seats.childCount).map { seats.getChildAt(it) }
                .firstOrNull { it.findViewById<TextView>(R.id.members_item_nickname_text).text.toString() == name } }
            settle { seat("Ann")?.findViewById<TextView>(R.id.members_item_hangup_text)?.text?.isNotEmpty() == true }
            // Three seconds of countdown pass before the move, so a seat that restarted from 125 s
            // would show 2:05 again.
            Thread.sleep(3000)
            // Bo has left the room; the server's command reloads the members, and Ann takes Bo's seat.
            val server = FakeServer(mapOf("GET /application/a1/room_detail" to
                """{"room":{"id":"r1","countdown":600},"topic":{"id":"t1"},"members":[$members]}""",
                "GET /application/a1/agora_room_members" to "{}"))
            // The clients switch to a server whose roster lacks Bo, so the reload triggered below
            // returns only Me and Ann.
            com.dorveria.handshake.network4.RetrofitClient.getInstance().setRetrofit(server.retrofit)
            com.dorveria.handshake.network5.RetrofitClient.getInstance().setRetrofit(server.retrofit)
            // The command is sent only once IM is logged in as hx1, the account openTalkingRoom
            // saved.
            settle { EMClient.getInstance().currentUser == "hx1" }
            EMClient.getInstance().chatManager().sendMessage(EMMessage.createSendMessage(EMMessage.Type.CMD).apply {
                to = "c1"; chatType = EMMessage.ChatType.GroupChat; addBody(EMCmdMessageBody("op"))
                setAttribute("gk_conference_op", "cancel_muted_user")
            })
            // Bo gone and Ann at index 1 show that the reload bound the new roster.
            settle { seat("Bo") == null && seats.indexOfChild(seat("Ann")) == 1 }
            val left = { seat("Ann")!!.findViewById<TextView>(R.id.members_item_hangup_text).text.toString() }
            // Waits for anything but 2:05, the value a restarted countdown would show.
            settle { left() != "2:05" }
            // After about 3 s, 125 − 3 = 122 s reads 2:02, and the range down to 2:00 allows two
            // more seconds of drift.
            assertTrue(left(), left() in listOf("2:02", "2:01", "2:00"))
        } finally {
            closeRoom(controller)
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h740dp-xxhdpi")
    fun theGiftGuideAMinuteIntoTheRoomShowsItsPictureAndClosesByFinger() {
        val (controller, _, _) = openTalkingRoom()
        try {
            val guide = { controller.get().supportFragmentManager.fragments.filterIsInstance<GiveGiftQuicklyGuideDialog>().firstOrNull() }
            // Uses a coarser step and a larger second argument than elsewhere, since the guide
            // appears only about a minute into the room.
            settle(Duration.ofSeconds(2), 20000) { guide()?.dialog?.isShowing == true } // about 60 s into the room
            val surface = guide()!!.requireDialog().findViewById<View>(R.id.give_gift_quickly_guide_layout)
            val picture = guide()!!.requireDialog().findViewById<ImageView>(R.id.give_gift_quickly_guide_image)
            // Polls for a width because the dialog lays out after it shows.
            settle(Duration.ofMillis(20)) { picture.width > 0 }
            assertTrue(((surface.background as? ColorDrawable)?.alpha ?: 0) > 0) // the user sees what takes the tap
            assertTrue(picture.isShown && picture.drawable != null && picture.width > 0 && picture.height > 0)
            gatedTap(picture)
            settle { guide() == null }
            assertEquals(null, guide())
        } finally {
            closeRoom(controller)
        }
    }

    @Test
    fun theWaitingGuideStaysOnAfterTheScreenTurns() {
        // Sets a start 150 minutes from now, formatted with a numeric zone offset. The expected
        // 还有2小时 below shows the wait is given in whole hours, with 150 minutes reading as 2.
        val start = java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", java.util.Locale.US).format(java.util.Date(System.currentTimeMillis() + 150 * 60 * 1000L))
        val (controller, _, _) = openTalkingRoom("""{"room":{"id":"r1","countdown":600},"topic":{"id":"t1","name":"T","date_started":"$start"}}""")
        try {
            val guide = { controller.get().supportFragmentManager.fragments.filterIsInstance<NewUserAppliedGuideDialog>().firstOrNull() }
            settle { guide()?.dialog?.isShowing == true }
            // recreate destroys and rebuilds the activity, as on rotation, and the guide must be
            // showing again afterwards.
            controller.recreate()
            settle { guide()?.dialog?.isShowing == true }
            assertEquals("距离本场聚会开麦，还有2小时", guide()!!.requireDialog().findViewById<TextView>(R.id.remaining_text).text.toString())
        } finally {
            closeRoom(controller)
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h740dp-xxhdpi")
    fun theRoomsCommandShowsTheFreeSpeakCardDialogWithItsText() {
        val (controller, _, _) = openTalkingRoom()
        try {
            // The server's command to the room's group: this user got the new user's speak card.
            settle { EMClient.getInstance().currentUser == "hx1" }
            EMClient.getInstance().chatManager().sendMessage(EMMessage.createSendMessage(EMMessage.Type.CMD).apply {
                to = "c1"; chatType = EMMessage.ChatType.GroupChat; addBody(EMCmdMessageBody("op"))
                // device_id u1 is the signed-in user's id, which is what addresses the speak card
                // to this user.
                setAttribute("gk_conference_op", "new_user_receive_speak_card"); setAttribute("device_id", "u1")
            })
            val dialog = { controller.get().supportFragmentManager.fragments.filterIsInstance<NewUserReceiveSpeakCardDialog>().firstOrNull() }
            settle { dialog()?.dialog?.isShowing == true }
            val text = dialog()!!.requireDialog().findViewById<TextView>(R.id.content_view)
            assertTrue(text.isShown && text.text.contains("发言卡"))
        } finally {
            closeRoom(controller)
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h740dp-xxhdpi")
    fun theNoAdminGuideClosesByFingerAndTheBecomeAdminDialogSaysWhatItAsks() {
        // The only member is u1, the signed-in user, with role good_user and no admin in the room.
        val (controller, _, _) = openTalkingRoom("""{"room":{"id":"r1","countdown":600},"topic":{"id":"t1"},"members":[{"user_id":"u1","role":"good_user"}]}""")
        val dialogs = controller.get().supportFragmentManager
        try {
            // settle returns before `let` runs, so the cast is made only once the fragment exists.
            val guide = settle { dialogs.findFragmentByTag("WithoutAdminUserGuideDialogFragment") != null }
                .let { dialogs.findFragmentByTag("WithoutAdminUserGuideDialogFragment") as DialogFragment }
            settle(Duration.ofMillis(20)) { guide.requireView().width > 0 }
            assertTrue(listOf(R.id.avatar_image_view, R.id.guide_image_view).map { guide.requireView().findViewById<ImageView>(it) }
                .all { it.isShown && (it.drawable ?: it.background) != null && it.width > 0 && it.height > 0 }) // its two pictures show
            gatedTap(guide.requireView().findViewById(R.id.close_button_image_view))
            // Read with no wait, so the close tap must remove the guide within the tap itself.
            assertFalse(guide.isAdded)

            // 15 s into the room the good user is asked; the dialog says what it asks besides its countdown and buttons.
            settle(Duration.ofSeconds(1)) { dialogs.fragments.any { it is ConfirmBecomingRoomAdminDialogFragment } }
            // Only the dialog root's direct children are searched, and one of them must be a shown
            // TextView mentioning 局长.
            val ask = dialogs.fragments.filterIsInstance<ConfirmBecomingRoomAdminDialogFragment>().single().requireView() as ViewGroup
            assertTrue((0 until ask.childCount).map { ask.getChildAt(it) }.any { it is TextView && it.isShown && "局长" in it.text })
        } finally {
            closeRoom(controller)
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h740dp-xxhdpi")
    fun backFromAMembersPictureAndTheTopicListTheCallWindowLeavesTheRoomAndItsChatIsRead() {
        // Ann has IM id hx2, so the picture message from hx2 below is shown under her name.
        val (controller, room, _) = openTalkingRoom("""{"room":{"id":"r1","countdown":600},"topic":{"id":"t1"},""" +
            """"members":[{"user_id":"u2","user_nickname":"Ann","user_profile":{"emchat_id":"hx2"}}]}""",
            mapOf("GET /rooms/r1/question/current" to """{"question":{"id":"q1"}}""",
            "GET /user_privileges" to "[]")) // every part of the room loads, so coming back marks its chat read
        val read = mutableListOf<String>()
        val subscription = RxBus.toObservable(ConversationRef::class.java).subscribe { read += it.conversationId }
        val screens = controller.get().supportFragmentManager
        try {
            val join = room.requireView().findViewById<View>(R.id.settings_button)
            settle { join.isShown }
            gatedTap(join)
            settle { ConferenceHelper.currentConference() != null }
            // Looked up among the activity's views, not the room's.
            val callWindow = controller.get().findViewById<View>(R.id.view_voicechat_floating_window)
            // Writes an 80x80 PNG into app storage so the image message has a real file behind it.
            val picture = File(RuntimeEnvironment.getApplication().filesDir, "p1.png").apply {
                outputStream().use { Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
            // The `false` argument sends the image without its original, full-size file.
            EMClient.getInstance().chatManager().sendMessage(EMMessage.createImageSendMessage(picture.path, false, "c1").apply {
                chatType = EMMessage.ChatType.GroupChat; from = "hx2" }) // a member's picture arrives
            val messages = room.requireView().findViewById<RecyclerView>(R.id.rv_message)
            val shownPicture = { (0 until messages.childCount).firstNotNullOfOrNull { messages.getChildAt(it).findViewById<View>(R.id.imageView) } }
            settle(Duration.ofMillis(100)) { shownPicture()?.isShown == true && shownPicture()!!.width > 0 }
            // As the member's text row: the 32dp avatar beside the picture, the name with it.
            val row = generateSequence(shownPicture()!!) { it.parent as? View }.first { it.parent === messages }
            // The row is the direct child of the list that holds the picture, and its avatar and
            // name are read from it.
            val avatar = shownRect(row.findViewById(R.id.avatarImageView))
            val name = row.findViewById<TextView>(R.id.tv_name)
            assertEquals(listOf(96, 96), listOf(avatar.width(), avatar.height())) // 32dp at xxhdpi
            // The avatar ends at or before the picture's left edge and reaches below its top, so
            // the two sit side by side rather than stacked.
            assertTrue(avatar.right <= shownRect(shownPicture()!!).left && avatar.bottom > shownRect(shownPicture()!!).top)
            assertTrue(name.isShown && name.text.toString() == "Ann" && avatar.right <= shownRect(name).left && avatar.bottom > shownRect(name).top)
            // Tapping the picture opens the image viewer that the loop's first pass checks.
            gatedTap(shownPicture()!!)

            // The viewer shows one bar with one 返回, which returns to the room; then the topic list, by the menu, and its 返回.
            for (open in listOf({ }, {
                gatedTap(room.requireView().findViewById(R.id.iv_more))
                val menu = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<ViewGroup>(R.id.rv_more_menu_item)
                gatedTap((0 until menu.childCount).map { menu.getChildAt(it) }.first { "话题列表" in shownTexts(it) })
            })) {
                // The first opener does nothing because the picture tap already opened the viewer;
                // the second opener picks 话题列表 from the more menu.
                open()
                settle(Duration.ofMillis(100)) { screens.fragments.any { (it is ImageViewerFragment || it is MaskedBallTopicListFragment) && it.isResumed } }
                // `single` fails if both screens, or neither, are present.
                val screen = screens.fragments.single { it is ImageViewerFragment || it is MaskedBallTopicListFragment }
                settle(Duration.ofMillis(100)) { callWindow.isShown }
                assertTrue(callWindow.isShown) // over another screen the call shows in its window
                // Exactly one 返回 may appear among the screen's shown texts.
                assertEquals(listOf("返回"), shownTexts(screen.requireView()).filter { it == "返回" })
                // Cleared before the back tap, so only reads caused by returning are counted.
                read.clear()
                gatedTap(screen.requireView().findViewById(R.id.fd_back_button))
                // All three must hold together: the screen gone, the call window hidden, and a
                // read announced.
                settle(Duration.ofMillis(100)) { !screen.isAdded && !callWindow.isShown && read.isNotEmpty() }
                assertTrue(!screen.isAdded && room.isVisible)
                assertFalse(callWindow.isShown)
                assertEquals(listOf("c1"), read)
            }
        } finally {
            subscription.unsubscribe()
            var left = false
            ConferenceHelper.leaveConference().subscribe { left = true }
            settle { left }
            closeRoom(controller)
        }
    }

    @Test
    fun aRoomWithAQuestionOffersItsQuestionListInTheMenu() {
        ContextHolder.init(RuntimeEnvironment.getApplication())
        // An empty question object is enough, because the wait below is only for a non-null
        // currentQuestion.
        val server = FakeServer(mapOf(
            "GET /application/a1/room_detail" to """{"room":{"id":"r1"},"members":[]}""",
            "GET /application/a1/agora_room_members" to "{}",
            "GET /rooms/r1/question/current" to """{"question":{}}""",
        ))
        com.dorveria.handshake.network4.RetrofitClient.getInstance().setRetrofit(server.retrofit)
        com.dorveria.handshake.network5.RetrofitClient.getInstance().setRetrofit(server.retrofit)
        val controller = Robolectric.buildActivity(GKActivityTest.HostActivity::class.java).setup()
        try {
            val room = GroupChatDetailFragment.newInstance(topicId = "t1", applicationId = "a1", roomId = "r1", chatId = "c1")
            controller.get().supportFragmentManager.beginTransaction().add(controller.get().main, room).commitNow()
            // A loaded currentQuestion is expected to have set existRoomQuestionList, which is
            // checked right away.
            settle { room.roomState?.currentQuestion != null }
            // The room menu offers the question list (MoreMenuPopWindow.isQuestionAdmin) on this flag.
            assertEquals(true, room.roomState?.existRoomQuestionList)
        } finally {
            controller.destroy()
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h740dp-xxhdpi")
    fun aListenersBottomRowReadsWhatItsLabelsDoAndTheyDoItByFinger() {
        signInReturningUser()
        SelfHXAccountHelper.saveAccount(Gson().fromJson("""{"username":"hx1","password":"pw"}""", LoginCredentials::class.java))
        // READ_PHONE_STATE is granted on top of the permissions openTalkingRoom grants.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The routes cover the listening topic, leaving and joining the radio membership, crowd
        // members of type audible with admin u9, and the room-scoped agora routes. received_cards
        // answers with no cards, which is what brings the no-speak-card popup.
        val server = FakeServer(mapOf(
            "GET /listen/listening/topics" to """{"id":"t1","room_chat_id":"c1","room_id":"r1"}""",
            "DELETE /rooms/r1/radio_member" to """{"ok":true}""",
            "POST /rooms/r1/radio_member" to "{}",
            "GET /rooms/r1/crowd_members" to """{"room":{"id":"r1","crowd_type":"audible","countdown":600},"topic":{"id":"t1"},""" +
                """"members":[{"user_id":"u9","role":"admin"}]}""",
            "GET /room/r1/agora_room_members" to "{}",
            "GET /room/r1/agora_conference" to """{"token":"tk","channel_id":"r1","a_id":7}""",
            "GET /received_cards" to "{}"))
        com.dorveria.handshake.network4.RetrofitClient.getInstance().setRetrofit(server.retrofit)
        com.dorveria.handshake.network5.RetrofitClient.getInstance().setRetrofit(server.retrofit)
        // All four clients point at the server, so whichever one the listening flow calls is
        // answered.
        com.dorveria.handshake.flashtalkv2.RetrofitClient.getInstance().setRetrofit(server.retrofit)
        com.dorveria.handshake.flashtalkv3.RetrofitClient.getInstance().setRetrofit(server.retrofit)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        try {
            // The user goes to listen to room r1: joined as a listener, the room opens and joins its call.
            ListenRoomGlobal.enterRoom(SaTrackingParams.Builder().apply { setRoomId("r1"); setToken("listen") }.buildTopic())
            // Enters room r1 with the listen token, then waits for crowdAudible, which follows
            // from crowd_type audible in crowd_members.
            settle { (controller.get().secondaryFragment as? GroupChatDetailFragment)?.roomState?.crowdAudible == true }
            val room = controller.get().secondaryFragment as GroupChatDetailFragment
            val grab = room.requireView().findViewById<TextView>(R.id.non_audible_speak_label) // no speak card
            val feed = room.requireView().findViewById<TextView>(R.id.end_talk_label)
            settle { grab.isShown && feed.isShown }
            assertEquals(listOf("我要抢座", "投喂"), listOf(grab, feed).map { it.text.toString() })
            assertTrue(onScreen(grab) && onScreen(feed))

            gatedTap(grab) // asks for the speak cards and, with none, says so beside the label
            // The popup is reached through Robolectric's latest popup window and must be a
            // NoSpeakCardPopupWindow.
            settle { (shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow as? NoSpeakCardPopupWindow)?.isShowing == true }
            assertTrue(server.requests.any { it.startsWith("GET /received_cards") })
            gatedTap(feed)
            // The feed label answers only with a toast, checked here by its exact text.
            assertEquals("直接单击连麦者头像即可投喂", ShadowToast.getTextOfLatestToast())
        } finally {
            var left = false
            ConferenceHelper.leaveConference().subscribe { left = true }
            settle { left }
            closeRoom(controller)
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h740dp-xxhdpi")
    fun threeListenersStandSideBySideWithTheirPicturesAndALongPressOffersTheReport() {
        // Writes a solid-colour 80x80 PNG so each listener's avatar loads from a local file URI.
        val picture = File(RuntimeEnvironment.getApplication().filesDir, "l.png").apply {
            outputStream().use { Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888).apply { eraseColor(0xFF3366CC.toInt()) }
                .compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        // Three listeners, u2, u3 and u4, all pointing at the same file.
        val listeners = (2..4).joinToString(",") { """{"user_id":"u$it","user_avatar":"file://${picture.path}"}""" }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE) // no dialogs over the room
        // Its crowd_members route lists the three listeners as radiomembers of an audible crowd.
        val (controller, room, _) = openTalkingRoom("""{"room":{"id":"r1","countdown":600},"topic":{"id":"t1"},"members":[{"user_id":"u9","role":"admin"}]}""", mapOf(
            "GET /rooms/r1/crowd_members" to """{"room":{"id":"r1","crowd_type":"audible"},"radiomembers":[$listeners]}"""))
        val pressed = mutableListOf<String>()
        // Each long-pressed seat posts a SeatInfo whose user id is collected here.
        val subscription = RxBus.toObservable(SeatInfo::class.java).subscribe { pressed += it.userId }
        try {
            val band = room.requireView().findViewById<RecyclerView>(R.id.rv_listener)
            val pictures = { (0 until band.childCount).map { band.getChildAt(it).findViewById<ImageView>(R.id.mask_anim_badge) } }
            // Waits until all three rows are bound and each picture has a drawable and a width.
            settle(Duration.ofMillis(100)) { band.isShown && band.childCount == 3 && pictures().all { it.drawable != null && it.width > 0 } }
            val x = { v: View -> IntArray(2).also { v.getLocationOnScreen(it) }[0] }
            assertTrue(pictures().all { onScreen(it) && it.height > 0 && it.drawable != null })
            // Each row must end at or before the next one starts, so the three stand left to right
            // without overlap.
            assertTrue((1 until 3).all { x(band.getChildAt(it - 1)) + band.getChildAt(it - 1).width <= x(band.getChildAt(it)) })

            // A long press on the second listener offers to report that user (u3).
            assertTrue(controller.get().supportFragmentManager.fragments.none { it is DialogFragment })
            // No dialog is open before the press, so the menu found later can only come from the
            // press.
            val second = band.getChildAt(1)
            Thread.sleep(600)
            // Uses window coordinates, because the events go to the root view, whose coordinates
            // are those of the window.
            val at = IntArray(2).also { second.getLocationInWindow(it) }
            val t = SystemClock.uptimeMillis()
            // A down event at the centre of the second row; the up sent after the hold completes
            // the gesture.
            val down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + second.width / 2f, at[1] + second.height / 2f, 0)
            second.rootView.dispatchTouchEvent(down)
            ShadowLooper.idleMainLooper(800, TimeUnit.MILLISECONDS) // held past the long-press time
            // Reusing downTime t ties this up event to the earlier down.
            second.rootView.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, down.x, down.y, 0))
            val menu = { controller.get().supportFragmentManager.fragments.filterIsInstance<SquareMenuDialog>().firstOrNull() }
            settle { menu()?.dialog?.isShowing == true }
            // Only u3, the second listener, may be reported as pressed.
            assertEquals(listOf("u3"), pressed)
            assertTrue("举报" in shownTexts(menu()!!.requireDialog().window!!.decorView))
        } finally {
            subscription.unsubscribe()
            closeRoom(controller)
        }
    }
}
