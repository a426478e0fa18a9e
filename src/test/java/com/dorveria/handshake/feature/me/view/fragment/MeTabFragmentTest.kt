/*
 * Starts MainActivity with three process-wide Retrofit clients pointed at one FakeServer, opens
 * the Me tab and taps its rows and icons. After each tap, await waits until the expected fragment
 * is on top. Every test signs in, or finishes the first start logged out, before calling start,
 * because start builds the activity. close runs after each test: it waits out the shared tap gate,
 * destroys the activity and logs out. It relies on start having set controller.
 */
package com.dorveria.handshake.feature.me.view.fragment

import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.FakeServer
import com.dorveria.handshake.R
import com.dorveria.handshake.activity.MainActivity
import com.dorveria.handshake.feature.coin.view.dialogfragment.SelectProductDialogFragment
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.login.view.fragment.WeixinLoginFragment
import com.dorveria.handshake.feature.main.view.fragment.HomeTabFragment
import com.dorveria.handshake.feature.maskedball.view.fragment.MaskedBallTabFragment
import com.dorveria.handshake.module.me.helper.SittingRoomPromises
import com.dorveria.handshake.finishFirstStart
import com.dorveria.handshake.gatedTap
import com.dorveria.handshake.openMeTab
import com.dorveria.handshake.journal.list.AllJournalListFragment
import com.dorveria.handshake.settle
import com.dorveria.handshake.signInReturningUser
import com.dorveria.handshake.wallet.WalletClient
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/**
 * Me tab, from MainActivity: a finger on the 我的 tab, then on the tab's rows and icons,
 * opens what each names (parties, props, parlors, profile editor, wanted topics, the recharge sheet
 * whose pay button orders the chosen product); logged out, its login row asks for a login.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xxhdpi")
class MeTabFragmentTest {

    private val frame = Duration.ofMillis(20) // lets layout passes run
    /**
     * One product, c60, answers GET /products; the tests only check that the order request names
     * it, not what the app does with the FAIL answer.
     */
    private val server = FakeServer(mapOf("GET /accounts" to """{"uid":"u1","nickname":"Ann","enable_parlor":true}""",
        "GET /products" to """[{"id":"c60","name":"60","coin":60,"price":600}]""", "POST /wx_order" to """{"result_code":"FAIL"}"""))
    /**
     * Set by start; close throws if a test ended before start ran.
     */
    private lateinit var controller: ActivityController<MainActivity>

    private fun top(): Fragment? = controller.get().supportFragmentManager.fragments.lastOrNull { it.isAdded }

    /**
     * Waits until the top fragment is of the given class, then returns it cast; a null top at that
     * point fails the !!.
     */
    private fun <T : Fragment> await(type: Class<T>): T = settle(frame) { type.isInstance(top()) }.let { type.cast(top())!! }

    private fun tap(view: View) = gatedTap(view)

    /** Starts the app and opens the Me tab, waiting for [id] in its rows. */
    private fun start(id: Int): RecyclerView {
        // Applies each client's setRetrofit to the fake server's Retrofit before the activity is
        // built.
        listOf(com.dorveria.handshake.network4.RetrofitClient.getInstance()::setRetrofit,
            com.dorveria.handshake.network3.ApiClient.getInstance()::setRetrofit,
            WalletClient.getInstance()::setRetrofit).forEach { it(server.retrofit) }
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Returns the Me tab's list once the row with the given id is shown.
        return openMeTab(controller.get(), id)
    }

    @After
    fun close() {
        Thread.sleep(600) // the tap gate is process-wide: leave it open for the next test
        controller.pause().stop().destroy()
        UserSession.logout() // the session is process-wide
    }

    @Test
    fun rowsAndIconsOpenWhatTheyName() {
        signInReturningUser("""{"uid":"u1","nickname":"Ann","enable_parlor":true}""")
        val me = start(R.id.constraint_layout_my_party)
        // Each pair of view id and fragment class is tapped and awaited. The back stack is then
        // popped so that Me is on top for the next tap.
        listOf(R.id.constraint_layout_my_party to MaskedBallTabFragment::class.java, R.id.constraint_layout_my_cards to MyCardsFragment::class.java,
            R.id.constraint_layout_my_parlors to SittingRoomPromiseFragment::class.java, R.id.image_view_edit to EditBasicInfoFragment::class.java,
            R.id.text_view_add_wanted_title_btn to AllJournalListFragment::class.java).forEach { (id, page) ->
            tap(me.findViewById(id))
            await(page)
            controller.get().supportFragmentManager.popBackStackImmediate()
        }

        // 递爪币 opens the recharge sheet; the picked product's pay button asks for its WeChat order.
        tap(me.findViewById(R.id.constraint_layout_my_coins))
        val sheet = await(SelectProductDialogFragment::class.java).requireView()
        val products = sheet.findViewById<RecyclerView>(R.id.recycler_view)
        // Waits for the single product row that GET /products supplied.
        settle(frame) { products.childCount == 1 }
        // Picks the product before pressing pay, so the order names it.
        tap(products.getChildAt(0))
        tap(sheet.findViewById(R.id.text_view_create_wx_order))
        settle(frame) { server.requests.any { it.startsWith("POST /wx_order") } }
        // The order request must carry the picked product's id.
        assertTrue(server.requests.single { it.startsWith("POST /wx_order") }.contains("c60"))
    }

    @Test
    fun propsAndMyParlorsBackReturnsToMe() {
        signInReturningUser("""{"uid":"u1","nickname":"Ann","enable_parlor":true}""")
        // With u1 marked, the parlors row opens MyParlorsListFragment rather than the
        // SittingRoomPromiseFragment it opens in the test above.
        SittingRoomPromises.markPromised("u1")
        val me = start(R.id.constraint_layout_my_parlors)
        listOf(R.id.constraint_layout_my_cards to MyCardsFragment::class.java, R.id.constraint_layout_my_parlors to MyParlorsListFragment::class.java)
            .forEach { (id, page) ->
                tap(me.findViewById(id))
                // Each page's own back button must bring HomeTabFragment, and with it Me, back on
                // top.
                tap(await(page).requireView().findViewById(R.id.fd_back_button)) // 返回
                settle(frame) { top() is HomeTabFragment }
                assertTrue(page.simpleName, top() is HomeTabFragment)
            }
    }

    @Test
    fun loggedOutTheLoginRowAsksForALogin() {
        // Logged out: the first start is completed, but nobody signs in.
        finishFirstStart()
        val me = start(R.id.text_view_nickname)
        // The list's second child is the row that asks for a login while logged out.
        tap(me.getChildAt(1))
        await(WeixinLoginFragment::class.java)
    }
}
