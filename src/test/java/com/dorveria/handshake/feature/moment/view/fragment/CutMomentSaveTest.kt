/*
 * Runs the whole cut-and-save path in MainActivity. It signs a user in, writes a 40 s WAV,
 * registers it with the media extractor shadow, and stores a conference record and a finished
 * moment pointing at it. It then opens the moments list, the moment's detail and its cut screen.
 * There it checks the duration header and drags the start handle in so the cut is shorter than the
 * clip. It saves through the menu option each test names and waits for the detail page with no
 * saving dialog showing. The finally block destroys the activity, clears both Realm tables and
 * logs out.
 */
package com.dorveria.handshake.feature.moment.view.fragment

import android.media.MediaFormat
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.FakeServer
import com.dorveria.handshake.R
import com.dorveria.handshake.activity.MainActivity
import com.dorveria.handshake.common.model.bus.PrefsStore
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.moment.database.realm.MomentRealmHelper
import com.dorveria.handshake.feature.moment.database.realm.conference.MomentRecordUtils
import com.dorveria.handshake.feature.moment.database.realm.conference.createConferenceRecord
import com.dorveria.handshake.feature.moment.database.realm.model.ConferenceRecord
import com.dorveria.handshake.feature.moment.database.realm.model.Moment
import com.dorveria.handshake.feature.moment.view.dialogfragment.PlaceholderDialog
import com.dorveria.handshake.feature.moment.view.widget.CutAudioLayout
import com.dorveria.handshake.feature.square.view.dialog.SquareMenuDialog
import com.dorveria.handshake.fingerTap
import com.dorveria.handshake.openHighlightMoments
import com.dorveria.handshake.settle
import com.dorveria.handshake.signInReturningUser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration
import java.util.Date

/**
 * Highlight moments: a kept moment's 剪辑 opens its cut screen, which shows 剪辑时长 above
 * the waveform; the cut is saved over the old one or as a new one, toasts 保存成功, and the app is
 * back on the moment's detail with no saving dialog left over it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xxhdpi")
class CutMomentSaveTest {

    private val frame = Duration.ofMillis(20)

    /** 40 s of silent 8 kHz mono 16-bit PCM in a WAV file, as the player reads it. */
    private fun wav(file: File): File {
        // 8000 samples per second times 2 bytes times 40 s gives 640,000 bytes of PCM.
        val pcm = 8000 * 2 * 40
        // The 44-byte header is written little-endian, as WAV requires.
        val header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN).apply {
            // The RIFF size is 36 plus the data length, which is the whole file less the 8 bytes
            // of "RIFF" and this field.
            put("RIFF".toByteArray()); putInt(36 + pcm); put("WAVEfmt ".toByteArray()); putInt(16)
            // The fmt fields are PCM format 1, one channel, 8000 Hz, a byte rate of 16000 (8000
            // times 2), a block align of 2 and 16 bits per sample.
            putShort(1); putShort(1); putInt(8000); putInt(16000); putShort(2); putShort(16)
            put("data".toByteArray()); putInt(pcm)
        }
        // Zero bytes after the header make the clip silent.
        return file.apply { writeBytes(header.array() + ByteArray(pcm)) }
    }

    /** A finger pressing [view], moving it [dx] pixels sideways and lifting. */
    private fun drag(window: View, view: View, dx: Int) {
        // Window coordinates are used because the events are dispatched to the window's root view,
        // not to the view itself.
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val x = at[0] + view.width / 2f
        val y = at[1] + view.height / 2f
        val t = SystemClock.uptimeMillis()
        // Every event shares downTime t, and the event times grow so the move has a duration.
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        (1..10).forEach { window.dispatchTouchEvent(MotionEvent.obtain(t, t + it * 10L, MotionEvent.ACTION_MOVE, x + dx * it / 10f, y, 0)) }
        // The finger lifts at t plus 120, after ten moves 10 ms apart, at the full dx offset.
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x + dx, y, 0))
    }

    @Test
    fun savingACutLeavesNoSavingDialogOverTheDetail() = cutAndSave("覆盖原有精彩瞬间")

    @Test
    fun savingACutAsNewToastsSaved() = cutAndSave("另存为新的精彩瞬间")

    /**
     * Both tests share this flow. option is the menu label tapped at the save step, and only the
     * overwrite label adds the final check that the moment's file changed.
     */
    private fun cutAndSave(option: String) {
        PrefsStore.putBoolean("has_shown_record_wonderful_video_guide_dialog", true)
        signInReturningUser()
        val app = RuntimeEnvironment.getApplication()
        // A moment kept from a room the user was in: its own audio file, readable by the device.
        val audio = wav(File(app.filesDir, "moment1.wav"))
        // The track is keyed by the file path, and its samples are the bytes after the 44-byte
        // header, so the player reads the same audio the WAV holds.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(audio.path), MediaFormat.createAudioFormat("audio/raw", 8000, 1),
            audio.readBytes().copyOfRange(44, audio.length().toInt()))
        // The audio path and the rate 8000 here tie the conference record to the WAV above.
        createConferenceRecord("conf1", "t1", "r1", null, "c1", audio.path, 8000, 5).toBlocking().single()
        // The moment ends 40 s from now, the clip's length. The returned id is the topicId used to
        // find the moment below.
        val id = MomentRecordUtils.createRecord("conf1", Date(System.currentTimeMillis() + 40_000)).toBlocking().single()!!
        MomentRealmHelper.getRealm().use { realm ->
            realm.executeTransaction { realm.where(Moment::class.java).equalTo("topicId", id).findFirst()!!.apply {
                status = "finished"; momentType = audio.path } }
        }
        // Only the two application lists are answered, both with empty arrays.
        val server = FakeServer(mapOf("GET /applications" to "[]", "GET /applications/self/ended" to "[]"))
        com.dorveria.handshake.network4.RetrofitClient.getInstance().setRetrofit(server.retrofit)
        com.dorveria.handshake.network5.RetrofitClient.getInstance().setRetrofit(server.retrofit)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        val window = activity.window.decorView
        // The top page is the last added fragment that is not a dialog, so the save menu and the
        // saving dialog are never taken for it.
        fun top(): Fragment? = activity.supportFragmentManager.fragments.lastOrNull { it.isAdded && it !is DialogFragment }
        try {
            val moments = openHighlightMoments(activity)
            // Row 0 is the only moment stored, so the test waits for it to be bound.
            settle(frame) { moments.findViewHolderForAdapterPosition(0) != null }
            val row = moments.findViewHolderForAdapterPosition(0)!!.itemView
            Thread.sleep(600)
            fingerTap(window, row)
            settle(frame) { top() is MomentContainerFragment }
            val container = top()!!
            // The detail page lives in the container's child manager, not the activity's, so that
            // manager is the one watched.
            settle(frame) { container.childFragmentManager.fragments.lastOrNull() is MomentDetailFragment }
            val detail = container.childFragmentManager.fragments.last()
            settle(frame) { detail.isResumed }
            // The cut entrance is the close_container view, and its label confirms it is the cut
            // entry.
            val cutEntrance = detail.requireView().findViewById<TextView>(R.id.close_container)
            assertEquals("剪辑", cutEntrance.text.toString())
            Thread.sleep(600)
            fingerTap(window, cutEntrance)
            settle(frame) { (container.childFragmentManager.fragments.lastOrNull() as? CutMomentAudioFragment)?.isResumed == true }
            val cut = container.childFragmentManager.fragments.last() as CutMomentAudioFragment
            val layout = cut.requireView().findViewById<CutAudioLayout>(R.id.cut_layout)
            // cutEndTimeMillSecond stays null until the layout knows where the clip ends. This
            // wait is given a larger second argument than the other waits.
            settle(frame, 10000) { layout.cutEndTimeMillSecond != null }
            val header = layout.findViewById<TextView>(R.id.tv_cut_duration)
            val wave = layout.findViewById<View>(R.id.audio_wave)
            val headerAt = IntArray(2).also { header.getLocationInWindow(it) }
            val waveAt = IntArray(2).also { wave.getLocationInWindow(it) }
            // The header must be shown, give the full 40 s, and end at or above the waveform's top
            // in window coordinates.
            assertTrue(header.isShown && header.text.toString() == "剪辑时长 0'40\"" && headerAt[1] + header.height <= waveAt[1])
            val start = layout.findViewById<View>(R.id.cut_start_handle)
            // Moving the start handle right by a tenth of the layout width makes the section cover
            // less than the whole clip.
            drag(window, start, layout.width / 10)
            settle(frame) { !layout.isFullSection() }
            Thread.sleep(600)
            fingerTap(window, cut.requireView().findViewById(R.id.cut_save))
            settle(frame) { activity.supportFragmentManager.fragments.any { it is SquareMenuDialog } }
            val menu = activity.supportFragmentManager.fragments.filterIsInstance<SquareMenuDialog>().single()
            val items = menu.requireView().findViewById<RecyclerView>(R.id.menuList)
            settle(frame) { items.childCount == 2 }
            // findViewsWithText finds the label. findContainingItemView walks up to the menu
            // list's row, and that row is what gets tapped.
            val choice = items.findContainingItemView(ArrayList<View>().also {
                items.findViewsWithText(it, option, View.FIND_VIEWS_WITH_TEXT) }.single())!!
            Thread.sleep(600)
            // The tap goes to the dialog's own window because the menu is not in the activity's
            // view tree.
            fingerTap(menu.dialog!!.window!!.decorView, choice)
            // A PlaceholderDialog counts only while its Dialog is showing, so a dismissed one
            // still held by the manager does not.
            val saving = { activity.supportFragmentManager.fragments.any { it is PlaceholderDialog && it.dialog?.isShowing == true } }
            settle(frame, 10000) { container.childFragmentManager.fragments.lastOrNull() is MomentDetailFragment && !saving() }
            // Drains pending main-thread work so a late dialog or toast appears before the asserts
            // run.
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue(container.childFragmentManager.fragments.last() is MomentDetailFragment)
            assertFalse(saving())
            assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
            // the cut was kept over the old one: the moment has a file of its own again
            if (option == "覆盖原有精彩瞬间") assertTrue(MomentRealmHelper.getRealm().use { it.where(Moment::class.java).equalTo("topicId", id).findFirst()!!.momentType } != audio.path)
        } finally {
            // The activity is paused and stopped before it is destroyed, walking it down its
            // lifecycle in order.
            controller.pause().stop().destroy()
            // Deletes every Moment and ConferenceRecord so rows from one test never appear in the
            // next test's list.
            MomentRealmHelper.getRealm().use { realm -> realm.executeTransaction {
                it.where(Moment::class.java).findAll().deleteAllFromRealm(); it.where(ConferenceRecord::class.java).findAll().deleteAllFromRealm() } }
            UserSession.logout()
        }
    }
}
