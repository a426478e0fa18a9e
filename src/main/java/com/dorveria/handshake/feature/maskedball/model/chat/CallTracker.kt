/*
 * Sends call lifecycle events to SensorsAnalytics through track2. Each function builds a fresh
 * HashMap holding friend_id plus that event's own fields and passes it in one call, so no map is
 * shared between events.
 */
package com.dorveria.handshake.feature.maskedball.model.chat

import com.dorveria.third.sensorsanalytics.SensorsAnalytics

fun trackSubmitCall(friendId: String?) {
    SensorsAnalytics.getInstance().track2("submitCall", HashMap<String, Any?>().apply {
        put("friend_id", friendId)
    })
}

fun trackStartCall(friendId: String?, role: String) {
    SensorsAnalytics.getInstance().track2("startCall", HashMap<String, Any?>().apply {
        put("friend_id", friendId)
        put("role", role)
    })
}

fun trackCutCall(friendId: String?, type: String) {
    SensorsAnalytics.getInstance().track2("cutCall", HashMap<String, Any?>().apply {
        put("friend_id", friendId)
        put("type", type)
    })
}

fun trackStopCall(friendId: String?, role: String, voiceDuration: Int?) {
    SensorsAnalytics.getInstance().track2("stopCall", HashMap<String, Any?>().apply {
        put("friend_id", friendId)
        put("role", role)
        // voiceDuration is put even when null, so a stopCall map always has a voice_duration key.
        put("voice_duration", voiceDuration)
    })
}
