package com.dorveria.handshake.feature.maskedball.view.dialogfragment

import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.CalendarContract
import android.location.LocationManager
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.FakeServer
import com.dorveria.handshake.R
import com.dorveria.handshake.activity.MainActivity
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.maskedball.view.fragment.MaskedBallDetailFragment
import com.dorveria.handshake.feature.maskedball.view.fragment.MyCollectionFragment
import com.dorveria.handshake.fingerTap
import com.dorveria.handshake.gatedTap
import com.dorveria.handshake.openMyParties
import com.dorveria.handshake.settle
import com.dorveria.handshake.shownTexts
import com.dorveria.handshake.signInReturningUser
import com.dorveria.handshake.location.LocationHelper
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
import java.time.Duration

/**
 * Signing up for a party with a time conflict: Me → 我的聚会 → 我收藏的聚会 → a party → 立即报名, answered 409 with the
 * conflicting application; the dialog's 报名本场 cancels that one (cancel_type replace), removes its
 * calendar reminders and signs up again, and its 取消 closes it with nothing sent.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xxhdpi")
class ApplyTimeConflictHandleDialogTest {

    private val frame = Duration.ofMillis(20)

    @Test
    fun signUpHereCancelsTheOtherThenSignsUpAndCancelSendsNothing() {
        signInReturningUser("""{"uid":"u1","avatar":"a","nickname":"n","gender":1,"birthday":"2000-01-01","city":"c"}""")
        val server = FakeServer(mapOf("GET /applications" to "[]", "GET /applications/self/ended" to "[]",
            "GET /user_collections" to """[{"type":"old","topic_id":"t1","topic_name":"T"}]""",
            "GET /topics/t1" to """{"id":"t1","name":"T","template_type":"parlor","apply_status":"running"}""",
            "GET /topic/t1/apply_members" to "[]",
            "GET /self/huanxin" to """{"username":"im1","password":"pw"}""",
            "GET /applications/a9" to """{"id":"a9","topic":{"name":"周六晚上的局","date_started":"2020-03-14T20:00:00+0800"}}""",
            "POST /applications" to "{}", "POST /application/a9/cancel" to """{"ok":true}"""),
            headers = mapOf("X-Conflicting-Application" to "a9"), codes = mapOf("POST /applications" to 409))
        com.dorveria.handshake.network4.RetrofitClient.getInstance().setRetrofit(server.retrofit)
        com.dorveria.handshake.network5.RetrofitClient.getInstance().setRetrofit(server.retrofit)
        com.dorveria.handshake.auth3.ApiClient.getInstance().setRetrofit(server.retrofit)
        // Location is off on this phone (LocationHelper keeps the manager of the first application it saw; take this test's).
        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        LocationHelper::class.java.getDeclaredField("locationManager").apply { isAccessible = true }.set(null, manager)
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false)
        val calendar = Robolectric.buildContentProvider(OtherPartyCalendar::class.java).create(CalendarContract.AUTHORITY).get()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        val top = { activity.supportFragmentManager.fragments.lastOrNull { it.isAdded && it !is DialogFragment } }
        val dialog = { activity.supportFragmentManager.fragments.filterIsInstance<ApplyTimeConflictHandleDialog>().lastOrNull()?.dialog?.takeIf { it.isShowing } }
        val sent = { server.requests.filter { it.startsWith("POST /application") } }
        try {
            val parties = openMyParties(activity)
            settle(frame) { parties.findViewById<View>(R.id.my_collection_topic)?.isShown == true }
            gatedTap(parties.findViewById(R.id.my_collection_topic))
            settle(frame) { top() is MyCollectionFragment }
            val topics = top()!!.requireView().findViewById<RecyclerView>(R.id.recycler_view)
            settle(frame) { topics.findViewHolderForAdapterPosition(0)?.itemView?.isShown == true }
            gatedTap(topics.findViewHolderForAdapterPosition(0)!!.itemView)
            settle(frame) { top() is MaskedBallDetailFragment }
            // The party's page ends loading as a device does (web pages never finish under Robolectric).
            val web = { top()!!.requireView().findViewById<WebView>(R.id.web_view) }
            settle(frame) { (top() as MaskedBallDetailFragment).dataHelper.topicDetail != null && web() != null }
            shadowOf(web()).webViewClient.onPageFinished(web(), web().url)
            val signUp = { top()!!.requireView().findViewById<View>(R.id.tv_signup) }
            settle(frame) { signUp().isShown && shownTexts(signUp()).toString().contains("立即报名") }

            /** 立即报名 by finger, answered 409: the conflict dialog's window. */
            fun conflict(): View {
                gatedTap(signUp())
                settle(frame) { dialog() != null }
                return dialog()!!.window!!.decorView
            }

            /** A finger on [view], shown and of some size, in the dialog's own [window]. */
            fun tapIn(window: View, view: View) {
                assertTrue(view.isShown && view.width > 0 && view.height > 0)
                Thread.sleep(600) // taps within 500 ms of the last one are dropped
                fingerTap(window, view)
            }

            var window = conflict()
            assertEquals(listOf("POST /applications"), sent().map { it.substringBefore(" {") })
            assertTrue(shownTexts(window).toString(), shownTexts(window).containsAll(listOf("「周六晚上的局」", "取消", "报名本场")))
            tapIn(window, window.findViewById(R.id.cancel_button))
            settle(frame) { dialog() == null }
            assertEquals(null, dialog())
            assertEquals(1, sent().size)

            window = conflict()
            val signUpHere = window.findViewById<ViewGroup>(R.id.sign_up_layout)
            assertEquals(listOf("报名本场"), shownTexts(signUpHere))
            tapIn(window, signUpHere)
            // The other sign-up is cancelled, then this party is signed up for (the server still answers 409, so the dialog comes back).
            settle(frame) { sent().size >= 4 && dialog() != null }
            assertEquals(listOf("POST /applications", "POST /applications", "POST /application/a9/cancel {\"cancel_type\":\"replace\"}", "POST /applications"),
                sent().map { if (it.startsWith("POST /applications")) "POST /applications" else it })
            // The other party is given up, so its two reminders leave the calendar.
            assertEquals(listOf("_id=5", "_id=6"), calendar.deleted)

            // The phone turned while the dialog shows: it comes back, still naming the other party.
            controller.recreate()
            val again = { controller.get().supportFragmentManager.fragments.filterIsInstance<ApplyTimeConflictHandleDialog>().singleOrNull()?.dialog }
            settle(frame) { again()?.isShowing == true }
            assertTrue(shownTexts(again()!!.window!!.decorView).contains("「周六晚上的局」"))
        } finally {
            Thread.sleep(600) // the tap gate is process-wide
            controller.pause().stop().destroy()
            UserSession.logout()
        }
    }

    /** A calendar holding the other party's two reminders (check-in ending, and start beginning, at 20:00 on 14 March). */
    class OtherPartyCalendar : ContentProvider() {
        val deleted: MutableList<String> = java.util.concurrent.CopyOnWriteArrayList()
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sortOrder: String?): Cursor =
            if (uri == CalendarContract.Calendars.CONTENT_URI) MatrixCursor(arrayOf("_id", "calendar_displayName")).apply { addRow(arrayOf<Any>(1, "c")) }
            else MatrixCursor(arrayOf("_id")).apply {
                if (args?.getOrNull(1)?.contains("周六晚上的局") == true && args.getOrNull(2) == "1584187200000") addRow(arrayOf<Any>(if (selection!!.contains("dtend")) 5L else 6L))
            }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 1.also { deleted += selection!! }
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }

}
