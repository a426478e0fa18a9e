/*
 * Forwards named events, with optional parameters, to the Facebook app-events logger, turning a
 * parameter map into a Bundle. init must run first to create the logger; until then logEvent drops
 * events without logging them.
 */
package com.dorveria.handshake.tracking

import android.content.Context
import android.os.Bundle
import com.facebook.appevents.AppEventsLogger

/**
 * AppEventTracker wraps the Facebook AppEventsLogger.
 */
object AppEventTracker {

    /**
     * Set only by init; the isInitialized check below stops a read of it before init from
     * throwing.
     */
    private lateinit var logger: AppEventsLogger

    /**
     * Must be called before events can be logged.
     */
    fun init(context: Context) {
        logger = AppEventsLogger.newLogger(context)
    }

    fun logEvent(eventName: String, paramsMap: Map<String, Any?>?) {
        if (!this::logger.isInitialized) return

        // A null map logs the bare event, while an empty map goes on and logs with an empty
        // Bundle.
        if (paramsMap == null) {
            logger.logEvent(eventName)
            return
        }

        val bundle: Bundle = Bundle()
        paramsMap.entries.forEach {
            val value = it.value
            // Each value is stored under its key with its matching Bundle type, e.g. 3 goes
            // through putInt and 3L through putLong.
            when (value) {
                is Boolean -> {
                    bundle.putBoolean(it.key, value)
                }
                is Int -> {
                    bundle.putInt(it.key, value)
                }
                is Long -> {
                    bundle.putLong(it.key, value)
                }
                is Float -> {
                    bundle.putFloat(it.key, value)
                }
                is Double -> {
                    bundle.putDouble(it.key, value)
                }
                is String -> {
                    bundle.putString(it.key, value)
                }
                // Null-valued entries are left out of the Bundle.
                null -> {}
                else -> {
                    // Any other type, e.g. a List, is stored as its toString() text.
                    bundle.putString(it.key, value.toString())
                }
            }
        }

        logger.logEvent(eventName, bundle)
    }
}
