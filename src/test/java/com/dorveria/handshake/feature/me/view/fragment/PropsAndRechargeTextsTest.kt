/*
 * Drives MainActivity through the props flow as a signed-in user, with every network client
 * pointed at one fake server. It opens the props page from the Me tab and checks the single card
 * row's how-to-get text and the colour of its span. It then taps the price to open the buy dialog
 * and waits for the balance. Finally it submits and checks the recharge sheet's hint and the
 * colour of its agreement span. The helpers top and await pick the newest added fragment, so each
 * step needs the screen before it to have opened, and the finally block cleans up even when an
 * assertion fails.
 */
package com.dorveria.handshake.feature.me.view.fragment

import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.FakeServer
import com.dorveria.handshake.R
import com.dorveria.handshake.activity.MainActivity
import com.dorveria.handshake.feature.coin.view.dialogfragment.SelectProductDialogFragment
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.me.view.dialogfragment.BuyTimeCardDialog
import com.dorveria.handshake.fingerTap
import com.dorveria.handshake.gatedTap
import com.dorveria.handshake.openMeTab
import com.dorveria.handshake.settle
import com.dorveria.handshake.signInReturningUser
import com.dorveria.handshake.wallet.WalletClient
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

/**
 * My props, buying a card, recharging, from MainActivity as a returning user: the props
 * page (Me → 道具) shows each card's way to get it in words, in its colour; buying one shows
 * the balance, and with too few coins the recharge sheet opens, its hint naming the agreement.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xxhdpi")
class PropsAndRechargeTextsTest {

    /**
     * Finds the one foreground span that starts where part first occurs and returns its colour. It
     * throws if the text is not Spanned, if part is absent (indexOf gives -1, which matches no
     * span), or if not exactly one span starts there.
     */
    private fun TextView.colourOf(part: String): Int = (text as Spanned).let { s ->
        s.getSpans(0, s.length, ForegroundColorSpan::class.java).single { s.getSpanStart(it) == text.indexOf(part) }.foregroundColor
    }

    @Test
    fun propRowsBalanceAndTheRechargeHintReadAsWords() {
        signInReturningUser()
        // The card costs 100 coins and the balance is 5, so the buy dialog has too few coins and
        // its submit leads to the recharge sheet. Privileges and products come back empty.
        val server = FakeServer(mapOf(
            "GET /shop/cards" to """[{"id":1,"name":"加时卡","num":2,"is_on_sold":true,"how_to_get":"参加聚会获得","price":100}]""",
            "GET /balance" to """{"balance":5}""",
            "GET /user_privileges" to "[]",
            "GET /products" to "[]"))
        // All three clients get the same fake Retrofit before the activity is built, so the
        // activity's first requests already reach the fake server.
        com.dorveria.handshake.network4.RetrofitClient.getInstance().setRetrofit(server.retrofit)
        com.dorveria.handshake.flashtalkv3.RetrofitClient.getInstance().setRetrofit(server.retrofit)
        WalletClient.getInstance().setRetrofit(server.retrofit)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        val frame = Duration.ofMillis(20)
        // The last added fragment stands for the screen on top. await passes settle the condition
        // that this fragment is of the wanted type and has a view, then casts it.
        fun top(): Fragment? = activity.supportFragmentManager.fragments.lastOrNull { it.isAdded }
        fun <T : Fragment> await(type: Class<T>): T = settle(frame) { type.isInstance(top()) && top()!!.view != null }.let { type.cast(top())!! }
        fun colour(res: Int) = ContextCompat.getColor(activity, res)
        try {
            gatedTap(openMeTab(activity, R.id.constraint_layout_my_cards).findViewById(R.id.constraint_layout_my_cards)) // Me → 道具
            val list = await(MyCardsFragment::class.java).requireView().findViewById<RecyclerView>(R.id.recycler_view)
            // The card JSON holds one card, so exactly one row is expected.
            settle(frame) { list.childCount == 1 }
            val row = list.getChildAt(0)
            val howToGet = row.findViewById<TextView>(R.id.prop_subtitle_text_view)
            assertEquals("获取方式：参加聚会获得", howToGet.text.toString())
            assertEquals(colour(R.color.cxi_text_light), howToGet.colourOf("参加聚会获得"))

            // Tapping the price opens the buy dialog, which loads the balance, so the text is
            // polled until the answer of 5 shows.
            gatedTap(row.findViewById(R.id.prop_price_text_view))
            val buy = await(BuyTimeCardDialog::class.java).requireView()
            val balance = buy.findViewById<TextView>(R.id.balance_text)
            settle(frame) { balance.text.toString() == "余额：5" }
            assertEquals("余额：5", balance.text.toString())

            Thread.sleep(600) // a second tap within 500 ms is dropped
            fingerTap(buy.rootView, buy.findViewById(R.id.submit_layout))
            // With 5 coins against a price of 100, submit opens the recharge sheet instead of
            // buying.
            val hint = await(SelectProductDialogFragment::class.java).requireView().findViewById<TextView>(R.id.text_view_create_wx_order_hint)
            assertEquals("支付即表示同意《用户充值协议》", hint.text.toString())
            assertEquals(colour(R.color.common_black), hint.colourOf("《用户充值协议》"))
        } finally {
            Thread.sleep(600) // the tap gate is process-wide: leave it open for the next test
            controller.pause().stop().destroy()
            UserSession.logout() // the session is process-wide
        }
    }
}
