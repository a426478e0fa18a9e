/*
 * Shows MentorRejectMeetReasonDialogFragment for meet m1 and records each SubmitRejectEvent from
 * the bus as meetId:reason. Each row has a radio button, and checked reports which row indices are
 * ticked. One test picks a preset and submits. The other ticks the typed-text row, where submit
 * stays disabled until text is entered, then switches back to a preset, which becomes the reason
 * sent. Each test releases its subscriptions and sleeps 600 ms in finally.
 */
package com.dorveria.handshake.feature.meet.view.dialogfragment

import android.os.Looper
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.json.ContextHolder
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.activity.GKActivityTest
import com.dorveria.handshake.fingerTap
import com.dorveria.handshake.module.meet.model.event.SubmitRejectEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Mentor rejects a meet: the reason is a picked preset or, on the last row, the typed text. */
@RunWith(RobolectricTestRunner::class)
class MentorRejectMeetReasonDialogFragmentTest {

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Subscribes before showing the dialog, so any submit in the test lands in the returned list.
     * The subscription is kept in subs so finally can release it.
     */
    private fun open(): Pair<MentorRejectMeetReasonDialogFragment, MutableList<String>> {
        val sent = mutableListOf<String>()
        val dialog = MentorRejectMeetReasonDialogFragment.newInstance("m1")
        subs += RxBus.observe(SubmitRejectEvent::class.java).subscribe { sent += "${it.meetId}:${it.reason}" }
        dialog.show()
        idle()
        return dialog to sent
    }

    /**
     * Declared below open, but set when JUnit 4 creates the test instance, which it does for each
     * test method, so every test starts with an empty list.
     */
    private val subs = mutableListOf<rx.Subscription>()

    private fun rows(dialog: MentorRejectMeetReasonDialogFragment) =
        dialog.requireView().findViewById<RecyclerView>(R.id.rvReason)

    /**
     * The indices are child positions, so they match row positions only while every row is laid
     * out. A result of listOf(0) means exactly the first row is ticked.
     */
    private fun checked(dialog: MentorRejectMeetReasonDialogFragment) = rows(dialog).let { list ->
        (0 until list.childCount).filter { list.getChildAt(it).findViewById<RadioButton>(R.id.radioButton).isChecked }
    }

    @Test
    fun pickedPresetIsSentForTheMeet() {
        ContextHolder.init(RuntimeEnvironment.getApplication())
        val controller = Robolectric.buildActivity(GKActivityTest.HostActivity::class.java).setup()
        try {
            val (dialog, sent) = open()
            // The first preset is ticked as soon as the dialog opens.
            assertEquals(listOf(0), checked(dialog))

            rows(dialog).getChildAt(1).let { fingerTap(it.rootView, it) }
            idle()
            assertEquals(listOf(1), checked(dialog))
            // Spaces the submit tap from the row tap so the tap gate does not drop it.
            Thread.sleep(600)
            dialog.requireView().findViewById<TextView>(R.id.tvSubmit).let { fingerTap(it.rootView, it) }
            idle()
            assertEquals(listOf("m1:话题不太擅长"), sent)
            // Submitting also dismisses the dialog.
            assertFalse(dialog.isAdded)
        } finally { controller.destroy(); Thread.sleep(600) /* leaves the shared tap gate open for the next test */; subs.forEach { it.unsubscribe() } }
    }

    @Test
    fun lastRowTakesTheTypedTextAndAPresetPickedAfterTypingWins() {
        ContextHolder.init(RuntimeEnvironment.getApplication())
        val controller = Robolectric.buildActivity(GKActivityTest.HostActivity::class.java).setup()
        try {
            val (dialog, sent) = open()
            val submit = dialog.requireView().findViewById<TextView>(R.id.tvSubmit)

            rows(dialog).getChildAt(2).let { fingerTap(it.rootView, it) }
            idle()
            assertEquals(listOf(2), checked(dialog))
            // With the typed-text row ticked and the field empty, submit is disabled until text is
            // set.
            assertFalse(submit.isEnabled)
            dialog.requireView().findViewById<EditText>(R.id.etReason).setText("busy")
            assertTrue(submit.isEnabled)

            // Changing one's mind after typing: the preset tapped last is the reason sent.
            rows(dialog).getChildAt(0).let { fingerTap(it.rootView, it) }
            idle()
            assertEquals(listOf(0), checked(dialog))
            Thread.sleep(600)
            submit.let { fingerTap(it.rootView, it) }
            idle()
            assertEquals(listOf("m1:时间安排不开"), sent)
        } finally { controller.destroy(); Thread.sleep(600) /* leaves the shared tap gate open for the next test */; subs.forEach { it.unsubscribe() } }
    }
}
