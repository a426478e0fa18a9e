/*
 * Turns JPush broadcast intents into SensorsAnalytics data. A registration intent stores the
 * registration id as the push_id profile property and posts user extra info through
 * UserExtraInfoHelper. Received and opened notification intents become AppReceivedNotification and
 * AppOpenNotification events. These events carry the title, message id, alert text, and plan_id
 * and link_page values read from the extra JSON. updateRegistrationId reads the id again from
 * JPushInterface through the application context.
 */
package com.dorveria.handshake.tracking

import android.content.Context
import android.content.Intent
import cn.jpush.android.api.JPushInterface
import com.dorveria.handshake.common.DebugLog
import com.dorveria.handshake.common.json.ContextHolder
import com.dorveria.handshake.feature.common.model.helper.UserExtraInfoHelper
import com.dorveria.third.sensorsanalytics.SensorsAnalytics
import org.json.JSONException
import org.json.JSONObject

/**
 * PushIntentHandler is for handling push intent logs for SensorsData.
 */
object PushIntentHandler {
    @JvmStatic
    fun handleIntent(intent: Intent) {
        // Actions other than these three match no branch and are ignored.
        when (intent.action) {
            "cn.jpush.android.intent.REGISTRATION" -> {
                // Null when the intent has no such extra, and it is passed to setProfile
                // unchanged.
                val registrationId = intent.getStringExtra("cn.jpush.android.REGISTRATION_ID")
                SensorsAnalytics.getInstance().setProfile("push_id", registrationId)
                DebugLog.debug("SaJPushHelper", "handleIntent: registrationId = $registrationId")
                UserExtraInfoHelper.setHasPosted(true)
                UserExtraInfoHelper.postUserExtraInfo(true)
            }

            "cn.jpush.android.intent.NOTIFICATION_RECEIVED" -> trackReceivedNotification(intent)
            "cn.jpush.android.intent.NOTIFICATION_OPENED" -> trackOpenedNotification(intent)
        }
    }

    private fun trackOpenedNotification(intent: Intent) {
        trackNotification(intent, "AppOpenNotification")
    }

    private fun trackReceivedNotification(intent: Intent) {
        trackNotification(intent, "AppReceivedNotification")
    }

    private fun trackNotification(intent: Intent, eventName: String) {
        // Every key is put even when its value is null, so the event always carries the same
        // property names.
        val propJson = HashMap<String, Any?>()
        val title = intent.getStringExtra("cn.jpush.android.NOTIFICATION_CONTENT_TITLE")
        propJson["msg_title"] = title
        val msgId = intent.getStringExtra("cn.jpush.android.MSG_ID")
        propJson["msg_id"] = msgId
        val alert = intent.getStringExtra("cn.jpush.android.ALERT")
        propJson["msg_content"] = alert

        // Stays null when the extra is missing or is not valid JSON; the parse error is swallowed
        // so the event is still tracked.
        var extraJson: JSONObject? = null
        try {
            val extra: String? = intent.getStringExtra("cn.jpush.android.EXTRA")
            extraJson = if (extra != null) JSONObject(extra) else null
        } catch (e: JSONException) {
            // ignore
        }

        var planId: String? = null
        if (extraJson != null) {
            try {
                // getString throws JSONException when the key is absent, which leaves planId null.
                planId = extraJson.getString("plan_id")
            } catch (e: JSONException) {
                // ignore
            }
        }
        propJson["plan_id"] = planId

        var messageType: String? = null
        if (extraJson != null) {
            try {
                messageType = extraJson.getString("message_type")
            } catch (e: JSONException) {
                // ignore
            }
        }
        // The message_type value from the extra is sent under the key link_page.
        propJson["link_page"] = messageType

        SensorsAnalytics.getInstance().track2(eventName, propJson)
    }

    @JvmStatic
    fun updateRegistrationId() {
        // Does nothing when no application context is available.
        val context: Context? = ContextHolder.getApplicationContext()
        if (context != null) {
            val registrationId = JPushInterface.getRegistrationID(context)
            SensorsAnalytics.getInstance().setProfile("push_id", registrationId)
            DebugLog.debug("SaJPushHelper", "updateRegistrationId: registrationId = $registrationId")
        }
    }
}
