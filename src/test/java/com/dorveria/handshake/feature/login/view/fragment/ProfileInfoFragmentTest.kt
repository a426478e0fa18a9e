package com.dorveria.handshake.feature.login.view.fragment

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.FakeServer
import com.dorveria.handshake.R
import com.dorveria.handshake.activity.MainActivity
import com.dorveria.handshake.boards.BoardsClient
import com.dorveria.handshake.common.model.bus.PrefsStore
import com.dorveria.handshake.common.view.customview.VerificationCodeView
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.profilecollector.view.customview.LocationChooserView
import com.dorveria.handshake.feature.profilecollector.view.fragment.LocationChooserFragment
import com.dorveria.handshake.fingerTap
import com.dorveria.handshake.settle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.time.Duration
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Date
import java.util.Locale

/**
 * Complete the profile after sign-up, from the start as a new user: the start flow's
 * phone sign-up leads to the profile form; a finger picks the gender, then a random avatar of it;
 * the city row opens the city picker, and the picked city shows in the row; the birthday row opens
 * the date picker, whose buttons read 取消 and 确定.
 */
@RunWith(RobolectricTestRunner::class)
class ProfileInfoFragmentTest {

    @Test
    fun theCityRowOpensThePickerAndShowsItsChoice() {
        PrefsStore.putBoolean("is_privacy_policy_confirmed", true)
        PrefsStore.putBoolean("isfirststart", true)
        // An account created just now, as the server's clock tells: a sign-up.
        val created = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.getDefault()).format(Date())
        val server = FakeServer(mapOf("POST /mobile/verification" to """{"ok":true}""",
            "POST /oauth/jwt" to """{"access_token":"t1","uid":"u1"}""",
            "GET /boards/app_system_default_avatar" to """{"values":[{"gender":0,"avatar":"https://a.test/m.png"},{"gender":1,"avatar":"https://a.test/f.png"}]}""",
            "GET /accounts" to """{"uid":"u1","date_created":"$created"}"""),
            headers = mapOf("Date" to DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC))))
        listOf(com.dorveria.handshake.network3.ApiClient.getInstance()::setRetrofit,
            com.dorveria.handshake.network4.RetrofitClient.getInstance()::setRetrofit, BoardsClient.getInstance()::setRetrofit).forEach { it(server.retrofit) }
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        fun <T : Fragment> await(type: Class<T>): T {
            settle(Duration.ofMillis(100)) { controller.get().supportFragmentManager.fragments.any { type.isInstance(it) && it.isResumed } }
            return controller.get().supportFragmentManager.fragments.filterIsInstance(type).last()
        }
        fun tap(view: View) {
            Thread.sleep(600) // a tap within 500 ms of the last is dropped
            settle(Duration.ofMillis(20)) { true } // a layout pass
            fingerTap(view.rootView, view)
            settle(Duration.ofMillis(20)) { true } // the click a tap posts
        }
        try {
            // The start flow asks the new user to sign in by phone.
            val login = await(MobileLoginFragment::class.java).requireView()
            login.findViewById<EditText>(R.id.et_phone).setText("13800000000")
            tap(login.findViewById(R.id.tv_next))
            await(VerificationCodeFragment::class.java).requireView().findViewById<VerificationCodeView>(R.id.verification_code_view)
                .setEditTextContent("1234")

            val form = await(ProfileInfoFragment::class.java).requireView().findViewById<RecyclerView>(R.id.recycler_view)
            fun <T : View> row(id: Int): T { settle(Duration.ofMillis(20)) { form.findViewById<View>(id) != null }
                return form.findViewById(id) }
            fun cityRow() = row<TextView>(R.id.tvFragmentCompleteUserInfoLocate)
            // The gender comes first: the random avatar picks one of that gender.
            tap(row(R.id.ivFragmentCompleteUserInfoFemale))
            settle(Duration.ofMillis(20)) { row<View>(R.id.ivFragmentCompleteUserInfoFemale).isSelected }
            assertFalse(row<View>(R.id.ivFragmentCompleteUserInfoMale).isSelected)
            tap(row(R.id.tvFragmentCompleteUserInfoDesc))
            settle(Duration.ofMillis(20)) { row<View>(R.id.ivFragmentCompleteUserInfo).isShown }
            assertTrue(row<View>(R.id.ivFragmentCompleteUserInfo).run { isShown && width > 0 })
            tap(cityRow())
            val picker = await(LocationChooserFragment::class.java).requireView()
            val choice = picker.findViewById<LocationChooserView>(R.id.location_view).location
            tap(picker.findViewById<TextView>(R.id.primary_container_show_country_and_city))

            await(ProfileInfoFragment::class.java)
            assertEquals("${choice.getProvince()} ${choice.getCity()}", cityRow().text.toString())

            tap(row(R.id.tvFragmentCompleteUserInfoMore))
            val bar = (ShadowDialog.getLatestDialog().window!!.decorView.findViewById<ViewGroup>(android.R.id.content)
                .getChildAt(0) as ViewGroup).getChildAt(0) as ViewGroup
            assertEquals(listOf("取消", "确定"), listOf(bar.getChildAt(0), bar.getChildAt(2)).map { (it as TextView).text.toString() })
        } finally {
            Thread.sleep(600) // the tap gate is process-wide: leave it open for the next test
            controller.pause().stop().destroy()
            UserSession.logout() // the session is process-wide
        }
    }
}
