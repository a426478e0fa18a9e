/*
 * Walks the study room by finger from MainActivity against an in-process FakeServer, and changes
 * the shared answers map mid-flow so that later member fetches see new seats and tasks. A wrapping
 * Retrofit rewrites any request that carries role=audience onto an /audience path, so the audience
 * list and the seat list can have separate answers under one endpoint. inRoom signs in, points
 * four network clients at that Retrofit and opens the room through the home entrance and the room
 * list. It then runs the test body and, in its finally block, tears down the activity, the chat
 * login and the session. tap moves the looper clock past the click gate before each tap. The last
 * test builds its own client, which holds the first join request so the app can be left and
 * entered again.
 */
package com.dorveria.handshake.feature.studyroom.view.fragment

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.NumberPicker
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.FakeServer
import com.dorveria.handshake.R
import com.dorveria.handshake.account.selfhx.SelfHXAccountHelper
import com.dorveria.handshake.activity.MainActivity
import com.dorveria.handshake.auth.model.LoginCredentials
import com.dorveria.handshake.common.model.bus.PrefsStore
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.feature.browser.view.fragment.BrowserFragment
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.main.view.fragment.HomeTabFragment
import com.dorveria.handshake.feature.maskedball.view.fragment.HomeMaskedBallListFragment
import com.dorveria.handshake.fingerTap
import com.dorveria.handshake.gatedTap
import com.dorveria.handshake.room.RoomIdHolder
import com.dorveria.handshake.settle
import com.dorveria.handshake.signInReturningUser
import com.google.gson.Gson
import com.hyphenate.chat.EMClient
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/**
 * Study room, by finger from the home feed: 自习室 → 进入房间; an empty seat is taken, 编辑
 * opens the task editor, a goal is typed, a time picked and saved (POST user_room_tasks), and the
 * seat shows the task with its timer. The room's share/options button has a size and opens its menu.
 * With two others seated, their avatars, tasks and running timers show whole, above the messages and
 * the input, and a finger takes the next empty seat.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xxhdpi")
class StudyRoomDetailFragmentTest {
    /**
     * Mutable because tests write new member lists into it mid-flow and expect the server, built
     * from this same map, to answer later requests with them.
     */
    private val answers = mutableMapOf(
        "GET /study_rooms" to """[{"id":"r1","name":"晨读"}]""",
        "POST /study_rooms/r1/members" to """{"user_id":"u1","role":"audience"}""",
        "GET /study_rooms/r1" to """{"id":"r1","name":"晨读","chat_room_id":"g1"}""",
        "GET /study_rooms/r1/members" to "[]",
        "GET /study_rooms/r1/members/audience" to """[{"user_id":"u1","role":"audience"}]""", // joined as audience
        "PUT /study_rooms/r1/members" to """{"ok":true}""",
        "POST /user_room_tasks" to """{"ok":true}""",
    )
    private val server = FakeServer(answers)
    /** The server's answers, its audience list (role=audience) answered apart from its seats. */
    private val retrofit = server.retrofit.newBuilder().client((server.retrofit.callFactory() as OkHttpClient).newBuilder().apply {
        // Added at index 0, so the rewrite comes first among the client's interceptors. For
        // example, GET /study_rooms/r1/members?role=audience becomes GET
        // /study_rooms/r1/members/audience?role=audience, which the map answers with the single
        // audience entry; every other request passes through unchanged.
        interceptors().add(0, Interceptor { chain ->
            val request = chain.request()
            chain.proceed(if (request.url().queryParameter("role") != "audience") request
                else request.newBuilder().url(request.url().newBuilder().addPathSegment("audience").build()).build())
        })
    }.build()).build()
    private val frame = Duration.ofMillis(20) // lets layout passes run

    /** [gatedTap] once the app's click gate, which runs on the looper's clock, has let 500 ms pass. */
    private fun tap(view: View) {
        // Idling the main looper for 600 ms moves its clock past the 500 ms gate.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS)
        gatedTap(view)
    }

    /** From MainActivity as a returning user, by finger: the home's 自习室 entrance → the room's 进入房间; then [job] in the room. */
    private fun inRoom(job: (top: () -> View) -> Unit) {
        // User u1 matches the user_id in the join and audience answers.
        signInReturningUser("""{"uid":"u1","avatar":"a","nickname":"n","gender":1,"birthday":"2000-01-01","city":"c"}""")
        PrefsStore.putBoolean("has_show_study_room_first_enter_guide", true)
        // An account is saved for the chat client before start-up; teardown logs EMClient out
        // again.
        SelfHXAccountHelper.saveAccount(Gson().fromJson("""{"username":"hx1","password":"pw"}""", LoginCredentials::class.java))
        // All four clients get the rewriting Retrofit rather than server.retrofit, so the audience
        // rewrite applies whichever client the app uses.
        com.dorveria.handshake.api3.ApiClient.getInstance().setRetrofit(retrofit)
        com.dorveria.handshake.network.RetrofitManager.getInstance().setRetrofit(retrofit)
        com.dorveria.handshake.network4.RetrofitClient.getInstance().setRetrofit(retrofit)
        com.dorveria.handshake.network5.RetrofitClient.getInstance().setRetrofit(retrofit)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        // top skips hidden fragments and dialogs, so a picker dialog never counts as the screen on
        // top.
        val top = { activity.supportFragmentManager.fragments.lastOrNull { it.isAdded && !it.isHidden && it !is DialogFragment } }
        try {
            // single fails unless the home tab holds exactly one feed fragment.
            val home = (activity.secondaryFragment as HomeTabFragment).childFragmentManager.fragments
                .filterIsInstance<HomeMaskedBallListFragment>().single().requireView().findViewById<RecyclerView>(R.id.recycler_view)
            settle(frame) { home.findViewById<View>(R.id.entrance_study_room)?.isShown == true }
            tap(home.findViewById(R.id.entrance_study_room))
            settle(frame) { top() is ListStudyRoomFragment }
            val rooms = top()!!.requireView().findViewById<RecyclerView>(R.id.recycler_view)
            settle(frame) { rooms.findViewById<View>(R.id.textView_enterRoom)?.isShown == true }
            tap(rooms.findViewById(R.id.textView_enterRoom))
            settle(frame) { top() is StudyRoomDetailFragment }
            // job receives a lambda rather than a view, so each call re-reads whichever screen is
            // on top at that moment.
            job { top()!!.requireView() }
        } finally {
            Thread.sleep(600) // the tap gate is process-wide
            controller.pause().stop().destroy()
            // Both logouts keep the next test from starting signed in.
            EMClient.getInstance().logout(true, null)
            UserSession.logout()
        }
    }

    @Test
    fun aSeatTakenByFingerGetsATaskWhoseTimerShows() = inRoom { top ->
        val room = top()
        val seats = room.findViewById<RecyclerView>(R.id.tag_view)
        settle(frame) { seats.childCount > 0 && seats.getChildAt(0).isShown }
        // The member list is changed before the tap, so the refetch after taking the seat finds u1
        // seated as a member.
        answers["GET /study_rooms/r1/members"] = """[{"user_id":"u1","role":"member"}]"""
        tap(seats.getChildAt(0))
        settle(frame) { server.requests.any { it.startsWith("PUT /study_rooms/r1/members") } }
        // last is used because several seat requests may have been recorded; the most recent body
        // must be the obtain_seat op.
        assertEquals("PUT /study_rooms/r1/members {\"op\":\"obtain_seat\"}", server.requests.last { it.startsWith("PUT /study_rooms/r1/members") })

        val edit = room.findViewById<TextView>(R.id.editButton)
        settle(frame) { edit.isShown && edit.width > 0 }
        assertTrue("编辑 shows once seated", edit.isShown && edit.width > 0)
        tap(edit)
        // top() is re-read here because the editor has replaced the room on top.
        settle(frame) { top().findViewById<View>(R.id.content_view) != null }
        val editor = top()
        val goal = editor.findViewById<TextView>(R.id.content_view)
        // The goal field must take focus from the tap before any text is committed to it.
        tap(goal)
        assertTrue(goal.isFocused)
        goal.onCreateInputConnection(EditorInfo())!!.commitText("背单词", 1) // as the keyboard types

        tap(editor.findViewById(R.id.save_button))
        val picker = ShadowDialog.getLatestDialog()
        assertTrue(picker.isShowing)
        val root = picker.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        // The dialog content's first child is the button bar, and its last child holds the wheel
        // as its first child.
        val wheel = (root.getChildAt(root.childCount - 1) as ViewGroup).getChildAt(0) as NumberPicker
        assertEquals("25分钟", wheel.displayedValues[wheel.value]) // the times read as times
        val bar = root.getChildAt(0) as ViewGroup
        // The clock is moved past the gate by hand because fingerTap, unlike tap, does not idle
        // first.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS)
        fingerTap(picker.window!!.decorView, bar.getChildAt(bar.childCount - 1)) // the confirm button, at the bar's end
        settle(frame) { !picker.isShowing }

        // The refetched seat now carries the running task, so the seat has a name and a timer to
        // show.
        answers["GET /study_rooms/r1/members"] =
            """[{"user_id":"u1","role":"member","task":{"id":"k1","name":"背单词","duration":1500,"focus_duration":65,"status":"running"}}]"""
        val save = editor.findViewById<TextView>(R.id.close_button)
        // The editor's close_button reads 保存, and it is the button that sends the task and returns
        // to the room.
        assertEquals("保存", save.text.toString())
        tap(save)
        // === compares identity: the screen on top must be the same room view as before the editor
        // opened.
        settle(frame) { top() === room }
        // 25分钟 is sent as duration 1500, that is 25 × 60 seconds, and room_id is the room that was
        // entered.
        assertEquals("POST /user_room_tasks {\"name\":\"背单词\",\"duration\":1500,\"room_id\":\"r1\"}",
            server.requests.single { it.startsWith("POST /user_room_tasks") })

        val task = { seats.getChildAt(0).findViewById<TextView>(R.id.tv_progress_text) }
        settle(frame) { task().isShown && task().text.toString() == "背单词" }
        assertEquals("背单词", task().text.toString())
        val timer = seats.getChildAt(0).findViewById<TextView>(R.id.tv_status)
        // The text must be one or more digits, a colon, then two digits, such as 12:34.
        assertTrue(timer.text.toString(), timer.isShown && timer.width > 0 && timer.text.matches(Regex("\\d+:\\d\\d")))
        val shown = timer.text.toString()
        // The text gets a 500 ms window to change, and the next assertion requires that it did.
        settle(Duration.ofMillis(500)) { timer.text.toString() != shown }
        assertNotEquals(shown, timer.text.toString()) // the timer runs
    }

    @Test
    fun theShareButtonHasASizeAndItsMenuTurnsAutoPlayOff() = inRoom { top ->
        val share = top().findViewById<View>(R.id.button_options)
        settle(frame) { share.isShown }
        val density = RuntimeEnvironment.getApplication().resources.displayMetrics.density
        // At least 40 dp on each side; at xxhdpi (density 3) that is 120 px.
        assertTrue("${share.width}x${share.height}", share.width >= 40 * density && share.height >= 40 * density)
        tap(share)
        settle(frame) { shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow?.isShowing == true }
        val menu = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow!!.contentView as RecyclerView
        // All three rows must be bound before their titles are read.
        settle(frame) { menu.childCount == 3 }
        val rows = (0 until menu.childCount).map { menu.getChildAt(it) }
        assertEquals(listOf("邀请好友", "关闭语音自动播放", "举报"), rows.map { it.findViewById<TextView>(R.id.title_view).text.toString() })
        // Row 1 is the auto-play toggle. The pref read defaults to true when unset, so the checks
        // pass only once false has actually been written.
        tap(rows[1])
        settle(frame) { !PrefsStore.instance.getBoolean("sr_auto_play_voice_enabled", true) }
        assertEquals(false, PrefsStore.instance.getBoolean("sr_auto_play_voice_enabled", true))
    }

    @Test
    fun twoSeatedShowTheirTasksAndAFingerTakesTheNextSeat() {
        // u2 and u3 fill seats 0 and 1 in that order, and joinToString wraps them into a JSON
        // array. The list is set before inRoom, so the very first fetch already has them.
        answers["GET /study_rooms/r1/members"] = listOf("u2" to "背单词", "u3" to "刷题").joinToString(",", "[", "]") { (id, task) ->
            """{"user_id":"$id","role":"member","user_info":{"avatar":"a","gender":1},"task":{"id":"k$id","name":"$task","duration":1500,"focus_duration":65,"status":"running"}}"""
        }
        inRoom { top ->
            val room = top()
            val seats = room.findViewById<RecyclerView>(R.id.tag_view)
            // childCount > 2 means a third seat exists, and that seat is used for the final tap.
            settle(frame) { seats.childCount > 2 && seats.getChildAt(1).findViewById<TextView>(R.id.tv_progress_text)?.text?.toString() == "刷题" }
            // whole holds only when the view is shown, has height, and its global visible rect
            // equals its full size, so a view clipped by any parent fails.
            val whole = { v: View -> Rect().let { v.isShown && v.getGlobalVisibleRect(it) && it.width() == v.width && it.height() == v.height && v.height > 0 } }
            for ((i, task) in listOf("背单词", "刷题").withIndex()) {
                val seat = seats.getChildAt(i)
                assertEquals(task, seat.findViewById<TextView>(R.id.tv_progress_text).text.toString())
                assertTrue(seat.findViewById<TextView>(R.id.tv_status).text.matches(Regex("\\d+:\\d\\d")))
                // The message names the seat and the resource entry, so a failure says which part
                // was clipped.
                for (id in listOf(R.id.tiv_avatar, R.id.tv_progress_text, R.id.tv_status)) assertTrue("seat $i ${seat.resources.getResourceEntryName(id)}", whole(seat.findViewById(id)))
            }
            val timers = (0..1).map { seats.getChildAt(it).findViewById<TextView>(R.id.tv_status) }
            val shown = timers.map { it.text.toString() }
            settle(Duration.ofMillis(500)) { timers.map { it.text.toString() } != shown }
            // Every timer must have changed, not just one of them.
            assertTrue(timers.indices.all { timers[it].text.toString() != shown[it] }) // both run
            val density = room.resources.displayMetrics.density
            val messages = room.findViewById<View>(R.id.recycler_view)
            // 96 dp at density 3 is 288 px of message list.
            assertTrue("messages ${messages.height}", whole(messages) && messages.height >= 96 * density)
            assertTrue("the input below them", whole(room.findViewById(R.id.edit_text)))
            // Seat 2 is the first empty seat after the two seated members.
            tap(seats.getChildAt(2))
            settle(frame) { server.requests.any { it.startsWith("PUT /study_rooms/r1/members") } }
            assertEquals("PUT /study_rooms/r1/members {\"op\":\"obtain_seat\"}", server.requests.last { it.startsWith("PUT /study_rooms/r1/members") })
        }
    }

    /** The one seated member leaves and another with the same look sits down: a tap on the seat opens the newcomer's page. */
    @Test
    fun aSeatTakenOverByAnotherOpensTheNewcomersPage() {
        // Only u2 is seated when the room is entered.
        answers["GET /study_rooms/r1/members"] = """[{"user_id":"u2","role":"member","user_info":{"avatar":"a","gender":1}}]"""
        inRoom { top ->
            val seats = top().findViewById<RecyclerView>(R.id.tag_view)
            settle(frame) { seats.childCount > 0 && seats.getChildAt(0).isShown }
            // u3 replaces u2 with the same avatar and gender, so only the user id differs.
            answers["GET /study_rooms/r1/members"] = """[{"user_id":"u3","role":"member","user_info":{"avatar":"a","gender":1}}]"""
            // Only fetches whose path ends at /members followed by a query are counted, so the
            // audience fetch, rewritten to /members/audience, is not.
            val fetched = server.requests.count { it.startsWith("GET /study_rooms/r1/members?") }
            RxBus.post(RoomIdHolder("r1")) // the room's members changed
            // The condition is a member fetch made after the bus post.
            settle(frame) { server.requests.count { it.startsWith("GET /study_rooms/r1/members?") } > fetched }
            ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS)
            tap(seats.getChildAt(0))
            // findFragment finds the fragment that owns the top view; it must be a BrowserFragment
            // whose url names u3, not u2.
            settle(frame) { FragmentManager.findFragment<Fragment>(top()) is BrowserFragment }
            val url = FragmentManager.findFragment<Fragment>(top()).arguments?.getString("url")
            assertTrue("$url", url?.contains("uid=u3") == true)
        }
    }

    /** 进入房间 tapped, the app left before the join answers, then 进入房间 again: the room opens. */
    @Test
    fun aRoomEnteredAgainAfterLeavingTheAppMidJoinOpens() {
        signInReturningUser("""{"uid":"u1"}""")
        PrefsStore.putBoolean("has_show_study_room_first_enter_guide", true)
        SelfHXAccountHelper.saveAccount(Gson().fromJson("""{"username":"hx1","password":"pw"}""", LoginCredentials::class.java))
        // Counts POST joins to the room; only the first one is held.
        val joins = AtomicInteger()
        val leave = CountDownLatch(1) // the first join answers only once the app is left
        val held = retrofit.newBuilder().client((retrofit.callFactory() as OkHttpClient).newBuilder().apply {
            // The first POST to /study_rooms/r1/members blocks its network thread for up to 5
            // seconds, or until leave is counted down; later joins pass at once, and other
            // requests never touch the counter.
            interceptors().add(0, Interceptor { chain ->
                if (chain.request().method() == "POST" && chain.request().url().encodedPath() == "/study_rooms/r1/members" &&
                    joins.incrementAndGet() == 1) leave.await(5, TimeUnit.SECONDS)
                chain.proceed(chain.request())
            })
        }.build()).build()
        com.dorveria.handshake.api3.ApiClient.getInstance().setRetrofit(held)
        com.dorveria.handshake.network.RetrofitManager.getInstance().setRetrofit(held)
        com.dorveria.handshake.network4.RetrofitClient.getInstance().setRetrofit(held)
        com.dorveria.handshake.network5.RetrofitClient.getInstance().setRetrofit(held)
        // top and enter take the activity as a parameter, because two activities are built one
        // after the other.
        val top = { activity: MainActivity -> activity.supportFragmentManager.fragments.lastOrNull { it.isAdded && !it.isHidden && it !is DialogFragment } }
        val enter = { activity: MainActivity ->
            val home = (activity.secondaryFragment as HomeTabFragment).childFragmentManager.fragments
                .filterIsInstance<HomeMaskedBallListFragment>().single().requireView().findViewById<RecyclerView>(R.id.recycler_view)
            settle(frame) { home.findViewById<View>(R.id.entrance_study_room)?.isShown == true }
            tap(home.findViewById(R.id.entrance_study_room))
            settle(frame) { top(activity) is ListStudyRoomFragment }
            val rooms = top(activity)!!.requireView().findViewById<RecyclerView>(R.id.recycler_view)
            settle(frame) { rooms.findViewById<View>(R.id.textView_enterRoom)?.isShown == true }
            tap(rooms.findViewById(R.id.textView_enterRoom))
        }
        val first = Robolectric.buildActivity(MainActivity::class.java).setup()
        try {
            enter(first.get())
            // The first activity only waits until its join has been sent.
            settle(frame) { joins.get() == 1 }
        } finally {
            first.pause().stop().destroy() // the app is left while the join is under way
            // Releasing the latch only after destroy makes the first join answer arrive after its
            // activity is gone.
            leave.countDown()
        }
        // A fresh activity enters again, and this second join is not held.
        val again = Robolectric.buildActivity(MainActivity::class.java).setup()
        try {
            enter(again.get())
            settle(frame) { top(again.get()) is StudyRoomDetailFragment }
            assertTrue("the room opens", top(again.get()) is StudyRoomDetailFragment)
        } finally {
            Thread.sleep(600)
            again.pause().stop().destroy()
            EMClient.getInstance().logout(true, null)
            UserSession.logout()
        }
    }
}
