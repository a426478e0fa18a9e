package com.dorveria.handshake.feature.balance.view.fragment

import com.dorveria.handshake.fingerTap
import java.time.Duration
import android.view.View
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.dorveria.handshake.FakeServer
import com.dorveria.handshake.R
import com.dorveria.handshake.bank.RetrofitHolder
import com.dorveria.handshake.common.json.ContextHolder
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.module.balance.event.BalanceChangedEvent2
import com.dorveria.handshake.settle
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * Job "wallet": withdrawing to WeChat shows the balance, refuses amounts under ¥1 without asking
 * the server, and a granted withdrawal tells the wallet to refresh.
 */
@RunWith(RobolectricTestRunner::class)
class NewWithdrawFragmentTest {

    private fun tap(view: View) {
        Thread.sleep(600) // taps within 500 ms of the last one are dropped
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) // a layout pass
        fingerTap(view.rootView, view)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) // the click a tap posts
    }

    @Test
    fun smallAmountIsRefusedAndAGrantedWithdrawalRefreshesTheWallet() {
        ContextHolder.init(RuntimeEnvironment.getApplication())
        val server = FakeServer(mapOf("GET /balance" to """{"balance":5000}""", "POST /withdraws" to """{"success":true}"""))
        RetrofitHolder.getInstance().setRetrofit(server.retrofit)
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val changed = mutableListOf<BalanceChangedEvent2>()
        val subscription = RxBus.toObservable(BalanceChangedEvent2::class.java).subscribe { changed += it }

        val fragment = NewWithdrawFragment.create()
        controller.get().supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val view = fragment.requireView()
        settle { view.findViewById<TextView>(R.id.tv_balance).text.toString() == "¥ 50.00" }
        assertEquals("¥ 50.00", view.findViewById<TextView>(R.id.tv_balance).text.toString())

        val amount = view.findViewById<EditText>(R.id.et_amount)
        amount.setText("0.5")
        tap(view.findViewById<TextView>(R.id.tv_withdraw))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("金额应该大于等于¥1！", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("GET /balance"), server.requests)

        // "All" fills in the whole balance, which is then withdrawn.
        tap(view.findViewById<TextView>(R.id.btn_withdraw_money))
        assertEquals("50.00", amount.text.toString())
        tap(view.findViewById<TextView>(R.id.tv_withdraw))
        settle { changed.isNotEmpty() }
        assertEquals("POST /withdraws {\"amount\":5000}", server.requests.last())
        assertEquals(1, changed.size)

        subscription.unsubscribe()
        Thread.sleep(600) // the tap gate is process-wide: leave it open for the next test
        controller.destroy()
    }
}
