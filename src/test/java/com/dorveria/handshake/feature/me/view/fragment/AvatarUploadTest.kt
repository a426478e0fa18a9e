/*
 * Drives MainActivity under Robolectric as a signed-in user against a FakeServer, then checks what
 * the app sent to the server, stored for analytics or showed on screen. Each test signs in, points
 * the process-wide Retrofit clients at the fake server before the activity is built, walks from
 * the Me tab to the basic info editor, and asserts on server.requests, the analytics database or
 * the shown texts. Taps pass a process-wide gate that drops taps within 500 ms of the last, so
 * every test sleeps before tapping and again in its finally block. Each test then destroys the
 * activity and logs the shared session out, so the next test starts clean.
 */
package com.dorveria.handshake.feature.me.view.fragment

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.dorveria.handshake.FakeServer
import com.dorveria.handshake.R
import com.dorveria.handshake.activity.MainActivity
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.main.view.fragment.HomeTabFragment
import com.dorveria.handshake.fingerTap
import com.dorveria.handshake.gatedTap
import com.dorveria.handshake.openMeTab
import com.dorveria.handshake.shownTexts
import com.dorveria.handshake.settle
import com.dorveria.handshake.signInReturningUser
import com.google.android.material.tabs.TabLayout
import com.qiniu.android.storage.UploadManager
import com.sensorsdata.analytics.android.sdk.data.DbAdapter
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * Editing my profile's avatar, from the start as a returning user: Me → the avatar → 个人信息;
 * a picture picked for the avatar row is uploaded when the page is saved, and the account update
 * carries the address of the kept file.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xxhdpi")
class AvatarUploadTest {

    /**
     * Each settle step runs the main looper this far, so layout passes and posted work get their
     * turn between checks.
     */
    private val frame = Duration.ofMillis(20)

    @Test
    fun aPickedAvatarIsUploadedAndTheAccountUpdateCarriesItsKey() {
        // The same account JSON signs the user in and answers both GET and PUT /accounts, so the
        // page shows the same data before and after the save.
        val account = """{"uid":"u1","nickname":"小明","avatar":"https://img.test.example/a.jpg","gender":1,
            "country":"中国","province":"广东","city":"深圳","birthday":"1990/01/02","description":"你好"}"""
        signInReturningUser(account)
        val server = FakeServer(mapOf("GET /accounts" to account, "PUT /accounts" to account,
            "GET /qiniu/config" to """{"token":"tk","domain":"https://cdn.test.example"}"""))
        // These Retrofit clients are process-wide singletons and must point at the fake server
        // before the activity is built, or its first calls would miss the fake server.
        com.dorveria.handshake.network4.RetrofitClient.getInstance().setRetrofit(server.retrofit)
        com.dorveria.handshake.flashtalkv3.RetrofitClient.getInstance().setRetrofit(server.retrofit)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        val decor = activity.window.decorView
        // The last added fragment in the activity's manager is taken as the page on screen.
        fun top(): Fragment? = activity.supportFragmentManager.fragments.lastOrNull { it.isAdded }
        // Waits before and after the finger, so the tap lands on a laid-out view and the click it
        // posts has run before the next step.
        fun tap(view: View) {
            Thread.sleep(600) // taps within 500 ms of the last one are dropped
            settle(frame) { true } // what the screen was handed meanwhile lands first
            fingerTap(decor, view)
            settle(frame) { true }
        }
        try {
            settle(frame) { activity.secondaryFragment is HomeTabFragment }
            val home = (activity.secondaryFragment as HomeTabFragment).requireView()
            val bar = home.findViewById<TabLayout>(R.id.tab_layout)
            // The bottom bar's tabs are custom views; single picks the one labelled 我的 and fails
            // if no tab, or more than one, carries that label.
            tap((0 until bar.tabCount).map { bar.getTabAt(it)!!.customView!! }
                .single { it.findViewById<TextView>(R.id.tv_label).text == "我的" })
            // The pages slide over as a device's frames scroll them.
            val pager = home.findViewById<ViewPager>(R.id.view_pager)
            // Each frame calls computeScroll to move the pager's scroller one step. The wait ends
            // once the pager rests on the page: at this config the pager is 1080 px wide, so item
            // 2 rests at scrollX 2160.
            settle(frame) { pager.computeScroll(); pager.scrollX == pager.currentItem * pager.width }
            val me = (activity.secondaryFragment as HomeTabFragment).childFragmentManager.fragments
                .single { it is MeTabFragment }.requireView().findViewById<RecyclerView>(R.id.recycler_view)
            // Waits until the Me list has bound its first row, which holds the web part and the
            // avatar.
            settle(frame) { me.findViewHolderForAdapterPosition(0) != null }
            // The page's rows show once its web part has loaded, as a device reports.
            val web = me.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<WebView>(R.id.web_view)
            // Robolectric's WebView loads nothing, so the test calls the registered client's
            // onPageFinished itself with the view's current url.
            shadowOf(web).webViewClient.onPageFinished(web, web.url)
            // The avatar is looked up afresh each frame, because the row can be rebound once the
            // page reports it has loaded.
            settle(frame) { me.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<View>(R.id.image_view_avatar) != null }
            tap(me.findViewHolderForAdapterPosition(0)!!.itemView.findViewById(R.id.image_view_avatar))
            settle(frame) { top() is EditBasicInfoFragment }
            val page = top() as EditBasicInfoFragment
            val rows = page.requireView().findViewById<RecyclerView>(R.id.recycler_view)
            settle(frame) { rows.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<View>(R.id.icon) != null }
            tap(rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById(R.id.icon))

            // The album hands back a picture the user chose.
            val picked = File(activity.cacheDir, "album.png").apply {
                // An 800 × 600 ARGB bitmap written as PNG; the PNG format ignores the quality of
                // 100.
                outputStream().use { Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
            // The avatar row's tap started an activity for a result; asserting ACTION_PICK checks
            // that it asked the album.
            val request = shadowOf(activity).nextStartedActivityForResult
            assertEquals(Intent.ACTION_PICK, request.intent.action)
            // Answers that request as the album would, with RESULT_OK and the file's Uri, so the
            // app goes on to scale the picture.
            shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
            settle(frame) { File(activity.cacheDir, "image").list()?.isNotEmpty() == true } // the picker's scaled copy

            tap(page.requireView().findViewById(R.id.save))
            // Saving triggers the config fetch, the upload and then the account update; the test
            // waits only for the update to arrive.
            settle(frame) { server.requests.any { it.startsWith("PUT /accounts") } }
            // single also checks that the save sent exactly one account update.
            val update = server.requests.single { it.startsWith("PUT /accounts") }
            // The user_avatar value must start with the domain that GET /qiniu/config returned.
            val avatar = JSONObject(update.substringAfter("PUT /accounts ")).getString("user_avatar")
            assertTrue(avatar, avatar.startsWith("https://cdn.test.example/"))
            // The key in the address names the kept copy of the picked picture.
            val scaled = File(activity.cacheDir, "image").listFiles()!!.single()
            // The part after the last '/' is the key of the file kept in UploadManager.STORE;
            // equal bytes show that the scaled copy was uploaded, not the 800 × 600 original.
            assertArrayEquals(scaled.readBytes(), File(UploadManager.STORE, avatar.substringAfterLast('/')).readBytes())
            // The upload config must be fetched before the account update goes out.
            assertTrue(server.requests.indexOf("GET /qiniu/config") < server.requests.indexOf(update))
        } finally {
            Thread.sleep(600) // the tap gate is process-wide
            controller.pause().stop().destroy()
            UserSession.logout()
        }
    }

    /** The 三观测试 row reports one click per tap, none for being shown. */
    @Test
    fun theWorldviewTestRowReportsItsClickOnlyWhenTapped() {
        // Signs in with the default account; only the nickname comes back from GET /accounts.
        signInReturningUser()
        val server = FakeServer(mapOf("GET /accounts" to """{"uid":"u1","nickname":"小明"}"""))
        com.dorveria.handshake.network4.RetrofitClient.getInstance().setRetrofit(server.retrofit)
        com.dorveria.handshake.flashtalkv3.RetrofitClient.getInstance().setRetrofit(server.retrofit)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        try {
            gatedTap(openMeTab(activity, R.id.image_view_avatar).findViewById(R.id.image_view_avatar))
            settle(frame) { activity.supportFragmentManager.fragments.lastOrNull { it.isAdded } is EditBasicInfoFragment }
            val rows = activity.supportFragmentManager.fragments.last { it.isAdded }.requireView().findViewById<RecyclerView>(R.id.recycler_view)
            // A lambda, so that each call searches the rows currently attached and still finds the
            // row after it has been rebound.
            val row = { (0 until rows.childCount).map { rows.getChildAt(it) }.firstOrNull { "三观测试" in shownTexts(it) } }
            settle(frame) { row() != null }
            // Lets the event the row records when it is shown be stored before the tap time is
            // taken, so it falls below tapped.
            Thread.sleep(300) // what the shown row reports is stored first
            val tapped = System.currentTimeMillis()
            gatedTap(row()!!)
            // Reads the stored analytics events, up to 100 of them. Element 1 of what
            // generateDataString returns is parsed as a JSON array; a null result gives an empty
            // list.
            val kept = { JSONArray(DbAdapter.getInstance().generateDataString("events", 100)?.get(1) ?: "[]") }
            // Keeps only the events for this page and this row's content.
            val clicks = { (0 until kept().length()).map { kept().getJSONObject(it) }.filter { it.getJSONObject("properties")
                .let { p -> p.optString("page_name") == "个人信息" && p.optString("element_content") == "三观测试" } } }
            settle { clicks().any { it.getLong("time") >= tapped } }
            // listOf(true) demands exactly one matching event overall, dated at or after the tap,
            // so being shown recorded none.
            assertEquals(listOf(true), clicks().map { it.getLong("time") >= tapped })
        } finally {
            Thread.sleep(600) // the tap gate is process-wide
            controller.pause().stop().destroy()
            UserSession.logout()
        }
    }

    /** 个人信息 shows a birthday the server gives as "1990年01月02日" and the saved bio. */
    @Test
    fun theProfilePageShowsAChineseBirthdayAndTheBio() {
        // The birthday comes in the 年月日 form, not the 1990/01/02 form of the first test.
        val account = """{"uid":"u1","nickname":"小明","gender":1,"birthday":"1990年01月02日","description":"你好"}"""
        signInReturningUser(account)
        val server = FakeServer(mapOf("GET /accounts" to account))
        com.dorveria.handshake.network4.RetrofitClient.getInstance().setRetrofit(server.retrofit)
        com.dorveria.handshake.flashtalkv3.RetrofitClient.getInstance().setRetrofit(server.retrofit)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        try {
            val me = openMeTab(activity, R.id.image_view_avatar)
            gatedTap(me.findViewById(R.id.image_view_avatar))
            settle(frame) { activity.supportFragmentManager.fragments.lastOrNull { it.isAdded } is EditBasicInfoFragment }
            val rows = activity.supportFragmentManager.fragments.last { it.isAdded }.requireView().findViewById<RecyclerView>(R.id.recycler_view)
            // 个人简介 appearing means the rows are bound, so the check below sees their values.
            settle(frame) { shownTexts(rows).contains("个人简介") }
            assertTrue(shownTexts(rows).toString(), shownTexts(rows).containsAll(listOf("1990年01月02日", "你好")))
        } finally {
            Thread.sleep(600) // the tap gate is process-wide
            controller.pause().stop().destroy()
            UserSession.logout()
        }
    }
}
