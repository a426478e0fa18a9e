/*
 * Checks that NetworkInitializer and EnvironmentSwitcher set the base URL of every REST client
 * singleton in the list. Each URL is read straight out of the client's private Retrofit field by
 * reflection. The tests switch environments and compare URL lists, and they check the URLs stored
 * in PrefsStore. They also start a local StandInServer on a temp directory of canned answers, to
 * show that the handshake.server system property redirects the clients at init time.
 */
package com.dorveria.handshake.net.api

import com.dorveria.handshake.activity.MainActivity
import com.dorveria.handshake.common.json.ContextHolder
import com.dorveria.handshake.common.model.bus.PrefsStore
import com.dorveria.handshake.feature.update.view.dialogfragment.UpdateAppDialogFragment
import com.dorveria.handshake.settle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.Retrofit
import server.StandInServer
import java.nio.file.Files

/**
 * Process start and debug panel: NetworkInitializer points every REST client at
 * production, or with -Dhandshake.server at the stand-in server; EnvironmentSwitcher repoints them
 * and stores the URLs.
 */
@RunWith(RobolectricTestRunner::class)
class NetworkInitializerTest {

    /**
     * Order matters because the tests index this list: 0 is the oauth client, 3 the boards client,
     * 17 the wallet client and 18 the gift client. Adding or moving an entry shifts those indexes.
     */
    private val clients: List<Any> = listOf(
        com.dorveria.handshake.feature.oauth.RetrofitClient.getInstance(),
        com.dorveria.handshake.auth3.ApiClient.getInstance(), // behind mentorauthv1
        com.dorveria.handshake.network3.ApiClient.getInstance(), // behind mentorauthv2
        com.dorveria.handshake.boards.BoardsClient.getInstance(),
        com.dorveria.handshake.network7.ApiClient.getInstance(), // behind mentorv1
        com.dorveria.handshake.mentorv2.RetrofitManager.getInstance(),
        com.dorveria.handshake.meetv1.ApiClient.getInstance(),
        com.dorveria.handshake.meetv2.ApiClient.getInstance(),
        com.dorveria.handshake.bank.RetrofitHolder.getInstance(),
        com.dorveria.handshake.bei.ApiClient.getInstance(),
        com.dorveria.handshake.notice.NoticeClient.getInstance(),
        com.dorveria.handshake.payment.PaymentApiClient.getInstance(),
        com.dorveria.handshake.network4.RetrofitClient.getInstance(), // behind flashtalkv2
        com.dorveria.handshake.network5.RetrofitClient.getInstance(), // behind flashtalkv3
        com.dorveria.handshake.client2.ApiClient.getInstance(), // behind purifier
        com.dorveria.handshake.api3.ApiClient.getInstance(), // behind flashbusv1
        com.dorveria.handshake.network.RetrofitManager.getInstance(), // behind flashbusv2
        com.dorveria.handshake.wallet.WalletClient.getInstance(),
        com.dorveria.handshake.gift.GiftClient.getInstance(),
        com.dorveria.handshake.network2.ApiClient.getInstance(), // behind flashdate
        com.dorveria.handshake.flashfeed.RetrofitManager.getInstance(),
        com.dorveria.handshake.friends.RetrofitManager.getInstance(),
    )

    /** The base URL each client's requests resolve against. */
    private fun baseUrls(): List<String> = clients.map { client ->
        val field = client.javaClass.declaredFields.single { it.type == Retrofit::class.java }
            .apply { isAccessible = true }
        (field.get(client) as Retrofit).baseUrl().toString()
    }

    /**
     * Init runs before every test, so each one starts from the URLs it sets, whatever an earlier
     * test switched to.
     */
    @Before
    fun setUp() {
        ContextHolder.init(RuntimeEnvironment.getApplication())
        NetworkInitializer.init(RuntimeEnvironment.getApplication())
    }

    @Test
    fun initPointsEveryClientAtProductionAsTheProductionSwitchDoes() {
        // This snapshot of the start-up URLs is the reference for both switches below.
        val atStart = baseUrls()
        assertEquals("https://apis-ff.corp.example/flash-board/v1/", atStart[3])
        assertEquals("https://apis-ff.corp.example/flash-gift/v1/", atStart[18])
        assertTrue(atStart.all { it.startsWith("https://") })

        EnvironmentSwitcher.applyEnvironment("test-1")
        // Every client must move: no test URL may equal any URL from the snapshot.
        assertTrue(baseUrls().none { it in atStart })

        // Switching back by name restores exactly the same list, in the same order.
        EnvironmentSwitcher.applyEnvironment("apis-fd")
        assertEquals(atStart, baseUrls())
    }

    @Test
    fun switchStoresTheChosenUrlsAndUnknownNamesNeverReachProduction() {
        // Matching is exact: "Test" is not "test" and falls to the default test servers.
        EnvironmentSwitcher.applyEnvironment("Test")
        // The stored keys are checked for the auth, boards and wallet clients, which are indexes
        // 0, 3 and 17.
        val urls = baseUrls()
        assertTrue(urls.none { it.contains("apis-ff.corp.example") })
        assertEquals(urls[0], PrefsStore.getString("current_auth_base_url"))
        assertEquals(urls[3], PrefsStore.getString("current_mentor_board_v1_base_url"))
        assertEquals(urls[17], PrefsStore.getString("current_handshake_coin_v1_base_url"))
        EnvironmentSwitcher.applyEnvironment("test")
        // The exact name "test" gives a different boards URL from the fallback that "Test" fell
        // to.
        assertNotEquals(urls[3], baseUrls()[3])
    }

    @Test
    fun theServerSettingSendsTheStartUpRequestsToTheStandInAndItsAbsenceKeepsTheUrls() {
        // StandInServer is started on this directory, and the answer it needs is written under
        // android/Handshake.
        val answers = Files.createTempDirectory("answers").apply { Files.createDirectories(resolve("android/Handshake")) }
        // The release server's answer, forced (below its least version) so no "dismissed" marker outlives the test.
        Files.writeString(answers.resolve("android/Handshake/official.json.GET"), """{"version":999,"least_version":999}""")
        // Port 0 lets the system choose a free port, which is read back from standIn.address.
        val standIn = StandInServer.start(0, answers)
        System.setProperty("handshake.server", "http://127.0.0.1:${standIn.address.port}")
        try {
            // Init is called again because setUp ran it before the property was set, and the URLs
            // are fixed when init runs.
            NetworkInitializer.init(RuntimeEnvironment.getApplication())
            assertEquals("http://127.0.0.1:${standIn.address.port}/flash-auth/", baseUrls()[0])
            val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
            // settle polls until the update dialog fragment appears, which shows the activity's
            // start-up request reached the local server.
            settle { controller.get().supportFragmentManager.fragments.any { it is UpdateAppDialogFragment } }
            assertTrue(controller.get().supportFragmentManager.fragments.any { it is UpdateAppDialogFragment })
            controller.pause().stop().destroy()
        } finally {
            // Cleanup runs even when an assertion fails, so the property, the server and the temp
            // files do not outlive the test.
            System.clearProperty("handshake.server")
            standIn.stop(0)
            answers.toFile().deleteRecursively()
        }
        // With the property cleared, a fresh init returns the auth client to production.
        NetworkInitializer.init(RuntimeEnvironment.getApplication())
        assertEquals("https://apis-ff.corp.example/flash-auth/", baseUrls()[0])
    }
}
