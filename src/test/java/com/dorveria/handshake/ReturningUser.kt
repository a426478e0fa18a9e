package com.dorveria.handshake

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.webkit.WebView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.activity.MainActivity
import com.dorveria.handshake.common.html.ClickDebounce
import com.dorveria.handshake.common.html.ClickThrottle
import com.dorveria.handshake.common.model.bus.PrefsStore
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.main.view.fragment.HomeTabFragment
import com.dorveria.handshake.feature.maskedball.view.fragment.MaskedBallFragment
import com.dorveria.handshake.feature.maskedball.view.fragment.MaskedBallTabFragment
import com.dorveria.handshake.feature.me.view.fragment.MeTabFragment
import com.dorveria.handshake.feature.moment.view.fragment.HighlightMomentFragment
import com.google.android.material.tabs.TabLayout
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.dorveria.handshake.feature.moment.database.realm.MomentRealmHelper
import com.dorveria.handshake.feature.moment.database.realm.model.ConferenceRecord
import com.dorveria.handshake.feature.moment.database.realm.model.Moment
import com.dorveria.handshake.feature.moment.view.fragment.MomentContainerFragment
import com.dorveria.handshake.feature.moment.view.fragment.MomentDetailFragment
import com.dorveria.handshake.feature.moment.viewmodel.ProfileViewModel
import com.dorveria.handshake.feature.square.view.fragment.PublishFragment
import java.io.File
import java.util.Date
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.RuntimeEnvironment

/**
 * Leaves in the prefs what a finished first run leaves: the privacy policy agreed, the guide seen.
 * Also opens the app's two tap gates as a new process has them: they keep the last tap's time in
 * statics, which outlive a test while Robolectric's clock starts again at each test.
 */
fun finishFirstStart() {
    ClickDebounce::class.java.getDeclaredField("accept").apply { isAccessible = true }.setBoolean(null, true)
    ClickThrottle::class.java.getDeclaredField("first").apply { isAccessible = true }.setBoolean(null, true)
    PrefsStore.putBoolean("is_privacy_policy_confirmed", true)
    PrefsStore.putBoolean("isfirststart", true)
    PrefsStore.putBoolean("has_finished_sy_guide_ab_test_group_b", true)
}

/**
 * A returning, logged-in user (uid u1, with [account]): a finished first run, the stored token and
 * account, and the session loaded from them, as the Application already ran.
 */
fun signInReturningUser(account: String = """{"uid":"u1"}""") {
    finishFirstStart()
    PrefsStore.putString("token", """{"access_token":"abc","refresh_token":"r","uid":"u1"}""")
    PrefsStore.putString("account", account)
    UserSession.load()
}

private val frame = Duration.ofMillis(20) // lets layout passes run

/** [fingerTap] on [view] in its window once the app's 500 ms tap gate is open, after a layout pass; runs the click it posts. */
fun gatedTap(view: View) {
    Thread.sleep(600) // taps within 500 ms of the last one are dropped
    settle(frame) { true }
    fingerTap(view.rootView, view)
    settle(frame) { true }
}

/** On [activity]'s home screen a finger on 我的; the Me tab's list once its rows hold [id] (shown once its web part has loaded). */
fun openMeTab(activity: MainActivity, id: Int): RecyclerView {
    val home = settle(frame) { activity.secondaryFragment is HomeTabFragment }.let { activity.secondaryFragment as HomeTabFragment }
    gatedTap(home.requireView().findViewById<TabLayout>(R.id.tab_layout).getTabAt(3)!!.customView!!)
    // A device draws the window each frame: the pager moves to the tab's page in its draws.
    val window = activity.window.decorView
    settle(Duration.ofSeconds(1)) { true }
    window.draw(Canvas(Bitmap.createBitmap(window.width, window.height, Bitmap.Config.ARGB_8888)))
    val me = home.childFragmentManager.fragments.single { it is MeTabFragment }.requireView().findViewById<RecyclerView>(R.id.recycler_view)
    val web = me.findViewById<WebView>(R.id.web_view)
    shadowOf(web).webViewClient.onPageFinished(web, web.url)
    settle(frame) { me.findViewById<View>(id) != null }
    return me
}

/** Me → 我的聚会 by finger from [activity]'s home screen; the list of parties. */
fun openMyParties(activity: MainActivity): RecyclerView {
    val top = { activity.supportFragmentManager.fragments.lastOrNull { it.isAdded && it !is DialogFragment } }
    gatedTap(openMeTab(activity, R.id.constraint_layout_my_party).findViewById(R.id.constraint_layout_my_party))
    settle(frame) { top() is MaskedBallTabFragment }
    return top()!!.childFragmentManager.fragments.filterIsInstance<MaskedBallFragment>().single()
        .requireView().findViewById(R.id.recycler_view)
}

/** Me → 我的聚会 → 精彩瞬间 by finger from [activity]'s home screen; the list of moments. */
fun openHighlightMoments(activity: MainActivity): RecyclerView {
    val top = { activity.supportFragmentManager.fragments.lastOrNull { it.isAdded && it !is DialogFragment } }
    val parties = openMyParties(activity)
    settle(frame) { parties.findViewById<View>(R.id.my_highlight_moment)?.isShown == true }
    gatedTap(parties.findViewById(R.id.my_highlight_moment))
    settle(frame) { top() is HighlightMomentFragment }
    return top()!!.requireView().findViewById(R.id.recycler_view)
}

/** A highlight moment "m1" of 10 s that u1 kept from a room visit, its audio at [audio] on the device. */
fun keepMoment(audio: File) = MomentRealmHelper.getRealm().use { realm ->
    realm.executeTransaction {
        it.createObject(Moment::class.java, "m1").apply {
            userId = "u1"; status = "finished"; momentType = audio.path; roomId = "小明：聊天室"
            createdTime = Date(1_000_000L); startTime = Date(1_000_000L); endTime = Date(1_010_000L)
            conferenceRecord = ConferenceRecord().apply { topicId = "conf1"; agoraId = "t1"; topicSort = "r1" }
        }
    }
}

/** Whether the moment that [keepMoment] kept is still there. */
fun isMomentKept() = MomentRealmHelper.getRealm().use { it.where(Moment::class.java).equalTo("topicId", "m1").findFirst() != null }

/** With a kept moment, [job] run on MainActivity as a returning user. */
fun withKeptMoment(job: (MainActivity) -> Unit) = withKeptMomentIn { job(it.get()) }

/** As [withKeptMoment], with the activity's controller, so that [job] can turn the screen. */
fun withKeptMomentIn(job: (ActivityController<MainActivity>) -> Unit) {
    signInReturningUser()
    keepMoment(File(RuntimeEnvironment.getApplication().filesDir, "moment.aac").apply { writeBytes(ByteArray(4000)) })
    val server = FakeServer(mapOf("GET /applications" to "[]", "GET /applications/self/ended" to "[]"))
    com.dorveria.handshake.network4.RetrofitClient.getInstance().setRetrofit(server.retrofit)
    com.dorveria.handshake.network5.RetrofitClient.getInstance().setRetrofit(server.retrofit)
    val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    try {
        job(controller)
    } finally {
        Thread.sleep(600) // the tap gate is process-wide
        controller.pause().stop().destroy()
        dropMoment()
        UserSession.logout()
    }
}

/** Drops what [keepMoment] kept. */
fun dropMoment() = MomentRealmHelper.getRealm().use { realm ->
    realm.executeTransaction { it.where(Moment::class.java).equalTo("topicId", "m1").findAll().deleteAllFromRealm() }
}

/** From [activity]'s home screen by finger: 精彩瞬间 → the first moment, once its detail has loaded; the detail fragment. */
fun openFirstMoment(activity: MainActivity): Fragment {
    val moments = openHighlightMoments(activity)
    settle(frame) { moments.findViewHolderForAdapterPosition(0) != null }
    gatedTap(moments.findViewHolderForAdapterPosition(0)!!.itemView)
    val top = { activity.supportFragmentManager.fragments.lastOrNull { it.isAdded && it !is DialogFragment } }
    settle(frame) { top() is MomentContainerFragment }
    val container = top()!!
    val detail = ViewModelProvider(container).get(ProfileViewModel::class.java)
    settle(frame) { container.childFragmentManager.fragments.lastOrNull() is MomentDetailFragment && detail.user != null }
    return container.childFragmentManager.fragments.last()
}

/** From [activity]'s home screen by finger: the first moment → 广场; the square post composer's view. */
fun openSquarePost(activity: MainActivity): View {
    gatedTap(openFirstMoment(activity).requireView().findViewById(R.id.square_text))
    settle(frame) { activity.supportFragmentManager.fragments.lastOrNull { it.isAdded } is PublishFragment }
    return activity.supportFragmentManager.fragments.last { it.isAdded }.requireView()
}
