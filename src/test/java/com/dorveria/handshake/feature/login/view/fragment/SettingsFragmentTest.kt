package com.dorveria.handshake.feature.login.view.fragment

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.FakeServer
import com.dorveria.handshake.R
import com.dorveria.handshake.activity.MainActivity
import com.dorveria.handshake.blacklist.list.BlacklistFragment
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.customview.VerificationCodeView
import com.dorveria.handshake.common.view.dialogfragment.ShareWXWebpageDialogFragment
import com.dorveria.handshake.feature.browser.view.fragment.BrowserFragment
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.login.view.dialogfragment.UnbindConfirmDialogFragment
import com.dorveria.handshake.feature.login.view.dialogfragment.UnbindWeixinOrMobileDialogFragment
import com.dorveria.handshake.feature.main.view.fragment.HomeTabFragment
import com.dorveria.handshake.feature.me.view.fragment.HelpFragment
import com.dorveria.handshake.feature.me.view.fragment.MeTabFragment
import com.dorveria.handshake.feature.update.view.dialogfragment.UpdateAppDialogFragment
import com.dorveria.handshake.navigation.args.IntEvent
import com.dorveria.handshake.fingerTap
import com.dorveria.handshake.settle
import com.dorveria.handshake.signInReturningUser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import com.google.android.material.tabs.TabLayout
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.time.Duration

/**
 * Settings; unbind WeChat or phone, from the start as a returning user: Me →
 * settings; each entrance row opens or does what its title names, the unbind sheet's choices go on.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xxhdpi")
class SettingsFragmentTest {

    private val frame = Duration.ofMillis(20) // lets layout passes run
    private val answers = mutableMapOf<String, String>()
    private val server = FakeServer(answers)
    private lateinit var controller: ActivityController<MainActivity>
    private val activity get() = controller.get()
    private lateinit var list: RecyclerView

    private fun top(): Fragment? = activity.supportFragmentManager.fragments.lastOrNull { it.isAdded }

    private fun <T : Fragment> await(type: Class<T>): T = settle(frame) { type.isInstance(top()) }.let { type.cast(top())!! }

    private fun tap(view: View) {
        Thread.sleep(600) // taps within 500 ms of the last one are dropped
        settle(frame) { true } // a layout pass
        fingerTap(view.rootView, view)
        settle(frame) { true } // the click a tap posts
    }

    private fun row(title: String): View = (0 until list.adapter!!.itemCount).firstNotNullOf { i ->
        list.scrollToPosition(i)
        settle(frame) { list.findViewHolderForAdapterPosition(i) != null }
        list.findViewHolderForAdapterPosition(i)!!.itemView.takeIf { it.findViewById<TextView?>(R.id.settings_title)?.text == title }
    }

    /** The code screen that opened; the user types the SMS code. */
    private fun enterCode() = await(VerificationCodeFragment::class.java).requireView()
        .findViewById<VerificationCodeView>(R.id.verification_code_view).setEditTextContent("1234")

    @Before
    fun startLoggedIn() {
        signInReturningUser("""{"uid":"u1","mobile":"13800000000"}""")
        listOf(com.dorveria.handshake.network4.RetrofitClient.getInstance()::setRetrofit,
            com.dorveria.handshake.network3.ApiClient.getInstance()::setRetrofit,
            com.dorveria.handshake.client2.ApiClient.getInstance()::setRetrofit).forEach { it(server.retrofit) }
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        settle(frame) { activity.secondaryFragment is HomeTabFragment }
        val home = activity.secondaryFragment as HomeTabFragment
        tap(home.requireView().findViewById<TabLayout>(R.id.tab_layout).getTabAt(3)!!.customView!!)
        // A device draws the window each frame: the pager moves to the tab's page in its draws.
        settle(Duration.ofSeconds(1)) { true }
        activity.window.decorView.let { it.draw(Canvas(Bitmap.createBitmap(it.width, it.height, Bitmap.Config.ARGB_8888))) }
        // The Me page shows the account's rows once its web part has loaded, as a device reports.
        val me = home.childFragmentManager.fragments.single { it is MeTabFragment }.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        val web = me.findViewById<WebView>(R.id.web_view)
        shadowOf(web).webViewClient.onPageFinished(web, web.url)
        File(activity.cacheDir, "c/x.bin").apply { parentFile!!.mkdirs() }.writeBytes(ByteArray(2000))
        tap(settle(frame) { me.findViewById<View>(R.id.image_view_message) != null }.let { me.findViewById(R.id.image_view_message) })
        list = await(SettingsFragment::class.java).requireView().findViewById(R.id.settings_recycler_view)
    }

    @After
    fun close() {
        Thread.sleep(600) // the tap gate is process-wide: leave it open for the next test
        controller.pause().stop().destroy()
        UserSession.logout() // the session is process-wide
    }

    @Test
    fun eachEntranceRowOpensOrDoesWhatItsTitleNames() {
        val settings = top() as SettingsFragment
        fun tap(title: String) = row(title).also { tap(it) }
        /** What the tap put on top; a screen is closed again, a dialog is left to the caller. */
        fun <T : Fragment> opened(title: String, type: Class<T>): T {
            tap(title)
            return await(type).also { if (it !is androidx.fragment.app.DialogFragment) activity.supportFragmentManager.popBackStackImmediate() }
        }

        val phone = opened("手机号", UnbindWeixinOrMobileDialogFragment::class.java)
        assertEquals("手机号", phone.requireArguments().getString("type"))
        assertTrue(phone.requireArguments().getBoolean("show_change_mobile"))
        phone.dismissAllowingStateLoss()
        val weixin = opened("微信", UnbindWeixinOrMobileDialogFragment::class.java)
        assertFalse(weixin.requireArguments().getBoolean("show_change_mobile"))
        weixin.dismissAllowingStateLoss()
        opened("黑名单", BlacklistFragment::class.java)
        opened("关于我们", HelpFragment::class.java)
        val page = opened("关注递爪公号", BrowserFragment::class.java)
        assertEquals("https://web.example/webview/applyparlor", page.requireArguments().getString("url"))

        // The update check the start runs, asked for here: a newer version is offered.
        answers["GET /android/Handshake/official.json"] = """{"version":999,"version_name":"9.9"}"""
        opened("检查更新", UpdateAppDialogFragment::class.java).dismissAllowingStateLoss()

        // The row shows the size of the cache that its tap clears.
        val cacheSize = row("清除缓存").findViewById<TextView>(R.id.settings_subtitle)
        assertNotEquals("0 B", cacheSize.text.toString())
        tap("清除缓存")
        assertEquals("0 B", cacheSize.text.toString())
        assertFalse(File(activity.cacheDir, "c").exists())

        // Recommending the app shares the invitation from the settings page (WeChat is not
        // installed here, so the share reports that back to the page).
        val shares = mutableListOf<Int>()
        val sub = RxBus.observe(IntEvent::class.java).subscribe { shares += it.code }
        val share = opened("向好友推荐递爪", ShareWXWebpageDialogFragment::class.java)
        tap(share.requireView().findViewById(R.id.wechat))
        settle(frame) { settings.hashId in shares }
        sub.unsubscribe()
        assertTrue(settings.hashId in shares)
    }

    @Test
    fun theBackShowsAndAnUpdatePromptThatIsNotForcedClosesByFinger() {
        val back = top()!!.requireView().findViewById<ImageView>(R.id.fd_back_button)
        assertTrue(back.isShown && back.drawable != null && minOf(back.width, back.height) >= 24 * back.resources.displayMetrics.density)

        answers["GET /android/Handshake/official.json"] = """{"version":999,"version_name":"9.9"}"""
        tap(row("检查更新"))
        val prompt = await(UpdateAppDialogFragment::class.java)
        tap(prompt.requireView().findViewById(R.id.image_view_close))
        settle(frame) { !prompt.isAdded }
        assertFalse(prompt.isAdded)
    }

    @Test
    fun theUnbindSheetRemovesTheWeixinOrTheMobileBinding() {
        // WeChat: the call the code has, with the session's token; the row then shows none.
        answers["DELETE /weixin/bind"] = "{}"
        tap(row("微信"))
        val sheet = await(UnbindWeixinOrMobileDialogFragment::class.java).requireView()
        assertFalse(sheet.findViewById<View>(R.id.tv_change_mobile).isShown) // offered for the phone only
        tap(sheet.findViewById(R.id.tv_unbind))
        tap(await(UnbindConfirmDialogFragment::class.java).requireView().findViewById(R.id.btn_confirm))
        settle(frame) { row("微信").findViewById<TextView>(R.id.settings_subtitle).text.isEmpty() }
        assertEquals("", row("微信").findViewById<TextView>(R.id.settings_subtitle).text.toString())
        assertTrue(server.requests.any { it.startsWith("DELETE /weixin/bind") })

        // The phone: a code to the account's number, checked, then the binding goes and so does the session.
        answers += mapOf("POST /mobile/verification" to """{"ok":true}""", "POST /self/mobile/verify" to """{"ok":true}""",
            "DELETE /mobile/bind" to "{}")
        tap(row("手机号"))
        tap(await(UnbindWeixinOrMobileDialogFragment::class.java).requireView().findViewById(R.id.tv_unbind))
        tap(await(UnbindConfirmDialogFragment::class.java).requireView().findViewById(R.id.btn_confirm))
        enterCode()
        settle(frame) { !UserSession.isLoggedIn() }
        assertEquals(listOf("POST /mobile/verification {\"mobile\":\"13800000000\"}", "POST /self/mobile/verify {\"code\":\"1234\"}", "DELETE /mobile/bind"),
            server.requests.filter { "mobile/" in it })
        assertFalse(UserSession.isLoggedIn())
    }

    @Test
    fun changingToANumberAnotherAccountHoldsOpensTheMergeScreen() {
        answers += mapOf("POST /mobile/verification" to """{"ok":true}""", "POST /self/mobile/verify" to """{"ok":true}""",
            "PUT /mobile/bind" to """{"ok":false,"account":{"nickname":"Ann","mobile":"13900000000"},"merged":{"nickname":"Bob","mobile":"13800000000"}}""")
        tap(row("手机号"))
        tap(await(UnbindWeixinOrMobileDialogFragment::class.java).requireView().findViewById(R.id.tv_change_mobile))
        enterCode() // the current number's code
        val bind = await(BindMobileFragment::class.java)
        bind.requireView().findViewById<EditText>(R.id.et_mobile).setText("13900000000")
        tap(bind.requireView().findViewById(R.id.tv_next))
        settle(frame) { (top() as? VerificationCodeFragment)?.arguments?.getString("verification_code_type") == "change_mobile_second" }
        enterCode() // the new number's code

        val merge = await(DoubleAccountFragment::class.java)
        val cards = listOf(R.id.layout_double_account_first, R.id.layout_double_account_second).map { merge.requireView().findViewById<View>(it) }
        assertEquals(listOf("Ann", "Bob"), cards.map { c -> listOf("Ann", "Bob").single { it in c.findViewById<TextView>(R.id.txt_nickname).text } })
        // "登录并解绑" leaves the change and asks for a login to the other account.
        tap(cards[1].findViewById(R.id.btn_submit))
        await(WeixinLoginFragment::class.java)
        assertFalse(activity.supportFragmentManager.fragments.any { it is DoubleAccountFragment || it is BindMobileFragment })
    }

    @Test
    fun aRateLimitedCodeForTheNewNumberStillOpensTheChangesSecondStep() {
        answers += mapOf("POST /mobile/verification" to """{"ok":true}""", "POST /self/mobile/verify" to """{"ok":true}""")
        val codes = mutableMapOf<String, Int>()
        val limited = FakeServer(answers, codes = codes)
        listOf(com.dorveria.handshake.network4.RetrofitClient.getInstance()::setRetrofit,
            com.dorveria.handshake.network3.ApiClient.getInstance()::setRetrofit,
            com.dorveria.handshake.client2.ApiClient.getInstance()::setRetrofit).forEach { it(limited.retrofit) }
        tap(row("手机号"))
        tap(await(UnbindWeixinOrMobileDialogFragment::class.java).requireView().findViewById(R.id.tv_change_mobile))
        enterCode() // the current number's code
        val bind = await(BindMobileFragment::class.java)
        // The new number's code request is rate limited; the code screen still opens, showing the limit.
        answers["POST /mobile/verification"] = """{"code":"frequency_limit_exceeded","message":"太频繁"}"""
        codes["POST /mobile/verification"] = 400
        bind.requireView().findViewById<EditText>(R.id.et_mobile).setText("13900000000")
        tap(bind.requireView().findViewById(R.id.tv_next))
        settle(frame) { (top() as? VerificationCodeFragment)?.arguments?.getString("mobile") == "13900000000" }
        assertEquals("change_mobile_second", (top() as VerificationCodeFragment).arguments?.getString("verification_code_type"))
    }
}
