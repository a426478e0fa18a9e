/*
 * Bus event for a banner; create tags chat notifications with the type string the helper matches.
 */
package com.dorveria.handshake.feature.zhnotification

class NotificationEvent(val type: String, val notification: ChatNotification?) {

    companion object NotificationEventFactory {

        fun create(chatNotification: ChatNotification): NotificationEvent {
            return NotificationEvent("chat", chatNotification)
        }
    }
}
