/*
 * Runs a service in the foreground with an ongoing notification. Callers use start and stop from
 * the companion object. onStartCommand creates the notification channel on Android O and later,
 * builds a notification that opens MainActivity, and promotes the service to the foreground.
 * Binding yields nothing because onBind returns null.
 */
package com.dorveria.handshake.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.dorveria.handshake.R
import com.dorveria.handshake.activity.MainActivity
import com.dorveria.handshake.common.DebugLog

/**
 * ConferenceService
 *
 */
class ConferenceService : Service() {

    override fun onBind(intent: Intent?): IBinder? {
        DebugLog.debug("ConferenceService", "onBind")
        return null
    }

    override fun onCreate() {
        DebugLog.debug("ConferenceService", "onCreate")

        super.onCreate()
    }

    override fun onDestroy() {
        DebugLog.debug("ConferenceService", "onDestroy")

        // Passing true also removes the foreground notification, so it does not stay on screen
        // once the service is destroyed.
        stopForeground(true)

        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        DebugLog.debug("ConferenceService", "onStartCommand")

        // Channels exist only from API 26. The id given here must match the one passed to the
        // builder below. Repeating this on every start is harmless, because creating a channel
        // that already exists leaves it unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                "conference_service",
                "连麦服务",
                NotificationManager.IMPORTANCE_HIGH
            )
            (getSystemService(NOTIFICATION_SERVICE) as? NotificationManager)?.run {
                createNotificationChannel(channel)
            }
        }
        // Android 12 and later require a mutability flag on a PendingIntent, and FLAG_IMMUTABLE
        // meets that rule. Tapping the notification opens MainActivity.
        val pendingIntent = PendingIntent.getActivity(
            this, 0, Intent(this, MainActivity::class.java), PendingIntent.FLAG_IMMUTABLE
        )
        val notification = NotificationCompat.Builder(this, "conference_service").apply {
            setSmallIcon(R.drawable.ic_micro_27x27)
            setLargeIcon(
                BitmapFactory.decodeResource(
                    resources, R.mipmap.launcher_icon
                )
            )
            setContentTitle("递爪")
            setContentText("连麦通话中")
            setTicker("连麦通话中")
            setContentIntent(pendingIntent)
            setOngoing(true)
        }.build()
        // After startForegroundService this call must come within a few seconds, or the system
        // stops the app. The id 10000 stays fixed, so a repeated start replaces the same
        // notification instead of adding one.
        startForeground(10000, notification)

        // START_STICKY asks the system to recreate the service after it is killed, possibly with a
        // null intent. That is fine here because the intent is never read.
        return START_STICKY
    }

    companion object {

        /**
         * Android O and later restrict startService from the background, so startForegroundService
         * is used and onStartCommand then calls startForeground. A null context does nothing.
         */
        fun start(context: Context?) {
            context?.run {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(Intent(this, ConferenceService::class.java))
                } else {
                    startService(Intent(this, ConferenceService::class.java))
                }
            }
        }

        /**
         * Stopping the service triggers onDestroy, which removes the foreground notification. A
         * null context is ignored.
         */
        fun stop(context: Context?) {
            context?.stopService(Intent(context, ConferenceService::class.java))
        }

    }

}
