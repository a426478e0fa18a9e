/*
 * Turns Bluetooth and wired-headset system broadcasts into a HeadsetChangedEvent posted on RxBus.
 * Each matched action logs a debug line first, and other actions and null intents are ignored. The
 * event is built without arguments, so subscribers learn only that something changed and must
 * query the current audio state themselves.
 */
package com.dorveria.handshake.receiver

import android.bluetooth.BluetoothA2dp
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothHeadset
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.dorveria.handshake.common.DebugLog
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.feature.maskedball.model.event.HeadsetChangedEvent

/**
 * HeadSetReceiver
 *
 */
class HeadSetReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent == null) return
        when (intent.action) {
            // One branch handles five cases: adapter state changes, adapter connection changes,
            // headset audio changes, headset connection changes and A2DP connection changes. The
            // extras are never read, so the event cannot tell which of them fired.
            BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED,
            BluetoothAdapter.ACTION_STATE_CHANGED,
            BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED,
            BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED,
            BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED -> {
                DebugLog.debug("HeadSetReceiver", "Bluetooth")
                RxBus.post(HeadsetChangedEvent())
            }
            Intent.ACTION_HEADSET_PLUG -> {
                    // For a wired plug, the state, name and microphone extras are only logged. A
                    // missing int extra logs as 0 and a missing name logs as null.
                    DebugLog.debug(
                        "HeadSetReceiver",
                        "state = ${intent.getIntExtra("state", 0)}" +
                                ", name = ${intent.getStringExtra("name")}" +
                                ", microphone = ${intent.getIntExtra("microphone", 0)}"
                    )
                    RxBus.post(HeadsetChangedEvent())
            }
        }
    }

}
