/*
 * Shows UpdateAppDialogFragment three times, each in a fresh activity, and counts the UpdateMarker
 * events that RxBus delivers after each dismissal. info builds the version data, and
 * showAndDismiss shows the dialog, runs checks on its view, then dismisses it and drains the main
 * looper. markers then counts what the bus hands a new subscriber. The counts stay at 0 for the
 * forced dialog and for the one built with true as the second argument, and rise to 1 only for the
 * optional dialog built with false.
 */
package com.dorveria.handshake.feature.update.view.dialogfragment

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.dorveria.handshake.R
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.update.AppVersionInfo
import com.dorveria.handshake.update.UpdateMarker
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Update prompt: a forced update cannot be closed; a dismissed automatic prompt is remembered. */
@RunWith(RobolectricTestRunner::class)
class UpdateAppDialogFragmentTest {

    /**
     * Builds AppVersionInfo through Gson, so the JSON names version_name, desc and force_update
     * are what get mapped. The version "2.0" appears in the title as v2.0.
     */
    private fun info(force: Boolean) =
        Gson().fromJson("{\"version_name\":\"2.0\",\"desc\":\"notes\",\"force_update\":$force}", AppVersionInfo::class.java)

    /**
     * Each call subscribes anew, idles the main looper so pending events are delivered, then
     * unsubscribes. The count is what a fresh subscriber receives at that moment.
     */
    private fun markers(): Int {
        var count = 0
        RxBus.observe(UpdateMarker::class.java).subscribe { count++ }.also {
            shadowOf(Looper.getMainLooper()).idle()
            it.unsubscribe()
        }
        return count
    }

    /**
     * A new activity per call gives each dialog its own fragment manager.
     * executePendingTransactions and the idle let the dismissal, and anything it posts, finish
     * before markers is called.
     */
    private fun showAndDismiss(dialog: UpdateAppDialogFragment, check: (View) -> Unit) {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        dialog.showNow(activity.supportFragmentManager, "update")
        check(dialog.requireView())
        dialog.dismissAllowingStateLoss()
        activity.supportFragmentManager.executePendingTransactions()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun forcedUpdateHasNoWayOutAndOptionalPromptIsMarkedWhenDismissed() {
        // force_update true: the dialog must refuse cancelling and hide its close button.
        val forced = UpdateAppDialogFragment.newInstance(info(true), false)
        showAndDismiss(forced) { view ->
            assertFalse(forced.isCancelable)
            assertEquals(View.GONE, view.findViewById<View>(R.id.image_view_close).visibility)
            assertEquals("新版本：v2.0", view.findViewById<TextView>(R.id.text_view_title).text.toString())
            assertEquals("notes", view.findViewById<TextView>(R.id.text_view_desc).text.toString())
        }
        assertEquals(0, markers())

        // A manual check that is dismissed leaves no marker either.
        showAndDismiss(UpdateAppDialogFragment.newInstance(info(false), true)) {}
        assertEquals(0, markers())

        val optional = UpdateAppDialogFragment.newInstance(info(false), false)
        showAndDismiss(optional) { view ->
            assertTrue(optional.isCancelable)
            assertEquals(View.VISIBLE, view.findViewById<View>(R.id.image_view_close).visibility)
        }
        // The optional dialog shown with false is the only one of the three that raises the count
        // from 0 to 1.
        assertEquals(1, markers())
    }
}
