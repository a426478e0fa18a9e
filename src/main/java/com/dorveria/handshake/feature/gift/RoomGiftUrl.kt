/*
 * Builds the room gift webview URL. The host comes from AuthConfig.authValue, and every value but
 * one maps to the fallback host.
 */
package com.dorveria.handshake.feature.gift

import com.dorveria.handshake.common.model.config.AuthConfig

fun buildRoomGiftUrl(roomId: String, topicId: String): String {
    val hostname = resolveHost()
    return "https://$hostname/webview/room_gift?id=$roomId&topic_id=$topicId"
}

private fun resolveHost(): String {
    return when (AuthConfig.authValue) {
        "apis-fd" -> "app.example/chat"
        else -> "test.example"
    }
}
