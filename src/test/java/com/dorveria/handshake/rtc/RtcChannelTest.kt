/*
 * Drives joinVoiceChannel and leaveChannelObservable against RtcEngine under Robolectric and
 * checks the flags they emit. An empty channel name is the failing case: no engine, with the
 * second and third flags true. A named channel gives an engine, which is then left. A null context
 * gives no engine and all flags false.
 */
package com.dorveria.handshake.rtc

import android.os.Looper
import com.dorveria.handshake.common.model.ZipData4
import io.agora.rtc.RtcEngine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import rx.Observable

/**
 * Voice party room: joining the room's audio channel gives the engine on success; a
 * failed join leaves the channel and destroys the engine (on the RTC stand-in).
 */
@RunWith(RobolectricTestRunner::class)
class RtcChannelTest {

    /**
     * Subscribes, then pumps the main looper every 5 ms until completion or a 5 s deadline. Errors
     * are rethrown from the error callback, and a missing value fails at the !! operator.
     */
    private fun <T> Observable<T>.await(): T {
        var result: T? = null
        var done = false
        val sub = subscribe({ result = it }, { throw it }, { done = true })
        val deadline = System.currentTimeMillis() + 5000
        while (!done && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        sub.unsubscribe()
        return result!!
    }

    /**
     * Only the channel name varies between calls; the context is always the test application.
     */
    private fun join(channel: String): ZipData4<RtcEngine?, Boolean, Boolean, Boolean> =
        joinVoiceChannel(RuntimeEnvironment.getApplication(), "app-id", "token", channel, 7, 10_000L, null, true).await()

    @Test
    fun joinGivesTheEngineAndAFailedJoinTearsItDown() {
        val failed = join("")
        assertNull(failed.data1)
        assertEquals(listOf(false, true, true), listOf(failed.data2, failed.data3, failed.data4))

        val joined = join("room-1")
        assertNotNull(joined.data1)
        assertEquals(listOf(true, false, false), listOf(joined.data2, joined.data3, joined.data4))

        val left = leaveChannelObservable(joined.data1!!).await()
        assertEquals(listOf(true, true), listOf(left.data1, left.data2))

        val noContext = joinVoiceChannel(null, "app-id", "token", "room-1", 7, 10_000L, null, false).await()
        assertEquals(listOf(null, false, false, false), listOf(noContext.data1, noContext.data2, noContext.data3, noContext.data4))
    }
}
