/*
 * Checks that deleting the account through LogOffAccountDialogFragment keeps the session when the
 * server has no answer and ends it when the server answers. The test seeds a logged-in UserSession
 * from PrefsStore, points ApiClient at a FakeServer, shows the dialog, ticks the consent box and
 * taps the log-off text. After the failure the same open dialog is tapped again, with ApiClient
 * now pointed at a second server that answers the deletion.
 */
package com.dorveria.handshake.feature.login.view.dialogfragment

import com.dorveria.handshake.fingerTap
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import androidx.fragment.app.FragmentActivity
import com.dorveria.handshake.FakeServer
import com.dorveria.handshake.R
import com.dorveria.handshake.auth3.ApiClient
import com.dorveria.handshake.common.json.ContextHolder
import com.dorveria.handshake.common.model.bus.PrefsStore
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.settle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Delete my account: a confirmed deletion ends the session; a failed one keeps it. */
@RunWith(RobolectricTestRunner::class)
class LogOffAccountDialogFragmentTest {

    /**
     * Sleeps past the process-wide 500 ms tap gate, idles the main looper for layout, taps through
     * the root view, then idles again so the posted click runs.
     */
    private fun tap(view: View) {
        Thread.sleep(600) // taps within 500 ms of the last one are dropped
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) // a layout pass
        fingerTap(view.rootView, view)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) // the click a tap posts
    }

    @Test
    fun deletionLogsOutOnlyWhenTheServerAccepts() {
        ContextHolder.init(RuntimeEnvironment.getApplication())
        PrefsStore.putString("token", "{\"access_token\":\"abc\"}")
        PrefsStore.putString("account", "{\"uid\":\"u1\"}")
        UserSession.load()
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

        // This server has no answers, so the deletion request gets no success reply.
        val failing = FakeServer(emptyMap()).also { ApiClient.getInstance().setRetrofit(it.retrofit) }
        val dialog = LogOffAccountDialogFragment.newInstance(false, null)
        dialog.showNow(activity.supportFragmentManager, "log-off")
        val view = dialog.requireView()
        view.findViewById<CheckBox>(R.id.check_box_log_off).isChecked = true
        assertTrue(view.findViewById<android.view.View>(R.id.text_view_log_off).isEnabled)
        tap(view.findViewById<android.view.View>(R.id.text_view_log_off))
        settle { failing.requests.isNotEmpty() }
        assertEquals(listOf("DELETE /accounts_cancellation"), failing.requests)
        assertTrue(UserSession.isLoggedIn())
        assertTrue(dialog.isAdded)

        // The dialog stayed open after the failure, so the same view is reused for the retry
        // against the answering server.
        val server = FakeServer(mapOf("DELETE /accounts_cancellation" to "{}")).also { ApiClient.getInstance().setRetrofit(it.retrofit) }
        tap(view.findViewById<android.view.View>(R.id.text_view_log_off))
        // Both must hold before moving on: the session ends and the dialog dismisses itself.
        settle { !UserSession.isLoggedIn() && !dialog.isAdded }
        assertEquals(1, server.requests.size)
        assertFalse(UserSession.isLoggedIn())
        assertFalse(dialog.isAdded)
    }
}
