/*
 * Drives BalanceFragment inside a bare FragmentActivity, with two fake servers standing in for the
 * bank client and the legacy payment client. The user and token are written to PrefsStore and
 * loaded into UserSession before the fragment is added, and the test then waits for the balances
 * to show. Screens the fragment opens are seen through FragmentAnimConfig events on RxBus. Taps go
 * through a helper that waits out a process-wide tap gate and runs the main looper on both sides
 * of the touch.
 */
package com.dorveria.handshake.feature.balance.view.fragment

import com.dorveria.handshake.fingerTap
import java.time.Duration
import android.view.View
import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.dorveria.handshake.FakeServer
import com.dorveria.handshake.R
import com.dorveria.handshake.bank.RetrofitHolder
import com.dorveria.handshake.common.json.ContextHolder
import com.dorveria.handshake.common.model.bus.PrefsStore
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.model.holder.FragmentAnimConfig
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.payment.PaymentApiClient
import com.dorveria.handshake.settle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Job "wallet": the balance screen shows the bank total and the legacy withdrawable balance;
 * auto-withdraw opens only for a WeChat-bound user.
 */
@RunWith(RobolectricTestRunner::class)
class BalanceFragmentTest {

    private fun tap(view: View) {
        // Real time has to pass here; idling the looper does not move the gate's clock.
        Thread.sleep(600) // taps within 500 ms of the last one are dropped
        // Under Robolectric's paused looper, `idleFor` moves the main looper's clock forward by 20
        // ms and runs what falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) // a layout pass
        fingerTap(view.rootView, view)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) // the click a tap posts
    }

    @Test
    fun showsBothBalancesAndOnlyABoundUserReachesAutoWithdraw() {
        ContextHolder.init(RuntimeEnvironment.getApplication())
        PrefsStore.putBoolean("is_about_withdraw_dialog_showed", true)
        // Written before `UserSession.load()` so the session is built from this token and account.
        PrefsStore.putString("token", "{\"access_token\":\"abc\"}")
        PrefsStore.putString("account", "{\"uid\":\"u1\",\"is_wx_bound\":false}")
        UserSession.load()
        // Both fakes answer the same route with different numbers, so which view shows which
        // number tells which client filled it.
        val bank = FakeServer(mapOf("GET /balance" to """{"balance":5000}"""))
        val legacy = FakeServer(mapOf("GET /balance" to """{"balance":12}"""))
        RetrofitHolder.getInstance().setRetrofit(bank.retrofit)
        PaymentApiClient.getInstance().setRetrofit(legacy.retrofit)
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val opened = mutableListOf<Any>()
        // Each FragmentAnimConfig posted on the bus adds its fragment to `opened`, which is how
        // the test sees what a tap would open.
        val subscription = RxBus.toObservable(FragmentAnimConfig::class.java).subscribe { opened += it.fragment }

        val fragment = BalanceFragment.newInstance(null, null)
        // `commitNow` attaches the fragment at once, so `requireView` on the next line has a view.
        controller.get().supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val view = fragment.requireView()
        fun text(id: Int) = view.findViewById<TextView>(id).text.toString()
        // The bank's 5000 is shown divided by 100, as 50.00.
        settle { text(R.id.text_view_balance) == "50.00" }
        assertEquals(listOf("GET /balance"), bank.requests)
        assertEquals(listOf("GET /balance"), legacy.requests)
        assertEquals("50.00", text(R.id.text_view_balance))
        assertEquals("12.00", text(R.id.text_view_withdrawable)) // the legacy figure is in yuan

        // Not bound to WeChat: the auto-withdraw button does nothing.
        tap(view.findViewById<TextView>(R.id.button_auto_withdraw))
        // Runs everything queued on the main looper, so a screen a tap posted would already be in
        // `opened`.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(emptyList<Any>(), opened)

        // Same user, now bound; the session has to be reloaded before the same button is tapped
        // again.
        PrefsStore.putString("account", "{\"uid\":\"u1\",\"is_wx_bound\":true}")
        UserSession.load()
        tap(view.findViewById<TextView>(R.id.button_auto_withdraw))
        shadowOf(Looper.getMainLooper()).idle()
        // `single` also requires that exactly one screen was opened.
        assertTrue(opened.single() is NewWithdrawFragment)

        subscription.unsubscribe()
        Thread.sleep(600) // the tap gate is process-wide: leave it open for the next test
        controller.destroy()
        UserSession.logout() // the session is process-wide
    }

    @Test
    fun theFrozenFigureStaysTheSameWhenTheBalanceIsReloaded() {
        ContextHolder.init(RuntimeEnvironment.getApplication())
        PrefsStore.putBoolean("is_about_withdraw_dialog_showed", true)
        PrefsStore.putString("token", "{\"access_token\":\"abc\"}")
        // This account has no is_wx_bound field.
        PrefsStore.putString("account", "{\"uid\":\"u1\"}")
        UserSession.load()
        val bank = FakeServer(mapOf("GET /balance" to """{"balance":5000}"""))
        val legacy = FakeServer(mapOf("GET /balance" to """{"balance":12}"""))
        RetrofitHolder.getInstance().setRetrofit(bank.retrofit)
        PaymentApiClient.getInstance().setRetrofit(legacy.retrofit)
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        try {
            val fragment = BalanceFragment.newInstance(null, null)
            controller.get().supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
            val frozen = fragment.requireView().findViewById<TextView>(R.id.text_view_frozen)
            val balance = fragment.requireView().findViewById<TextView>(R.id.text_view_balance)
            val withdrawable = fragment.requireView().findViewById<TextView>(R.id.text_view_withdrawable)
            // Both loads must have landed before the frozen figure is read as the baseline.
            settle { balance.text.toString() == "50.00" && withdrawable.text.toString() == "12.00" }
            val first = frozen.text.toString()
            // a withdrawal elsewhere tells the wallet to reload; the figures did not change
            RxBus.post(com.dorveria.handshake.module.balance.event.BalanceChangedEvent2())
            // The event makes the screen ask the legacy server a second time.
            settle { legacy.requests.size == 2 }
            // Gives the frozen figure up to a second to change; the next line requires that it did
            // not.
            settle(timeoutMillis = 1000) { frozen.text.toString() != first }
            assertEquals(first, frozen.text.toString())
        } finally {
            controller.destroy()
            UserSession.logout()
        }
    }
}
