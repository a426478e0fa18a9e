package com.dorveria.handshake.feature.login.view.fragment

import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.FakeServer
import com.dorveria.handshake.R
import com.dorveria.handshake.activity.MainActivity
import com.dorveria.handshake.common.view.customview.VerificationCodeView
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.login.view.dialogfragment.BindWeixinDialogFragment
import com.dorveria.handshake.finishFirstStart
import com.dorveria.handshake.fingerTap
import com.dorveria.handshake.settle
import com.dorveria.handshake.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/**
 * Log in with WeChat; bind a phone or skip binding WeChat, merge two accounts, from
 * the start as a logged-out user with WeChat installed; WeChat's reply is handed to WXEntryActivity as the SDK
 * hands it, the server's answers come from FakeServer.
 */
@RunWith(RobolectricTestRunner::class)
class WeixinLoginFragmentTest {

    private val frame = Duration.ofMillis(20)
    private val answers = mutableMapOf("GET /weixin/access_token" to """{"access_token":"wt","openid":"o1"}""",
        "POST /mobile/verification" to """{"ok":true}""")
    private val codes = mutableMapOf<String, Int>()
    private val server = FakeServer(answers, codes = codes)
    private lateinit var controller: ActivityController<MainActivity>

    private fun top(): Fragment? = controller.get().supportFragmentManager.fragments.lastOrNull { it.isAdded }

    private fun <T : Fragment> await(type: Class<T>): T = settle(frame) { type.isInstance(top()) }.let { type.cast(top())!! }

    private fun tap(view: View) {
        Thread.sleep(600) // taps within 500 ms of the last one are dropped
        settle(frame) { true } // a layout pass
        fingerTap(view.rootView, view)
        settle(frame) { true } // the click a tap posts
    }

    @Before
    fun startLoggedOut() {
        finishFirstStart()
        // WeChat on the device, signed as the SDK checks (its certificate is in the SDK's class).
        val sdk = String(WXAPIFactory::class.java.getResourceAsStream("WXApiImplComm.class")!!.readBytes(), Charsets.ISO_8859_1)
        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(PackageInfo().apply {
            packageName = "com.tencent.mm"
            signatures = arrayOf(Signature(Regex("308202eb[0-9a-f]+").find(sdk)!!.value))
        })
        listOf(com.dorveria.handshake.auth3.ApiClient.getInstance()::setRetrofit,
            com.dorveria.handshake.network3.ApiClient.getInstance()::setRetrofit,
            com.dorveria.handshake.network4.RetrofitClient.getInstance()::setRetrofit).forEach { it(server.retrofit) }
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    @After
    fun close() {
        Thread.sleep(600) // the tap gate is process-wide: leave it open for the next test
        controller.pause().stop().destroy()
        UserSession.logout() // the session is process-wide
    }

    /** A screen asks for a login; the user signs in with WeChat, and WeChat answers. */
    private fun weixinLogin() {
        UserSession.requireLogin("login_source_personal_center")
        tap(await(WeixinLoginFragment::class.java).requireView().findViewById(R.id.img_wx))
        Robolectric.buildActivity(WXEntryActivity::class.java).create().get().onResp(SendAuth.Resp().apply { errCode = 0; code = "c1" })
    }

    /** The user enters a number, then the SMS code sent to it. */
    private fun bindMobile() {
        val bind = await(BindMobileFragment::class.java)
        bind.requireView().findViewById<EditText>(R.id.et_mobile).setText("13800000000")
        tap(bind.requireView().findViewById(R.id.tv_next))
        await(VerificationCodeFragment::class.java).requireView().findViewById<VerificationCodeView>(R.id.verification_code_view)
            .setEditTextContent("1234")
    }

    @Test
    fun weixinSignUpBindsAMobileAndLogsIn() {
        answers["POST /oauth/jwt"] = """{"code":"user_not_found","message":"用户不存在"}"""
        codes["POST /oauth/jwt"] = 401
        weixinLogin()
        settle(frame) { top() is BindMobileFragment }
        answers["POST /oauth/jwt"] = """{"access_token":"t2","uid":"u2"}"""
        codes.clear()
        answers["GET /accounts"] = """{"uid":"u2","mobile":"13800000000"}"""
        bindMobile()

        settle(frame) { UserSession.isLoggedIn() }
        assertEquals("u2", UserSession.getAccount()?.uid)
        assertTrue(server.requests.any { it.startsWith("POST /oauth/jwt") && "\"auth_approach\":\"both\"" in it
                && "\"mobile\":\"o1\"" in it && "\"code_type\":\"13800000000\"" in it && "\"code\":\"1234\"" in it })
        settle(frame) { top() !is VerificationCodeFragment }
        assertFalse(controller.get().supportFragmentManager.fragments.any { it is BindMobileFragment || it is WeixinLoginFragment })
    }

    @Test
    fun aNumberBoundToAnotherAccountOpensTheMergeScreen() {
        // A WeChat account without a phone binds one that another account holds.
        answers["POST /oauth/jwt"] = """{"access_token":"t3","uid":"u3"}"""
        answers["GET /accounts"] = """{"uid":"u3"}"""
        answers["POST /mobile/bind"] = """{"ok":false,"account":{"nickname":"Ann","mobile":"13800000000"},
            "merged":{"nickname":"Bob","mobile":"13900000000"}}"""
        weixinLogin()
        bindMobile()

        val merge = await(DoubleAccountFragment::class.java)
        val cards = listOf(R.id.layout_double_account_first, R.id.layout_double_account_second).map { merge.requireView().findViewById<View>(it) }
        fun TextView.string() = text.toString()
        assertEquals(listOf("Ann", "Bob"), cards.map { c -> listOf("Ann", "Bob").single { it in c.findViewById<TextView>(R.id.txt_nickname).string() } })
        assertTrue("138****0000" in cards[0].findViewById<TextView>(R.id.txt_mobile_number).string())
        assertEquals(listOf("去解绑", "登录并解绑"), cards.map { it.findViewById<TextView>(R.id.btn_submit).string() })

        // "去解绑" opens the settings of the account that holds the number, showing its WeChat row.
        tap(cards[0].findViewById(R.id.btn_submit))
        val list = await(SettingsFragment::class.java).requireView().findViewById<RecyclerView>(R.id.settings_recycler_view)
        settle(frame) { list.childCount == 1 }
        assertEquals(listOf("微信", "Ann"), listOf(R.id.settings_title, R.id.settings_subtitle).map { list.getChildAt(0).findViewById<TextView>(it).string() })
    }

    @Test
    fun aMobileLoginThatSkipsTheWeixinBindLogsInWithoutIt() {
        answers["POST /oauth/jwt"] = """{"access_token":"t5","uid":"u5"}"""
        answers["GET /accounts"] = """{"uid":"u5","is_wx_bound":false}"""
        tap(bindDialogAfterMobileLogin().findViewById(R.id.view_close_button))

        settle(frame) { UserSession.isLoggedIn() }
        assertEquals("u5", UserSession.getAccount()?.uid)
        assertTrue(server.requests.any { it.startsWith("POST /oauth/jwt") && "mobile_without_weixin" in it })
    }

    @Test
    fun aMobileLoginBindingAWeixinAnotherAccountHoldsOpensTheMergeScreen() {
        // A phone account without WeChat logs in, and binds a WeChat that another account holds.
        answers["POST /oauth/jwt"] = """{"access_token":"t4","uid":"u4"}"""
        answers["GET /accounts"] = """{"uid":"u4","is_wx_bound":false}"""
        answers["POST /weixin/bind"] = """{"ok":false,"account":{"nickname":"Ann","mobile":"13800000000"},
            "merged":{"nickname":"Bob","mobile":"13900000000"}}"""
        tap(bindDialogAfterMobileLogin().findViewById(R.id.btn_back))
        Robolectric.buildActivity(WXEntryActivity::class.java).create().get().onResp(SendAuth.Resp().apply { errCode = 0; code = "c2" })

        val merge = await(DoubleAccountFragment::class.java)
        val cards = listOf(R.id.layout_double_account_first, R.id.layout_double_account_second).map { merge.requireView().findViewById<View>(it) }
        assertEquals(listOf("Ann", "Bob"), cards.map { c -> listOf("Ann", "Bob").single { it in c.findViewById<TextView>(R.id.txt_nickname).text } })
        // "去解绑" opens the settings of the account that holds the WeChat, showing its phone row.
        tap(cards[0].findViewById(R.id.btn_submit))
        val list = await(SettingsFragment::class.java).requireView().findViewById<RecyclerView>(R.id.settings_recycler_view)
        settle(frame) { list.childCount == 1 }
        assertEquals("138****0000", list.getChildAt(0).findViewById<TextView>(R.id.settings_subtitle).text.toString())
        // Back on the merge screen, "登录并解绑" returns to the WeChat login.
        controller.get().supportFragmentManager.popBackStackImmediate()
        tap(await(DoubleAccountFragment::class.java).requireView().findViewById<View>(R.id.layout_double_account_second).findViewById(R.id.btn_submit))
        await(WeixinLoginFragment::class.java)
    }

    /** Logs in by phone from the login page as a user does, up to the bind-WeChat dialog that follows; returns its view. */
    private fun bindDialogAfterMobileLogin(): View {
        UserSession.requireLogin("login_source_personal_center")
        tap(await(WeixinLoginFragment::class.java).requireView().findViewById(R.id.txt_mobile))
        val login = await(MobileLoginFragment::class.java)
        login.requireView().findViewById<EditText>(R.id.et_phone).setText("13800000000")
        tap(login.requireView().findViewById(R.id.tv_next))
        await(VerificationCodeFragment::class.java).requireView().findViewById<VerificationCodeView>(R.id.verification_code_view)
            .setEditTextContent("1234")
        settle(frame) { top() is BindWeixinDialogFragment }
        return top()!!.requireView()
    }
}
