/*
 * Checks RxBus under Robolectric: events posted from a worker thread reach only subscribers of the
 * matching class, and they arrive on the main thread once its looper is idled. Delivery stops
 * after unsubscribe. A later toObservable subscriber gets the newest sticky event before live
 * ones.
 */
package com.dorveria.handshake.common.model.bus

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** RxBus, the app's navigation and event channel: delivery by type, on the main thread, sticky replay. */
@RunWith(RobolectricTestRunner::class)
class RxBusTest {
    class Ping(val n: Int)
    /**
     * No subscriber observes this class, so posting it checks that other types are filtered out.
     */
    class Pong
    class Sticky(val tag: String)

    @Test
    fun deliversOnlyTheObservedTypeOnTheMainThread() {
        val got = mutableListOf<Int>()
        val threads = mutableSetOf<Thread>()
        val sub = RxBus.observe(Ping::class.java).subscribe { got += it.n; threads += Thread.currentThread() }
        val worker = Thread { RxBus.post(Ping(1)); RxBus.post(Pong()); RxBus.post(Ping(2)) }
        worker.start(); worker.join()
        /**
         * The deliveries queued onto the main looper run here, so got and threads are read only
         * after this.
         */
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(1, 2), got)
        assertEquals(setOf(Looper.getMainLooper().thread), threads)

        sub.unsubscribe()
        RxBus.post(Ping(3))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(1, 2), got)
    }

    @Test
    fun lateObserverGetsTheLastStickyEventFirst() {
        RxBus.postSticky(Sticky("old"))
        RxBus.postSticky(Sticky("last"))
        val got = mutableListOf<String>()
        // Only the newest sticky, last, is expected, not old; the live post follows it.
        val sub = RxBus.toObservable(Sticky::class.java).subscribe { got += it.tag }
        RxBus.post(Sticky("live"))
        shadowOf(Looper.getMainLooper()).idle()
        sub.unsubscribe()
        assertEquals(listOf("last", "live"), got)
    }
}
