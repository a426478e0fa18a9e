package com.dorveria.handshake.common.util2

import com.dorveria.handshake.common.json.ContextHolder

object AppUtils {

    private const val GOOGLE_PLAY_INSTALLER = "com.android.vending"

    /**
     * Whether this copy was installed from Google Play, where sign-in and payment go through the
     * "_gp" client ids.
     */
    @JvmStatic
    fun isGpVersion(): Boolean {
        val context = ContextHolder.getApplicationContext()
        @Suppress("DEPRECATION")
        return GOOGLE_PLAY_INSTALLER == context.packageManager.getInstallerPackageName(context.packageName)
    }
}
