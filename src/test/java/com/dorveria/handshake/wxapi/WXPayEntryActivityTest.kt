/*
 * Builds each WeChat callback activity with Robolectric, hands it a response through onResp, and
 * checks that it finishes and posts a sticky RxBus event. lastSticky subscribes afterwards, so it
 * sees only events that RxBus replays to new subscribers. It keeps the last one delivered while
 * the main looper is idled. Payment outcomes become TextEvent values carrying the prepay id; the
 * login answer becomes a TaggedValue carrying the auth code.
 */
package com.dorveria.handshake.wxapi

import android.os.Looper
import com.dorveria.handshake.common.json.ContextHolder
import com.dorveria.handshake.common.model.holder.TaggedValue
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.navigation.args.TextEvent
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Coin recharge, WeChat callbacks: WeChat's answer is turned into a sticky result
 * event for the waiting screen, and the callback screen (pay or login) closes.
 */
@RunWith(RobolectricTestRunner::class)
class WXPayEntryActivityTest {

    @Before
    fun setUp() = ContextHolder.init(RuntimeEnvironment.getApplication())

    private inline fun <reified T : Any> lastSticky(): T? {
        var last: T? = null
        val sub = RxBus.observe(T::class.java).subscribe { last = it }
        shadowOf(Looper.getMainLooper()).idle()
        sub.unsubscribe()
        return last
    }

    /**
     * A new activity is built for each response, so each one's finishing state belongs to that
     * response alone.
     */
    private fun deliver(resp: BaseResp): WXPayEntryActivity =
        Robolectric.buildActivity(WXPayEntryActivity::class.java).setup().get().also { it.onResp(resp) }

    @Test
    fun paymentAnswersBecomeResultEvents() {
        val cancelled = deliver(PayResp().apply { errCode = BaseResp.ErrCode.ERR_USER_CANCEL; prepayId = "p1" })
        assertTrue(cancelled.isFinishing)
        lastSticky<TextEvent>()!!.let {
            // The cancel answer carries 24930, the prepay id and a message text; the success and
            // error answers below carry 24928 and 24929.
            assertEquals(24930, it.value)
            assertEquals("p1", it.value2)
            assertEquals("取消了支付~", it.text)
        }

        deliver(PayResp().apply { errCode = BaseResp.ErrCode.ERR_OK; prepayId = "p2" })
        lastSticky<TextEvent>()!!.let { assertEquals(24928, it.value); assertEquals("p2", it.value2) }
        deliver(PayResp().apply { errCode = BaseResp.ErrCode.ERR_COMM; prepayId = "p3" })
        assertEquals(24929, lastSticky<TextEvent>()!!.value)
    }

    @Test
    fun aLoginAnswerReachesTheLoginAndItsCallbackScreenCloses() {
        val entry = Robolectric.buildActivity(WXEntryActivity::class.java).setup().get()
        entry.onResp(SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_OK; code = "c1" })
        assertTrue(entry.isFinishing)
        // The login success carries the same 24928 as a payment success, plus the code from
        // SendAuth.Resp.
        lastSticky<TaggedValue>()!!.let { assertEquals(24928, it.value); assertEquals("c1", it.authCode) }
    }
}
