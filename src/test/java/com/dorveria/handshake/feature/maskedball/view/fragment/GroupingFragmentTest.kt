package com.dorveria.handshake.feature.maskedball.view.fragment

import com.dorveria.handshake.FakeServer
import com.dorveria.handshake.common.view.activity.GKActivityTest
import com.dorveria.handshake.feature.maskedball.controller.helper.GroupingHelper
import com.dorveria.handshake.network4.RetrofitClient
import com.dorveria.handshake.settle
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Job: the matching screen of an application asks the server for its status again when the app
 * reports that application's grouping done, and not for another application's.
 */
@RunWith(RobolectricTestRunner::class)
class GroupingFragmentTest {

    @Test
    fun groupingDoneOfThisApplicationPollsItsStatus() {
        val server = FakeServer(mapOf("GET /applications/a1" to """{"id":"a1","status":"signed","topic":{}}"""))
        RetrofitClient.getInstance().setRetrofit(server.retrofit)
        val controller = Robolectric.buildActivity(GKActivityTest.HostActivity::class.java).setup()
        try {
            controller.get().supportFragmentManager.beginTransaction()
                .add(controller.get().main, GroupingFragment.newInstance("a1", 0, null, null)).commitNow()
            settle { server.requests.isNotEmpty() }

            GroupingHelper.onGroupingDone("a2")
            settle(timeoutMillis = 300) { false }
            assertEquals(1, server.requests.size)
            GroupingHelper.onGroupingDone("a1")
            settle { server.requests.size > 1 }
            assertEquals(listOf("GET /applications/a1", "GET /applications/a1"), server.requests)
        } finally {
            controller.destroy()
        }
    }
}
