package com.dorveria.handshake.common.utils

import com.dorveria.handshake.common.util2.AppUtils

/**
 * Whether this build is the Google Play distribution, which logs in and pays through its own
 * client ids.
 */
object ChannelUtils {

    @JvmStatic
    fun isGooglePlay(): Boolean = AppUtils.isGpVersion()

    @JvmStatic
    fun isGooglePlayChannel(): Boolean = isGooglePlay()
}
