/*
 * Drives the highlight-moment screens by touch, on a Robolectric MainActivity with a fixed phone
 * size and native graphics. The two delete tests pass their finger steps to delete, which runs
 * them inside withKeptMoment, taps the confirm dialog and checks that the moment and its
 * moment.aac file in the app's files dir are gone. tapMenuItem reads the popup window the shadow
 * application recorded last. openShareSheet is shared by the share test and the failed-share test,
 * and returns a lookup lambda instead of the dialog, so each later read finds the fragment again.
 * Other tests check how the more menu draws, a failed link share and a recreated activity.
 */
package com.dorveria.handshake.feature.moment.view.fragment

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.activity.MainActivity
import com.dorveria.handshake.common.view.dialogfragment.BuilderDialogFragment
import com.dorveria.handshake.common.view.dialogfragment.MessageDialogFragment
import com.dorveria.handshake.feature.moment.view.dialogfragment.MomentListShareDialog
import com.dorveria.handshake.gatedTap
import com.dorveria.handshake.isMomentKept
import com.dorveria.handshake.openFirstMoment
import com.dorveria.handshake.openHighlightMoments
import com.dorveria.handshake.settle
import com.dorveria.handshake.shownTexts
import com.dorveria.handshake.withKeptMoment
import com.dorveria.handshake.withKeptMomentIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration
import java.util.concurrent.TimeUnit

/**
 * Highlight moments: a kept moment is deleted by finger, from the list by a long press
 * and from its detail page by the more button; its menu's 删除, then 确定, removes it and its audio.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xxhdpi")
class MomentDeleteTest {

    /**
     * Step passed to every settle call in this class: one 20 ms frame per wait.
     */
    private val frame = Duration.ofMillis(20)

    /** With a kept moment, [job] run on MainActivity as a returning user; then 确定 in the confirm dialog. */
    private fun delete(job: (MainActivity) -> Unit) = withKeptMoment { activity ->
        job(activity)
        // A lambda rather than a value: the dialog is added only after the job's taps, so it is
        // looked up again each time the condition runs; firstOrNull yields null until it exists.
        val confirm = { activity.supportFragmentManager.fragments.filterIsInstance<BuilderDialogFragment>().firstOrNull() }
        settle(frame) { confirm()?.dialog?.isShowing == true }
        // The !! relies on the wait above having seen the dialog showing; the confirm button is
        // found in the dialog's own window, not in the fragment view.
        gatedTap(confirm()!!.requireDialog().findViewById(R.id.dialog_confirm))
        // Both the kept moment and its audio file must be gone; a moment removed from the list
        // with moment.aac left on disk fails the second check.
        settle(frame) { !isMomentKept() }
        assertFalse(isMomentKept())
        assertFalse(File(RuntimeEnvironment.getApplication().filesDir, "moment.aac").exists())
    }

    /** What [find] picks in the popup window shown last, tapped by finger in that window. */
    private fun tapMenuItem(find: (View) -> View) {
        // latestPopupWindow is null before any popup has shown, hence the safe call here; the
        // unguarded access on the next line depends on this wait having passed.
        settle(frame) { shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow?.isShowing == true }
        gatedTap(find(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView))
    }

    @Test
    fun aMomentIsDeletedFromTheListByALongPress() = delete { activity ->
        val moments = openHighlightMoments(activity)
        // The first row's view holder exists only after the list has laid out that row.
        settle(frame) { moments.findViewHolderForAdapterPosition(0) != null }
        val row = moments.findViewHolderForAdapterPosition(0)!!.itemView
        // Real time, not looper time, passes here; the order tests' tap helpers sleep the same 600
        // ms so that a touch is not dropped for coming too soon after the last one.
        Thread.sleep(600)
        // The touch lands at the row's centre in window coordinates; for example, a row at (0,
        // 300) that is 1080 by 200 px is pressed at (540, 400).
        val at = IntArray(2).also { row.getLocationInWindow(it) }
        val x = at[0] + row.width / 2f
        val y = at[1] + row.height / 2f
        // DOWN and UP share t as their down time, so the framework treats them as one gesture;
        // dispatching to rootView sends them through the whole window hierarchy as a finger would.
        val t = SystemClock.uptimeMillis()
        row.rootView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        ShadowLooper.idleMainLooper(800, TimeUnit.MILLISECONDS) // held past the long-press time
        // The UP ends the gesture once the long press has already fired, and the popup that press
        // opened is what tapMenuItem waits for.
        row.rootView.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0))
        // In the long-press popup, the delete entry is the view with id kickFromTextView.
        tapMenuItem { it.findViewById(R.id.kickFromTextView) }
    }

    @Test
    fun aMomentIsDeletedFromItsDetailByTheMoreButton() = delete { activity ->
        gatedTap(openFirstMoment(activity).requireView().findViewById(R.id.more_button))
        // In the detail page's more popup, the delete entry is the content view's first child.
        tapMenuItem { (it as ViewGroup).getChildAt(0) }
    }

    @Test
    fun aRowIsSharedByFingerAndTheMoreMenuReadsOnAnOpaqueSurface() = withKeptMoment { activity ->
        val moments = openHighlightMoments(activity)
        val sheet = openShareSheet(activity, moments)
        // The whole list of shown labels is compared in order, so an extra, missing or reordered
        // entry fails.
        assertEquals(listOf("微信", "朋友圈", "私信", "广场", "取消"), shownTexts(sheet()!!.requireView()))
        // Cancel closes the sheet so that the row itself can be tapped next.
        gatedTap(sheet()!!.requireView().findViewById(R.id.view_share_cancel))

        gatedTap(moments.findViewHolderForAdapterPosition(0)!!.itemView)
        // The top child of the last MomentContainerFragment, cast safely, so this yields null
        // until a detail page is on top.
        val detail = { activity.supportFragmentManager.fragments.lastOrNull { it is MomentContainerFragment }?.childFragmentManager?.fragments?.lastOrNull() as? MomentDetailFragment }
        settle(frame) { detail()?.view?.findViewById<View>(R.id.more_button)?.isShown == true }
        gatedTap(detail()!!.requireView().findViewById(R.id.more_button))
        settle(frame) { shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow?.isShowing == true }
        val menu = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView as ViewGroup
        // The popup's whole root view is drawn into an ARGB_8888 bitmap, so the check covers the
        // window background as well as the rows.
        val drawn = Bitmap.createBitmap(menu.rootView.width, menu.rootView.height, Bitmap.Config.ARGB_8888).also { menu.rootView.draw(Canvas(it)) }
        val pixels = IntArray(drawn.width * drawn.height).also { drawn.getPixels(it, 0, drawn.width, 0, 0, drawn.width, drawn.height) }
        // Every pixel must have alpha 255; one translucent pixel, or an empty bitmap, fails the
        // check.
        assertTrue("the menu's surface is opaque", pixels.isNotEmpty() && pixels.all { Color.alpha(it) == 255 })
        // The menu shows a single text, 删除.
        assertEquals(listOf("删除"), shownTexts(menu))
        // Each child must report a visible on-screen rectangle, and no two may overlap: row i is
        // checked against every later row, so n rows make n(n-1)/2 checks.
        val rows = (0 until menu.childCount).map { Rect().also { r -> assertTrue(menu.getChildAt(it).getGlobalVisibleRect(r)) } }
        rows.forEachIndexed { i, r -> assertTrue(rows.drop(i + 1).none { Rect.intersects(r, it) }) }
        // Dismissed so that the popup does not outlive the test.
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.dismiss()
    }

    /** The share sheet of the first row of [moments], opened by a finger on the row's 分享. */
    private fun openShareSheet(activity: MainActivity, moments: RecyclerView): () -> MomentListShareDialog? {
        settle(frame) { moments.findViewHolderForAdapterPosition(0) != null }
        // The first row's report_view is the button that opens the share sheet.
        gatedTap(moments.findViewHolderForAdapterPosition(0)!!.itemView.findViewById(R.id.report_view))
        val sheet = { activity.supportFragmentManager.fragments.filterIsInstance<MomentListShareDialog>().firstOrNull() }
        settle(frame) { sheet()?.dialog?.isShowing == true }
        // The finder is returned rather than the dialog, so callers read the current fragment each
        // time.
        return sheet
    }

    @Test
    fun aFailedLinkShareLeavesNoProgressDialog() = withKeptMoment { activity ->
        val moments = openHighlightMoments(activity)
        val sheet = openShareSheet(activity, moments)
        // Count taken before the tap, so the wait below ends only on a toast that the share
        // raises.
        val toasts = ShadowToast.shownToastCount()
        gatedTap(sheet()!!.requireView().findViewById(R.id.view_share_wechat))
        // the stand-in server answers recent_news with 404: the share fails with a toast
        settle(frame) { ShadowToast.shownToastCount() > toasts }
        // One more pass with an always-true condition gives a progress dialog posted next to the
        // toast time to show or to be dismissed before the check.
        settle(frame) { true }
        // No MessageDialogFragment may still be showing; one that still exists but is dismissed
        // passes.
        assertTrue(activity.supportFragmentManager.fragments.filterIsInstance<MessageDialogFragment>().none { it.dialog?.isShowing == true })
    }

    @Test
    fun aTurnedScreenKeepsOneMomentPage() = withKeptMomentIn { controller ->
        openFirstMoment(controller.get())
        // recreate tears the activity down and builds it again, as a screen turn does, and the
        // restored fragments come back with it.
        controller.recreate()
        settle(frame) { true }
        // single fails if the recreate leaves no container or two of them.
        val container = controller.get().supportFragmentManager.fragments.single { it is MomentContainerFragment }
        // Exactly one entry: the restored detail page, with no second copy added on top.
        assertEquals(1, container.childFragmentManager.backStackEntryCount)
    }
}
