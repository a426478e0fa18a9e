/*
 * Wraps each non-null broadcast intent in an IntentHolder and posts it on RxBus. The class is
 * open, so subclasses declared as separate receivers reuse this same forwarding path.
 */
package com.dorveria.handshake.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.intent.IntentHolder

/**
 * LeanCloudPushImplReceiver
 *
 */
open class LeanCloudPushImplReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        intent?.let {
            RxBus.post(IntentHolder(it))
        }
    }

}
