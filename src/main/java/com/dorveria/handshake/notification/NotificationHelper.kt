package com.dorveria.handshake.notification

import android.content.Intent
import com.google.gson.Gson
import com.dorveria.handshake.common.DebugLog
import com.dorveria.handshake.common.view.activity.GKActivity
import com.dorveria.handshake.feature.browser.view.fragment.BrowserFragment
import com.dorveria.handshake.feature.maskedball.controller.helper.MaskedBallHelper
import com.dorveria.handshake.intent.MessageEnvelope
import com.dorveria.handshake.intent.PushPayload

/**
 * Push notifications reaching the main screen: one received while the app runs (posted on RxBus by
 * JPushImplReceiver) and one the user opened (MainActivity is started with its action and extras).
 * An opened push leads to the page its payload names.
 */
object NotificationHelper {

    val INSTANCE: NotificationHelper get() = this

    private val gson = Gson()

    fun handleReceivedIntent(activity: GKActivity, intent: Intent) {
        DebugLog.debug("NotificationHelper", "received: ${readPayload(intent)?.messageId} on ${activity.javaClass.simpleName}")
    }

    fun handleIntent(activity: GKActivity, intent: Intent) {
        if (intent.action != "cn.jpush.android.intent.NOTIFICATION_OPENED") return
        val payload = readPayload(intent) ?: return
        if (!payload.url.isNullOrEmpty()) {
            BrowserFragment.newInstance(payload.url).postShowEvent()
        } else if (!payload.topicId.isNullOrEmpty()) {
            MaskedBallHelper.openTopicRoom(activity, payload.topicId, "push")
        }
    }

    /** The extra holds JSON whose data field is itself JSON; null when either is missing or bad. */
    private fun readPayload(intent: Intent): PushPayload? = try {
        val data = gson.fromJson(intent.getStringExtra("cn.jpush.android.EXTRA"), MessageEnvelope::class.java)?.data
        if (data.isNullOrEmpty()) null else gson.fromJson(data, PushPayload::class.java)
    } catch (e: Exception) {
        DebugLog.debug("NotificationHelper", e.message)
        null
    }
}
