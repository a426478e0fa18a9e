/*
 * Drives the AppOnlineConfigHelper singleton through onCreate, onResume, an RxBus event and
 * onDestroy, serving the app_online_config board from a FakeServer that BoardsClient is pointed
 * at. serve builds a new server for each reply, so each phase's requests are counted apart. The
 * config the helper keeps between calls is read through getConfig at each step.
 */
package com.dorveria.handshake.feature.onlineconfig.controller.helper

import android.os.Looper
import com.dorveria.handshake.FakeServer
import com.dorveria.handshake.boards.BoardsClient
import com.dorveria.handshake.common.json.ContextHolder
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.activity.GKActivityTest
import com.dorveria.handshake.resource.holder.TabDefaults
import com.dorveria.handshake.settle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Remote config: the online config board is fetched on resume and again on request. */
@RunWith(RobolectricTestRunner::class)
class AppOnlineConfigHelperTest {

    /**
     * Each call builds a new server and points BoardsClient at it, so later requests reach only
     * the newest one; the board's second value is there to check that it is ignored.
     */
    private fun serve(image: String) = FakeServer(mapOf("GET /boards/app_online_config" to
        "{\"key\":\"app_online_config\",\"values\":[{\"invitation_card_image\":\"$image\"},{\"invitation_card_image\":\"second\"}]}"))
        .also { BoardsClient.getInstance().setRetrofit(it.retrofit) }

    /**
     * Waits until the config's image equals the value given; null matches a config that is
     * missing.
     */
    private fun waitFor(image: String?) = settle { AppOnlineConfigHelper.getConfig()?.invitationCardImage == image }

    @Test
    fun configIsFetchedOnResumeAndRefetchedOnRequest() {
        ContextHolder.init(RuntimeEnvironment.getApplication())
        val controller = Robolectric.buildActivity(GKActivityTest.HostActivity::class.java).setup()
        val host = controller.get()
        serve("first")
        AppOnlineConfigHelper.onCreate(host)
        // onCreate alone fetches nothing, so there is no config yet.
        assertNull(AppOnlineConfigHelper.getConfig())
        AppOnlineConfigHelper.onResume()
        waitFor("first")
        // Only the first value of the board is kept.
        assertEquals("first", AppOnlineConfigHelper.getConfig()?.invitationCardImage)

        val server = serve("updated")
        // A TabDefaults event on RxBus is the request for a refetch.
        RxBus.post(TabDefaults())
        waitFor("updated")
        assertEquals("updated", AppOnlineConfigHelper.getConfig()?.invitationCardImage)
        // The refetch made exactly one request to the new server.
        assertEquals(listOf("GET /boards/app_online_config"), server.requests)

        // After onDestroy, a resume must not fetch: the looper is run until idle and the count
        // stays at 1.
        AppOnlineConfigHelper.onDestroy()
        AppOnlineConfigHelper.onResume()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, server.requests.size)
        controller.destroy()
    }
}
