/*
 * Types a keyword into SearchFragment and fires the keyboard's search action. It then checks that
 * the results pager shows the trimmed keyword and that its mentor list sent the expected query and
 * renders the returned name. All three API clients share one FakeServer, so the recommend-keywords
 * load and the mentor search are both recorded.
 */
package com.dorveria.handshake.feature.search.view.fragment

import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.FakeServer
import com.dorveria.handshake.R
import com.dorveria.handshake.boards.BoardsClient
import com.dorveria.handshake.common.json.ContextHolder
import com.dorveria.handshake.common.view.activity.GKActivityTest
import com.dorveria.handshake.flashtalkv2.RetrofitClient
import com.dorveria.handshake.mentorv1.ApiClient
import com.dorveria.handshake.settle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Find mentors: a keyword typed on the search screen and sent with the keyboard's search
 * action opens the result tabs, whose mentor list asks the server for mentors of that keyword and
 * shows the mentors it returns.
 */
@RunWith(RobolectricTestRunner::class)
class SearchFragmentTest {

    @Test
    fun typedKeywordSearchShowsTheReturnedMentors() {
        ContextHolder.init(RuntimeEnvironment.getApplication())
        val server = FakeServer(mapOf(
            "GET /search/recommend_keywords" to """["growth"]""",
            "GET /search/mentors" to """{"mentors":[{"id":"m1","name":"Zhang San","title":"PM"}]}""",
        ))
        RetrofitClient.getInstance().setRetrofit(server.retrofit)
        ApiClient.getInstance().setRetrofit(server.retrofit)
        BoardsClient.getInstance().setRetrofit(server.retrofit)
        val controller = Robolectric.buildActivity(GKActivityTest.HostActivity::class.java).setup()
        try {
            val host = controller.get()
            val search = SearchFragment.newInstance("hint", null)
            host.supportFragmentManager.beginTransaction().add(host.main, search).commitNow()
            // Waiting for the recommend-keywords request makes sure the fragment's start-up
            // loading has begun before the keyword is typed.
            settle { server.requests.any { it.startsWith("GET /search/recommend_keywords") } }
            val edit = search.requireView().findViewById<EditText>(R.id.search_edit)
            // The surrounding spaces are trimmed: the pager shows, and the request sends, plain
            // design.
            edit.setText(" design ")
            // The editor action is called directly, so no touch and no tap gate are involved.
            edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
            settle { host.secondaryFragment is SearchResultsPagerFragment }
            val pager = host.secondaryFragment as SearchResultsPagerFragment
            assertEquals("design", pager.requireView().findViewById<TextView>(R.id.text_view_key_word).text.toString())

            // single fails unless the pager holds exactly one mentor list fragment.
            val mentors = pager.childFragmentManager.fragments.filterIsInstance<MentorSearchResultListFragment>().single()
            val list = mentors.requireView().findViewById<RecyclerView>(R.id.rv_search_result)
            settle { list.findViewById<TextView>(R.id.name_view) != null }
            // The whole request list is the failure message.
            assertTrue(server.requests.toString(), "GET /search/mentors?kw=design&type=mentor&page=1&per_page=20" in server.requests)
            assertEquals("Zhang San", list.findViewById<TextView>(R.id.name_view).text.toString())
        } finally {
            Thread.sleep(600) // the tap gate is process-wide: leave it open for the next test
            controller.destroy()
        }
    }
}
