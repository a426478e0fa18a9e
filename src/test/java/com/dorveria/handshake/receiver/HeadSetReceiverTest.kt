/*
 * Feeds HeadSetReceiver four intents directly and counts the HeadsetChangedEvent posts that an
 * RxBus subscription sees. A wired headset plug and a Bluetooth headset connection change each
 * count once. A screen-on intent and a null intent add nothing.
 */
package com.dorveria.handshake.receiver

import android.bluetooth.BluetoothHeadset
import android.content.Intent
import android.os.Looper
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.feature.maskedball.model.event.HeadsetChangedEvent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Headset and Bluetooth broadcasts become a HeadsetChangedEvent on RxBus; others are ignored. */
@RunWith(RobolectricTestRunner::class)
class HeadSetReceiverTest {
    @Test
    fun audioRouteBroadcastsArePostedOthersIgnored() {
        var events = 0
        val sub = RxBus.observe(HeadsetChangedEvent::class.java).subscribe { events++ }
        val context = RuntimeEnvironment.getApplication()
        val receiver = HeadSetReceiver()
        receiver.onReceive(context, Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1))
        receiver.onReceive(context, Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED))
        receiver.onReceive(context, Intent(Intent.ACTION_SCREEN_ON))
        receiver.onReceive(context, null)
        // Idling the main looper delivers any queued posts while the subscription is still active;
        // unsubscribing first could lose them.
        shadowOf(Looper.getMainLooper()).idle()
        sub.unsubscribe()
        assertEquals(2, events)
    }
}
