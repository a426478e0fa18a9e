/*
 * Opens the mentor result list for keyword design in a host activity against a FakeServer serving
 * mentor search and hot cities. Each sort tap and each filter-dialog confirm must produce exactly
 * one new /search/mentors request. The test compares those requests, URL-decoded, with the
 * expected query strings. tap() keeps every touch past the process-wide tap gate and runs the
 * posted click, and tag() finds a filter chip by its text in the dialog's grid. The dialog is
 * reopened to check that it keeps the chosen filters and that clearing them restores the plain
 * sorted query.
 */
package com.dorveria.handshake.feature.search.view.fragment

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.FakeServer
import com.dorveria.handshake.R
import com.dorveria.handshake.boards.BoardsClient
import com.dorveria.handshake.common.json.ContextHolder
import com.dorveria.handshake.common.view.activity.GKActivityTest
import com.dorveria.handshake.feature.search.view.dialog.SortFilterDialogFragment
import com.dorveria.handshake.fingerTap
import com.dorveria.handshake.flashtalkv2.RetrofitClient
import com.dorveria.handshake.settle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.RuntimeEnvironment
import java.net.URLDecoder

/**
 * Mentor search, its sort and filter rules: the price sort toggles between ascending and
 * descending; a price bracket, order type and city chosen in the filter dialog reload the mentor
 * list with those query values (price in the smallest currency unit), and clearing them reloads it
 * without them.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xxhdpi")
class MentorSearchResultListFragmentTest {

    /**
     * Each tap pays the 600 ms wait, so taps in quick succession cannot swallow one another.
     */
    private fun tap(view: View) {
        Thread.sleep(600) // taps closer than 500 ms to the last one are dropped
        fingerTap(view.rootView, view)
        shadowOf(Looper.getMainLooper()).idle() // the click the finger's lift posts
    }

    /**
     * Only direct children of the grid with id textView_tag are matched, so a chip not laid out
     * yet gives null.
     */
    private fun tag(dialog: SortFilterDialogFragment, text: String): TextView? {
        val grid = dialog.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        return (0 until grid.childCount).map { grid.getChildAt(it) }
            .firstOrNull { it.id == R.id.textView_tag && (it as TextView).text.toString() == text } as TextView?
    }

    @Test
    fun sortAndDialogFiltersReloadTheMentorList() {
        ContextHolder.init(RuntimeEnvironment.getApplication())
        val server = FakeServer(mapOf(
            "GET /search/mentors" to """{"mentors":[{"id":"m1","name":"Zhang San"}]}""",
            "GET /boards/hot_cities" to """{"items":[{"name":"北京"},{"name":"上海"}]}""",
        ))
        RetrofitClient.getInstance().setRetrofit(server.retrofit)
        BoardsClient.getInstance().setRetrofit(server.retrofit)
        val controller = Robolectric.buildActivity(GKActivityTest.HostActivity::class.java).setup()
        // Decoding lets the expected URLs hold the city as plain text. The lambda re-filters on
        // every call, so its size counts the searches made so far.
        val searches = { server.requests.filter { it.startsWith("GET /search/mentors") }.map { URLDecoder.decode(it, "UTF-8") } }
        try {
            val host = controller.get()
            val list = MentorSearchResultListFragment.newInstance("design", "input", null)
            host.supportFragmentManager.beginTransaction().add(host.main, list).commitNow()
            settle { searches().isNotEmpty() }
            val view = list.requireView()
            tap(view.findViewById(R.id.option_price))
            // The first price tap sorts ascending (sort=price_asc); option_price_desc then gives
            // sort=price, as asserted below.
            settle { searches().size == 2 }
            tap(view.findViewById(R.id.option_price_desc))
            settle { searches().size == 3 }
            assertEquals(listOf("GET /search/mentors?kw=design&type=mentor&page=1&per_page=20",
                "GET /search/mentors?kw=design&type=mentor&sort=price_asc&page=1&per_page=20",
                "GET /search/mentors?kw=design&type=mentor&sort=price&page=1&per_page=20"), searches())

            val filter = view.findViewById<TextView>(R.id.filter_view)
            tap(filter)
            settle { host.supportFragmentManager.fragments.any { it is SortFilterDialogFragment } }
            var dialog = host.supportFragmentManager.fragments.filterIsInstance<SortFilterDialogFragment>().single()
            // The city chips come from the hot_cities answer, so the dialog is used only after
            // they appear.
            settle { tag(dialog, "上海") != null }
            tap(tag(dialog, "100-300")!!)
            settle { tag(dialog, "100-300")!!.isSelected }
            tap(tag(dialog, "线上问答")!!)
            settle { tag(dialog, "线上问答")!!.isSelected }
            tap(tag(dialog, "上海")!!)
            settle { tag(dialog, "上海")!!.isSelected }
            tap(dialog.requireView().findViewById(R.id.textView_confirm))
            settle { searches().size == 4 }
            // Bracket 100-300 is sent as price_level=10000-30000, each bound times 100. City and
            // category sit between the sort and the paging values.
            assertEquals("GET /search/mentors?kw=design&type=mentor&sort=price&city=上海&category=question&price_level=10000-30000&page=1&per_page=20",
                searches().last())
            // Once filters are applied, the filter view shows as selected.
            assertTrue(filter.isSelected)

            // Reopened, the dialog shows the chosen filters; clearing them reloads without them.
            tap(filter)
            // The old dialog may still be listed while it is dismissed, so the new one is picked
            // by identity.
            settle { host.supportFragmentManager.fragments.any { it is SortFilterDialogFragment && it !== dialog } }
            dialog = host.supportFragmentManager.fragments.filterIsInstance<SortFilterDialogFragment>().single { it !== dialog }
            settle { tag(dialog, "上海") != null }
            assertTrue(tag(dialog, "100-300")!!.isSelected && tag(dialog, "线上问答")!!.isSelected && tag(dialog, "上海")!!.isSelected)
            tap(dialog.requireView().findViewById(R.id.textView_clear))
            tap(dialog.requireView().findViewById(R.id.textView_confirm))
            settle { searches().size == 5 }
            // Clearing removes city, category and price_level but keeps the price sort.
            assertEquals("GET /search/mentors?kw=design&type=mentor&sort=price&page=1&per_page=20", searches().last())
            assertFalse(filter.isSelected)
        } finally {
            Thread.sleep(600) // the tap gate is process-wide: leave it open for the next test
            controller.destroy()
        }
    }
}
