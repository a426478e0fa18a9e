package com.dorveria.handshake.feature.login.view.fragment

import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.dorveria.handshake.FakeServer
import com.dorveria.handshake.R
import com.dorveria.handshake.activity.MainActivity
import com.dorveria.handshake.common.view.customview.VerificationCodeView
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.finishFirstStart
import com.dorveria.handshake.fingerTap
import com.dorveria.handshake.settle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

/**
 * Log in, as a logged-out user asked to log in from the start: the WeChat page and the
 * phone page show their protocol line in the two colours the code gives, and the code page names
 * the number the code went to, and offers feedback, in words rather than resource names; the four
 * digits typed into its code field read whole.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xxhdpi")
@RunWith(RobolectricTestRunner::class)
class LoginPageTextsTest {

    private val frame = Duration.ofMillis(20)

    /** The colour of the span that covers [part] of this text. */
    private fun TextView.colourOf(part: String): Int? = (text as Spanned).let { s ->
        s.getSpans(0, s.length, ForegroundColorSpan::class.java)
            .singleOrNull { s.getSpanStart(it) <= text.indexOf(part) && s.getSpanEnd(it) >= text.indexOf(part) + part.length }?.foregroundColor
    }

    @Test
    fun loginPagesShowTheirProtocolLineAndTheCodePageTheNumber() {
        finishFirstStart()
        val server = FakeServer(mapOf("POST /mobile/verification" to """{"ok":true}"""))
        listOf(com.dorveria.handshake.auth3.ApiClient.getInstance()::setRetrofit,
            com.dorveria.handshake.network3.ApiClient.getInstance()::setRetrofit,
            com.dorveria.handshake.network4.RetrofitClient.getInstance()::setRetrofit).forEach { it(server.retrofit) }
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        fun top(): Fragment? = activity.supportFragmentManager.fragments.lastOrNull { it.isAdded }
        fun <T : Fragment> await(type: Class<T>): T = settle(frame) { type.isInstance(top()) }.let { type.cast(top())!! }
        fun colour(res: Int) = ContextCompat.getColor(activity, res)
        try {
            UserSession.requireLogin("login_source_personal_center")
            val weixin = await(WeixinLoginFragment::class.java).requireView()
            val protocol = weixin.findViewById<TextView>(R.id.tv_txt)
            assertEquals("登录即同意《隐私政策》", protocol.text.toString())
            assertEquals(colour(R.color.clickable_text_color_normal), protocol.colourOf("登录即同意"))
            assertEquals(colour(R.color.clickable_text_color_press), protocol.colourOf("《隐私政策》"))

            fingerTap(activity.window.decorView, weixin.findViewById(R.id.txt_mobile))
            val mobile = await(MobileLoginFragment::class.java).requireView()
            val privacy = mobile.findViewById<TextView>(R.id.tv_bird_privacy)
            assertEquals("登录即同意《隐私政策》", privacy.text.toString())
            assertEquals(colour(R.color.black_333333), privacy.colourOf("登录即同意"))
            assertEquals(colour(R.color.link_blue), privacy.colourOf("《隐私政策》"))

            mobile.findViewById<EditText>(R.id.et_phone).setText("13800000000")
            Thread.sleep(600) // a second tap within 500 ms is dropped
            fingerTap(activity.window.decorView, mobile.findViewById(R.id.tv_next))
            val code = await(VerificationCodeFragment::class.java).requireView()
            val sentTo = code.findViewById<TextView>(R.id.error)
            assertEquals("验证码已发送至 13800000000", sentTo.text.toString())
            assertEquals(colour(R.color.normal_phone_number), sentTo.colourOf("13800000000"))
            val feedback = code.findViewById<TextView>(R.id.feedback_text)
            assertEquals("收不到验证码？点此反馈", feedback.text.toString())
            assertEquals(colour(R.color.important_blue), feedback.colourOf("点此反馈"))

            val field = code.findViewById<VerificationCodeView>(R.id.verification_code_view).editText
            Thread.sleep(600) // a second tap within 500 ms is dropped
            fingerTap(activity.window.decorView, field)
            "1234".forEach { activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0 + (it - '0'))) }
            settle(frame) { !field.isLayoutRequested }
            assertEquals("1234", field.text.toString())
            assertTrue("${field.width}px field for the digits", field.width - field.totalPaddingLeft - field.totalPaddingRight >= field.paint.measureText("1234"))
        } finally {
            Thread.sleep(600) // the tap gate is process-wide: leave it open for the next test
            controller.pause().stop().destroy()
        }
    }
}
