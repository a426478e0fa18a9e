/*
 * Drives a signed-in member through one party's hall screen inside MainActivity under Robolectric.
 * Network calls are answered from a FakeServer, and results are watched through the IM client and
 * RxBus. The app session, IM account and permissions are all set before the activity is built.
 * Control then runs through taps on the input line, the send button, the member count, the rules
 * arrow and back, each followed by settle until the awaited state shows. The finally block undoes
 * the shared state (bus subscription, activity, IM conversation, IM login and app session), so
 * later tests start signed out.
 */
package com.dorveria.handshake.feature.biggroupchat.view.fragment

import android.Manifest
import android.view.View
import android.widget.ImageView
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import com.dorveria.handshake.FakeServer
import com.dorveria.handshake.R
import com.dorveria.handshake.account.selfhx.SelfHXAccountHelper
import com.dorveria.handshake.activity.MainActivity
import com.dorveria.handshake.auth.model.LoginCredentials
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.maskedball.model.event.UserCountEvent
import com.dorveria.handshake.gatedTap
import com.dorveria.handshake.settle
import com.dorveria.handshake.shownTexts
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Job "big-hall group chat": a signed-up member in the hall of party a1 taps the input line by finger, which opens the
 * editor, types, taps 发送 and the text goes to the hall's group; a finger on 成员 reaches it, and one on 规则 opens the topic's rules, titled with the topic, whose one back returns to the hall.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xxhdpi")
class BigGroupChatDetailFragmentTest {

    @Test
    fun aMemberTypesAndSendsAndOpensMembersAndRulesByFinger() {
        signInReturningUser()
        // Saves the IM credentials for hx1, parsed from JSON by Gson, through SelfHXAccountHelper;
        // the finally block logs the IM client out again.
        SelfHXAccountHelper.saveAccount(Gson().fromJson("""{"username":"hx1","password":"pw"}""", LoginCredentials::class.java))
        // The permissions are granted on the shadow application, so any check the screen makes for
        // them passes without a system prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE)
        // Party a1 is signed, its chat is group g1, and its topic carries the name and intro that
        // the rules page shows later; the member list gets an empty object.
        val server = FakeServer(mapOf(
            "GET /applications/a1" to """{"id":"a1","status":"signed","chat_id":"g1","topic":{"id":"t1","name":"大厅话题","intro":"每人说一句"}}""",
            "GET /application/a1/members" to "{}"))
        // Points the flashtalkv2 RetrofitClient singleton at the fake server, so requests made
        // through it are answered from the map above.
        com.dorveria.handshake.flashtalkv2.RetrofitClient.getInstance().setRetrofit(server.retrofit)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        // Yields the last added, visible fragment that is not a dialog, which is the page on top;
        // dialogs are skipped so a popup never counts as a page.
        val top = { activity.supportFragmentManager.fragments.lastOrNull { it.isAdded && !it.isHidden && it !is DialogFragment } }
        val members = mutableListOf<Int>()
        // Every UserCountEvent posted on RxBus records its pageId; the member-count tap should
        // post exactly one, carrying the hall's hashId.
        val subscription = RxBus.toObservable(UserCountEvent::class.java).subscribe { members += it.pageId }
        try {
            // The three ids match the JSON above: topic t1, party a1, group g1.
            val hall = BigGroupChatDetailFragment.newInstance("t1", "a1", "g1")
            hall.postShowEvent()
            // This is a lambda because requireView throws until the fragment has a view.
            val view = { hall.requireView() }
            // Waits until the hall is resumed and its input line is on screen, so the first tap
            // lands on a laid-out view.
            settle { hall.isResumed && view().findViewById<View>(R.id.biggroupchat_bigroom_textView_message_input).isShown }
            val input = view().findViewById<EditText>(R.id.biggroupchat_bigroom_editText_message)
            val send = view().findViewById<View>(R.id.biggroupchat_bigroom_textView_message_send)
            gatedTap(view().findViewById(R.id.biggroupchat_bigroom_textView_message_input))
            settle { input.isShown && input.hasFocus() }
            assertTrue(input.hasFocus())
            input.setText("大家好") // typed
            gatedTap(send)
            // Reads the newest message of conversation g1 from the IM chat manager; the as? cast
            // gives null while there is no conversation or the last message is not text.
            val sent = { EMClient.getInstance().chatManager().getConversation("g1")?.lastMessage?.body as? EMTextMessageBody }
            settle { sent() != null }
            assertEquals("大家好", sent()?.message)

            // The member count opens no page here; the test only checks the event it posts.
            gatedTap(view().findViewById(R.id.biggroupchat_bigroom_textView_member_count))
            settle { members.isNotEmpty() }
            assertEquals(listOf(hall.hashId), members)
            gatedTap(view().findViewById(R.id.biggroupchat_bigroom_textView_rules_arrow))
            settle { top() is TopicDescriptionFragment }
            assertTrue(top() is TopicDescriptionFragment)
            // The rules show the topic's name in their bar, and no back but their back picture, which returns to the hall.
            val rules = top()!!.requireView()
            assertEquals(listOf("大厅话题", "每人说一句"), shownTexts(rules))
            val back = rules.findViewById<ImageView>(R.id.iv_back)
            // The back picture must be shown, have a laid-out width and carry an image, so a
            // finger can both see and hit it.
            assertTrue(back.isShown && back.width > 0 && back.drawable != null)
            gatedTap(back)
            // === checks that the very same hall instance is on top again, not just an equal one.
            settle { top() === hall }
            assertTrue(top() === hall)
        } finally {
            // The teardown runs even when an assertion fails, and in this order: the bus first,
            // then the activity lifecycle, then the IM data and both logins.
            subscription.unsubscribe()
            controller.pause().stop().destroy()
            EMClient.getInstance().chatManager().deleteConversation("g1", true)
            EMClient.getInstance().logout(true, null)
            UserSession.logout()
        }
    }
}
