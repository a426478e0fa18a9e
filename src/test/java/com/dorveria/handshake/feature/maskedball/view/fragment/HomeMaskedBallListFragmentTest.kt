package com.dorveria.handshake.feature.maskedball.view.fragment

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.dorveria.handshake.FakeServer
import com.dorveria.handshake.R
import com.dorveria.handshake.activity.MainActivity
import com.dorveria.handshake.boards.BoardsClient
import com.dorveria.handshake.boards.model.Banner
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.model.holder.FragmentAnimConfig
import com.dorveria.handshake.feature.bar.view.fragment.BarSquareFragment
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.main.view.fragment.HomeTabFragment
import com.dorveria.handshake.feature.maskedball.model.datahelper.MaskedBallRoomData
import com.dorveria.handshake.feature.outlook.view.fragment.OutlookFragment
import com.dorveria.handshake.feature.parlor.view.fragment.ParlorListFragment
import com.dorveria.handshake.feature.popup.view.fragment.PopupChatFragment2
import com.dorveria.handshake.feature.popup.view.viewholder.HomeFlashBusUnjoinedEntranceViewHolder
import com.dorveria.handshake.feature.spy.detail.SpyHallFragment
import com.dorveria.handshake.feature.studyroom.view.fragment.ListStudyRoomFragment
import com.dorveria.handshake.feature.visitor.listing.ListenRoomListFragment
import com.dorveria.handshake.fingerTap
import com.dorveria.handshake.settle
import com.dorveria.handshake.signInReturningUser
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

/**
 * Job "browse the home feed", from MainActivity as a returning user: the feed shows its fixed
 * entries, whose taps open the study room list (which loads its rooms), the spy hall and the bar;
 * its party entrances, whose taps open the listen channel and the character test the home fetched;
 * given banners, the banner pager, whose page routes its banner; and the my-party row, whose tap
 * opens the user's one party: about to start and told to retry soon, its grouping.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xxhdpi")
class HomeMaskedBallListFragmentTest {

    private val now = "2020-01-01T10:00:00+0800"
    private val server = FakeServer(mapOf(
        "GET /applications" to """[{"id":"a1","status":"confirmed","user_random_status":true,"date_started":"$now","date_now":"$now"}]""",
        "GET /applications/a1" to """{"id":"a1","status":"confirmed","user_random_status":true,"chat_id":"c1","topic":{"id":"t1","date_started":"$now","date_now":"$now"}}""",
        "GET /application/a1/members" to """{"members":[]}""",
        "POST /application/a1/late_joined" to """{"code":"grouping_retry_soon"}""",
        "GET /new_test/banner" to """{"id":"t1","name":"T"}""",
        "GET /cafes/current" to """{"id":"b1"}""",
        "GET /study_rooms" to "[]",
        "POST /stations/members" to """{"id":"s1","type":"mindset"}""",
    ), codes = mapOf("POST /application/a1/late_joined" to 400))

    /** Starts MainActivity as a returning user with a complete profile, the server answering. */
    private fun start(): ActivityController<MainActivity> {
        signInReturningUser("""{"uid":"u1","avatar":"a","nickname":"n","gender":1,"birthday":"2000-01-01","city":"c"}""")
        com.dorveria.handshake.flashtalkv2.RetrofitClient.getInstance().setRetrofit(server.retrofit)
        com.dorveria.handshake.flashtalkv3.RetrofitClient.getInstance().setRetrofit(server.retrofit)
        com.dorveria.handshake.network4.RetrofitClient.getInstance().setRetrofit(server.retrofit)
        com.dorveria.handshake.network5.RetrofitClient.getInstance().setRetrofit(server.retrofit)
        BoardsClient.getInstance().setRetrofit(server.retrofit)
        com.dorveria.handshake.api3.ApiClient.getInstance().setRetrofit(server.retrofit)
        com.dorveria.handshake.network.RetrofitManager.getInstance().setRetrofit(server.retrofit)
        return Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    @Test
    fun feedShowsEntriesThatOpenTheirScreensAndTheGivenBanners() {
        val opened = mutableListOf<Any>()
        val subscription = RxBus.toObservable(FragmentAnimConfig::class.java).subscribe { opened += it.fragment }
        val controller = start()
        try {
            val activity = controller.get()
            val tab = activity.secondaryFragment as HomeTabFragment
            val home = tab.childFragmentManager.fragments.filterIsInstance<HomeMaskedBallListFragment>().single()
            val list = home.requireView().findViewById<RecyclerView>(R.id.recycler_view)
            val data = home.getPageState() as MaskedBallRoomData
            settle { data.newTestBanner != null && data.haveRetrievedData }
            data.setHomeBanners(null, Gson().fromJson("""[{"id":"b","type":"parlors"}]""", object : TypeToken<List<Banner>>() {}.type))
            home.refresh()
            settle { list.adapter!!.itemCount == 6 }
            /** The row at [i], scrolled onto the screen. */
            fun row(i: Int): View {
                list.scrollToPosition(i)
                settle { list.findViewHolderForAdapterPosition(i)?.itemView?.isShown == true }
                return list.findViewHolderForAdapterPosition(i)!!.itemView
            }
            assertEquals(listOf("HomepageSearchEntranceViewHolder", "BannerViewHolder2", "HomepageFixedEntryViewHolder",
                "HomePartyEntranceItemViewHolder", "HomePartyEntranceItemViewHolder", "HomeMyMaskedBallEntranceViewHolder"),
                (0 until 6).map { list.getChildViewHolder(row(it)).javaClass.simpleName })

            /** A finger on [view] opens [opens] over the home tab, where [then] holds; back returns to the home tab. */
            fun tap(view: () -> View, opens: Class<*>, back: Boolean = true, then: () -> Boolean = { true }) {
                Thread.sleep(600) // a second tap within 500 ms is dropped
                fingerTap(activity.window.decorView, view())
                settle { opened.lastOrNull()?.javaClass == opens }
                assertEquals(opens, opened.last().javaClass)
                settle(Duration.ofMillis(100)) { then() }
                assertTrue(then())
                if (back) activity.onBackPressed()
                settle { !back || tab.isVisible }
                assertEquals(back, tab.isVisible)
            }
            val pager = { row(1).findViewById<ViewPager>(R.id.vp_banner) }
            assertEquals(1, pager().adapter!!.count)
            tap({ (pager().getChildAt(0) as ViewGroup).getChildAt(0) }, ParlorListFragment::class.java)
            tap({ row(2).findViewById(R.id.entrance_study_room) }, ListStudyRoomFragment::class.java) {
                server.requests.any { it.startsWith("GET /study_rooms") }
            }
            tap({ row(2).findViewById(R.id.entrance_spy) }, SpyHallFragment::class.java)
            tap({ row(2).findViewById(R.id.entrance_masked_ball) }, BarSquareFragment::class.java)
            tap({ row(3) }, ListenRoomListFragment::class.java)
            // The only party is about to start: the server asks to retry soon, so the grouping opens.
            tap({ row(5).findViewById(R.id.titleText) }, GroupingFragment2::class.java)
            tap({ row(4) }, OutlookFragment::class.java, back = false)
        } finally {
            subscription.unsubscribe()
            controller.pause().stop().destroy()
            UserSession.logout() // the session is process-wide
        }
    }

    /**
     * The radio station entrance's tap reaches the home list, which opens the station of that type
     * where the station code looks for it: leaving the station quits it on the server.
     */
    @Test
    fun stationEntranceOpensTheStationThatBackQuits() {
        val controller = start()
        try {
            val activity = controller.get()
            // No list shows this entrance, so it is put on the screen here.
            val button = TextView(activity).apply { id = R.id.tv_button_mindset; text = "电台" }
            val entrance = FrameLayout(activity).apply { addView(button) }
            activity.addContentView(entrance, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            HomeFlashBusUnjoinedEntranceViewHolder(entrance).bind(null)
            settle { button.isShown && button.width > 0 }
            Thread.sleep(600) // a second tap within 500 ms is dropped
            fingerTap(activity.window.decorView, button)
            settle { activity.currentFragment is PopupChatFragment2 }
            assertEquals("POST /stations/members {\"type\":\"mindset\"}", server.requests.single { it.startsWith("POST /stations/") })

            Thread.sleep(600)
            activity.onBackPressed()
            settle { server.requests.any { it.startsWith("POST /stations/s1/quit") } }
            assertTrue(server.requests.any { it.startsWith("POST /stations/s1/quit") })
        } finally {
            controller.pause().stop().destroy()
            UserSession.logout()
        }
    }
}
