/*
 * Runs SearchViewModel against a FakeServer on the flashtalkv2 client, with both location
 * providers off. Without a keyword, loadAll fails and sends nothing. With a keyword it issues the
 * topic search and the parlor search; their order is not fixed, so the log is sorted before
 * comparing. loadDefaultResults then asks for topic page 2 and appends it to the stored topics.
 */
package com.dorveria.handshake.search.viewmodel

import android.content.Context
import android.location.LocationManager
import android.os.Looper
import com.dorveria.handshake.FakeServer
import com.dorveria.handshake.common.json.ContextHolder
import com.dorveria.handshake.flashtalkv2.RetrofitClient
import com.dorveria.handshake.location.LocationHelper
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import rx.Observable

/**
 * Search rooms, topics and parlors: a keyword search loads topics and parlors together, and "more" appends the
 * next topic page while the parlor results stay.
 */
@RunWith(RobolectricTestRunner::class)
class SearchViewModelTest {

    /**
     * Unlike a plain blocking call, this returns the error itself as the result, so a test can
     * assert on the exception type. The main looper is pumped every 5 ms for up to 5 s so that
     * main-thread work can run.
     */
    private fun <T> Observable<T>.await(): Any? {
        var result: Any? = null
        var done = false
        val sub = subscribe({ result = it }, { result = it; done = true }, { done = true })
        val deadline = System.currentTimeMillis() + 5000
        while (!done && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        sub.unsubscribe()
        return result
    }

    /** LocationHelper keeps the first test application's LocationManager; each test sets its own. */
    @Before
    @After
    fun tearDown() = LocationHelper::class.java.getDeclaredField("locationManager").let {
        // The static field is nulled before and after each test, so LocationHelper fetches a
        // LocationManager from the current application.
        it.isAccessible = true
        it.set(null, null)
    }

    @Test
    fun searchLoadsBothListsThenMoreTopics() {
        val app = RuntimeEnvironment.getApplication()
        ContextHolder.init(app)
        // No location provider: the search goes out without coordinates.
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).apply {
            setProviderEnabled(LocationManager.GPS_PROVIDER, false)
            setProviderEnabled(LocationManager.NETWORK_PROVIDER, false)
        }
        // The topics route answers 2 items per page; the general search answers 1 parlor and 3
        // template topics.
        val server = FakeServer(mapOf("GET /search/topics" to "[{},{}]", "GET /search" to "{\"parlors\":[{}],\"template_topics\":[{},{},{}]}"))
        RetrofitClient.getInstance().setRetrofit(server.retrofit)
        val model = SearchViewModel()
        assertTrue(model.loadAll().await() is NullPointerException)
        assertTrue(server.requests.isEmpty())

        model.keyword = "tea"
        model.loadAll().await()
        assertEquals(listOf("GET /search/topics?kw=tea&page=1&per_page=20",
            "GET /search?kw=tea&type=parlor&parlor_owner=true&page=1&per_page=20"), server.requests.sorted())
        var state = model.resultState.value!!
        // Two topics means the list holds only the topics route's answer, not the 3
        // template_topics.
        assertEquals(2, state.topics!!.size)
        // Each parlor is tagged with searchType "parlor", and resultLiveData holds the same parlor
        // list as the state.
        assertEquals(listOf("parlor"), state.parlors!!.map { it.searchType })
        assertEquals(state.parlors, model.resultLiveData.value)

        model.loadDefaultResults().await()
        assertEquals("GET /search/topics?kw=tea&page=2&per_page=20", server.requests.last())
        state = model.resultState.value!!
        // Page 2 adds 2 topics to the first 2, giving 4, while the single parlor stays.
        assertEquals(4, state.topics!!.size)
        assertEquals(1, state.parlors!!.size)
    }
}
