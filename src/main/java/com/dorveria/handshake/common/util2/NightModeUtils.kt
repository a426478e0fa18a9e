package com.dorveria.handshake.common.util2

import android.content.Context
import android.content.res.Configuration

object NightModeUtils {

    /**
     * Whether the context's configuration is in night (dark) mode.
     */
    @JvmStatic
    fun isNightMode(context: Context): Boolean {
        return context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK ==
            Configuration.UI_MODE_NIGHT_YES
    }
}
