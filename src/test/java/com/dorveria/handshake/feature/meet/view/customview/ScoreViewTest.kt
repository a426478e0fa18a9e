package com.dorveria.handshake.feature.meet.view.customview

import android.app.Activity
import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.json.ContextHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

/** Rate a meet: the score is the item the wheel stops on, with its word; nothing picked is no score. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ScoreViewTest {

    companion object {
        /** Scrolls the wheel so item [position] lies under the centre, then lets it come to rest. */
        fun pick(view: ScoreView, position: Int) {
            val list = view.findViewById<RecyclerView>(R.id.recycler_view)
            val manager = list.layoutManager as LinearLayoutManager
            manager.scrollToPositionWithOffset(position, 0)
            shadowOf(Looper.getMainLooper()).idle()
            val item = manager.findViewByPosition(position)!!
            list.scrollBy(item.left + item.width / 2 - list.width / 2, 0)
            list.smoothScrollBy(1, 0)
            list.stopScroll() // the wheel comes to rest: the listener reads the centred item
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        }
    }

    @Test
    fun restingItemGivesTheScoreAndItsWord() {
        ContextHolder.init(RuntimeEnvironment.getApplication())
        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        try {
            val view = ScoreView(controller.get())
            controller.get().setContentView(view, ViewGroup.LayoutParams(1080, ViewGroup.LayoutParams.WRAP_CONTENT))
            shadowOf(Looper.getMainLooper()).idle()
            assertNull(view.score)
            // The first item only stands before 1: it shows no number.
            val start = (view.findViewById<RecyclerView>(R.id.recycler_view).layoutManager as LinearLayoutManager).findViewByPosition(0)!!
            assertNotEquals("null", start.findViewById<TextView?>(R.id.score)?.text?.toString())

            pick(view, 7)
            assertEquals(7, view.score)
            assertEquals("满意", view.findViewById<TextView>(R.id.score_label).text.toString())
        } finally { controller.destroy() }
    }
}
