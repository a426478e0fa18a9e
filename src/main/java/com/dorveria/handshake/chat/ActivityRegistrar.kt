package com.dorveria.handshake.chat

import android.app.Activity

/**
 * Registers the main screen with the IM notification side: the first registration starts
 * HuanxinNotificationHelper with the application context; later ones (a recreated activity) do
 * nothing, because init adds listeners on every call.
 */
class ActivityRegistrar private constructor() {

    companion object {
        private val INSTANCE = ActivityRegistrar()

        @JvmStatic
        fun getInstance(): ActivityRegistrar = INSTANCE
    }

    private var registered = false

    @Synchronized
    fun register(activity: Activity) {
        if (registered) return
        registered = true
        HuanxinNotificationHelper.init(activity.applicationContext)
    }
}
