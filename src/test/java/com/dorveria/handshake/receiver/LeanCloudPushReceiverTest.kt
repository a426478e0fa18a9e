/*
 * Sends a LeanCloud UPDATE_STATUS broadcast and collects every IntentHolder that RxBus carries. It
 * then checks that exactly one intent arrived, with its data extra unchanged.
 */
package com.dorveria.handshake.receiver

import android.content.Intent
import android.os.Looper
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.intent.IntentHolder
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * LeanCloud push: a push broadcast reaches the receiver the manifest registers, which
 * hands the intent on whole through RxBus.
 */
@RunWith(RobolectricTestRunner::class)
class LeanCloudPushReceiverTest {
    @Test
    fun pushIntentIsForwarded() {
        val got = mutableListOf<Intent>()
        val sub = RxBus.observe(IntentHolder::class.java).subscribe { got += it.intent }
        val push = Intent("com.avos.UPDATE_STATUS").putExtra("com.avos.avoscloud.Data", "{\"alert\":\"hi\"}")
        RuntimeEnvironment.getApplication().sendBroadcast(push)
        // A direct call with a null intent must post nothing, or the collected list would hold a
        // second entry.
        LeanCloudPushReceiver().onReceive(RuntimeEnvironment.getApplication(), null)
        // Runs queued main-thread work before unsubscribing.
        shadowOf(Looper.getMainLooper()).idle()
        sub.unsubscribe()
        assertEquals(listOf("{\"alert\":\"hi\"}"), got.map { it.getStringExtra("com.avos.avoscloud.Data") })
    }
}
