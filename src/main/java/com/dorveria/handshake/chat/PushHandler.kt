package com.dorveria.handshake.chat

import android.content.Context
import android.content.Intent
import com.hyphenate.chat.EMMessage

/**
 * Supplies the content, title, tap intent and id of a notification for a received message.
 */
interface PushHandler {

    fun getContent(message: EMMessage?): String?

    fun getTitle(message: EMMessage?): String?

    fun getIntent(context: Context?, message: EMMessage?): Intent?

    fun getNotificationId(message: EMMessage?): Int

    /**
     * The notification's small icon; 0 keeps the app icon set on the base notification.
     */
    fun getSmallIcon(message: EMMessage?): Int = 0

}
