/*
 * Shows system notifications for incoming Hyphenate chat messages while the app is not in the
 * foreground, and can later cancel all notifications shown for a conversation. init must run
 * first, because it stores the application context and NotificationManager and creates the channel
 * on API 26+. Without it, createBaseNotification returns null and nothing is posted. Each message
 * passes an ignore attribute check, the shared filter on HuanxinNotificationHelper and a
 * foreground check, and an optional PushHandler then adjusts the icon, title, text and tap intent.
 * Posted message ids are kept per conversation, and the notification id is the message id's
 * hashCode, so clearConversation can recompute the ids to cancel.
 */
package com.dorveria.handshake.chat

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.media.AudioManager
import android.os.Build
import android.os.Vibrator
import androidx.core.app.NotificationCompat
import com.hyphenate.chat.EMMessage
import com.hyphenate.util.EasyUtils
import com.dorveria.handshake.R

class MessageNotifier {

    companion object {
        private const val NOTIFICATION_CHANNEL_ID = "hx_notification_channel"
    }

    private var notificationManager: NotificationManager? = null
    private var context: Context? = null
    private var provider: PushHandler? = null

    /**
     * Android reads the pattern as alternating wait and vibrate durations in milliseconds: 0 wait,
     * 180 vibrate, 80 pause, then 120 vibrate.
     */
    private val vibratePattern = longArrayOf(0, 180, 80, 120)

    // Notified message ids per conversation, so their notifications can be cancelled later
    private val conversationMessages = HashMap<String, MutableList<String>>()

    fun setProvider(provider: PushHandler?) {
        this.provider = provider
    }

    fun init(context: Context) {
        // Keeping the application context rather than the caller's avoids holding an Activity for
        // the life of this object.
        this.context = context.applicationContext
        notificationManager =
            this.context?.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager

        // Notification channels exist only from API 26. Creating a channel whose id already exists
        // does not change its importance, so calling init again is harmless here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(
                NOTIFICATION_CHANNEL_ID,
                "私聊通知",
                NotificationManager.IMPORTANCE_DEFAULT
            )
            // On API 26+ the channel's pattern is what applies, not any vibration set on the
            // notification builder.
            notificationChannel.vibrationPattern = vibratePattern
            notificationManager?.createNotificationChannel(notificationChannel)
        }

        val packageName = context.applicationContext.packageName

        val audioManager = this.context?.getSystemService(Context.AUDIO_SERVICE) as? AudioManager

        val vibrator = this.context?.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
    }

    @Synchronized
    fun onMessagesReceived(messages: List<EMMessage?>?) {
        // A null list or null elements are skipped. The nested synchronized call takes the same
        // monitor again, which the JVM allows.
        messages?.forEach {
            it?.let { onMessageReceived(it) }
        }
    }

    @Synchronized
    fun onMessageReceived(message: EMMessage) {
        // A message whose em_ignore_notification attribute is true is dropped before the filter is
        // consulted.
        if (shouldIgnore(message)) {
            return
        }

        val filter = HuanxinNotificationHelper.messageFilter
        // A null filter drops every message, so no notification appears until the helper's
        // messageFilter is set.
        if (filter == null || !filter.accept(message)) {
            return
        }

        // Messages that arrive while the app is in the foreground pass the filter but produce no
        // notification.
        if (!EasyUtils.isAppRunningForeground(context)) {
            showNotification(message)
        }

    }

    private fun shouldIgnore(message: EMMessage): Boolean {
        return message.getBooleanAttribute("em_ignore_notification", false)
    }

    private fun showNotification(message: EMMessage) {
        val messageId = message.msgId
        // The message id is required because the notification id is derived from it.
        if (messageId.isNullOrEmpty()) {
            return
        }
        // String.hashCode is deterministic, so clearConversation gets the same id from the stored
        // msgId string.
        val notificationId = messageId.hashCode()
        val builder = buildNotification(notificationId, message)
        // A message is recorded only when it was actually posted, so clearConversation never
        // cancels ids that were never shown.
        if (builder != null && notificationManager != null) {
            notificationManager!!.notify(notificationId, builder.build())
            recordMessage(message)
        }
    }

    private fun recordMessage(message: EMMessage) {
        val cid: String? = message.conversationId()
        val msg: String? = message.msgId
        if (cid.isNullOrEmpty() || msg.isNullOrEmpty()) {
            return
        }
        // The first message of a conversation creates its list, and later ones append to it,
        // duplicates included.
        var messages: MutableList<String>? = conversationMessages[cid]
        if (messages == null) {
            conversationMessages[cid] = mutableListOf(msg!!)
        } else {
            messages.add(msg!!)
        }
    }

    @Synchronized
    fun clearConversation(conversationId: String) {
        // An unknown conversation id does nothing. The list is emptied but its key stays in the
        // map.
        val messages: MutableList<String>? = conversationMessages[conversationId]
        if (messages != null) {
            for (msg: String in messages) {
                cancelNotification(msg.hashCode())
            }
            messages.clear()
        }
    }

    private fun buildNotification(
        notificationId: Int,
        message: EMMessage
    ): NotificationCompat.Builder? {
        // The base notification comes first, and the provider only replaces the fields it returns
        // values for. For example, an empty title keeps the app name.
        val builder = createBaseNotification(notificationId, "收到新的消息，点击查看")
        if (builder != null) {
            var provider = this.provider
            if (provider != null) {
                val smallIcon = provider.getSmallIcon(message)
                // A small icon of 0 means "no icon", so the default launcher foreground icon is
                // kept.
                if (smallIcon != 0) {
                    builder.setSmallIcon(smallIcon)
                }

                val title = provider.getTitle(message)
                if (!title.isNullOrEmpty()) {
                    builder.setContentTitle(title)
                }

                val content = provider.getContent(message)
                if (!content.isNullOrEmpty()) {
                    builder.setTicker(content)
                    builder.setContentText(content)
                }

                // A non-null provider intent replaces the launch intent set in
                // createBaseNotification. Using notificationId as the request code keeps each
                // message's PendingIntent separate under FLAG_UPDATE_CURRENT.
                val intent = provider.getIntent(context, message)
                if (intent != null) {
                    builder.setContentIntent(PendingIntent.getActivity(context, notificationId,
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                    ))
                }
            }
        }

        return builder
    }

    private fun createBaseNotification(notificationId: Int, ticker: String?): NotificationCompat.Builder? {
        // Returns null before init has run, which makes showNotification skip the message.
        val context = this.context ?: return null
        val packageManager = context.packageManager
        val applicationInfo = context.applicationContext.applicationInfo
        val applicationName = packageManager.getApplicationLabel(applicationInfo)
        val launchIntent = context.packageManager.getLaunchIntentForPackage(context.packageName)
        // FLAG_IMMUTABLE is required for PendingIntents on API 31+.
        val contentIntent = PendingIntent.getActivity(context.applicationContext, notificationId,
            launchIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val builder = NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
        builder.setSmallIcon(R.drawable.ic_launcher_foreground)
        builder.setContentTitle(applicationName)
        builder.setTicker(ticker)
        builder.setContentText(ticker)
        builder.setWhen(System.currentTimeMillis())
        // Auto-cancel removes the notification when tapped, but its id stays recorded. A later
        // cancel of that id does nothing.
        builder.setAutoCancel(true)
        builder.setContentIntent(contentIntent)
        // DEFAULT_ALL means sound, vibration and lights. On API 26+ the
        // channel settings take precedence.
        builder.setDefaults(NotificationCompat.DEFAULT_ALL)
        return builder
    }

    private fun cancelNotification(notificationId: Int) {
        notificationManager?.cancel(notificationId)
    }
}
