/*
 * Feeds CoinPayHelper product choices over RxBus and collects the RouteArgs it posts back.
 * WalletClient is pointed at a FakeServer that answers the WeChat order request. A session for u1
 * is loaded from prefs, and the helper is attached as a lifecycle observer of the host activity.
 * Each ProductPayload carries a number that comes back as RouteArgs.from, with to as the result.
 * That result must be 2 both for an accepted order and for a refused one, while a product without
 * an id sends no request and gets no answer.
 */
package com.dorveria.handshake.feature.coin.controller

import android.os.Looper
import com.dorveria.handshake.FakeServer
import com.dorveria.handshake.billing.model.CoinProduct
import com.dorveria.handshake.common.json.ContextHolder
import com.dorveria.handshake.common.model.bus.PrefsStore
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.activity.GKActivityTest
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.module.coin.model.ProductPayload
import com.dorveria.handshake.module.coin.model.RouteArgs
import com.dorveria.handshake.settle
import com.dorveria.handshake.wallet.WalletClient
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Coin recharge: a chosen product becomes a WeChat order; with no WeChat app (the
 * stand-in path) the purchase is answered unpaid (result code 2), never paid.
 */
@RunWith(RobolectricTestRunner::class)
class CoinPayHelperTest {

    @Test
    fun orderWithoutWeChatStaysUnpaidAndAFailedOrderToo() {
        ContextHolder.init(RuntimeEnvironment.getApplication())
        PrefsStore.putString("token", "{\"access_token\":\"abc\"}")
        PrefsStore.putString("account", "{\"uid\":\"u1\"}")
        UserSession.load()
        val controller = Robolectric.buildActivity(GKActivityTest.HostActivity::class.java).setup()
        // The helper follows the host's lifecycle as an observer; nothing else holds it.
        controller.get().lifecycle.addObserver(CoinPayHelper())
        val results = mutableListOf<RouteArgs>()
        val sub = RxBus.observe(RouteArgs::class.java).subscribe { results += it }
        // Product c60, worth 60 coins, parsed by Gson.
        val product = Gson().fromJson("{\"id\":\"c60\",\"coin\":60}", CoinProduct::class.java)

        var server = FakeServer(mapOf("POST /wx_order" to "{\"result_code\":\"SUCCESS\",\"prepay_id\":\"pp1\"}"))
        WalletClient.getInstance().setRetrofit(server.retrofit)
        RxBus.post(ProductPayload(7, product, "shop", null))
        settle { results.isNotEmpty() }
        // The single order request must contain the product id c60 and the word recharge.
        assertTrue(server.requests.single().let { it.startsWith("POST /wx_order") && "c60" in it && "recharge" in it })
        // The payload number 7 comes back as from, and to is 2, the unpaid answer.
        assertEquals(listOf(7 to 2), results.map { it.from to it.to })

        // A refused order answers unpaid as well; a product without id sends nothing.
        server = FakeServer(mapOf("POST /wx_order" to "{\"result_code\":\"FAIL\",\"return_msg\":\"no\"}"))
        WalletClient.getInstance().setRetrofit(server.retrofit)
        RxBus.post(ProductPayload(8, product, "shop", null))
        settle { results.size > 1 }
        assertEquals(8 to 2, results.last().let { it.from to it.to })
        // CoinProduct() has no id.
        RxBus.post(ProductPayload(9, CoinProduct(), "shop", null))
        // Nothing should arrive, so settle has nothing to wait for; the main looper is idled 40
        // times with 5 ms pauses, about 200 ms, to give a stray request or answer time to show.
        repeat(40) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(5) }
        // Only the refused order reached this server, and no third result came.
        assertEquals(1, server.requests.size)
        assertEquals(2, results.size)
        sub.unsubscribe()
        controller.destroy()
    }
}
