/*
 * Turns the device's current mobile network type into a coarse label: "2G", "3G" or "4G". It
 * returns null when the telephony service is missing or is not a TelephonyManager. It also returns
 * null for any type not listed here, such as unknown or newer radio types.
 */
@file:JvmName("NetworkTypeHelper")

package com.dorveria.handshake.feature.tucao

import android.content.Context
import android.telephony.TelephonyManager

object NetworkTypeHelper {
fun getNetworkGeneration(context: Context): String? {
    val service = context.getSystemService(Context.TELEPHONY_SERVICE)
    // The safe cast means a missing or unexpected service yields null rather than a crash.
    val manager = if (service is TelephonyManager) service else null

    var generation: String? = null
    if (manager != null) {
        when (manager.getNetworkType()) {
            TelephonyManager.NETWORK_TYPE_GPRS,
            TelephonyManager.NETWORK_TYPE_CDMA,
            TelephonyManager.NETWORK_TYPE_EDGE,
            TelephonyManager.NETWORK_TYPE_IDEN,
            TelephonyManager.NETWORK_TYPE_1xRTT -> generation = "2G"

            TelephonyManager.NETWORK_TYPE_HSPA,
            TelephonyManager.NETWORK_TYPE_EVDO_A,
            TelephonyManager.NETWORK_TYPE_UMTS,
            TelephonyManager.NETWORK_TYPE_EHRPD,
            TelephonyManager.NETWORK_TYPE_HSDPA,
            TelephonyManager.NETWORK_TYPE_EVDO_0,
            TelephonyManager.NETWORK_TYPE_EVDO_B,
            TelephonyManager.NETWORK_TYPE_HSUPA,
            TelephonyManager.NETWORK_TYPE_HSPAP -> generation = "3G"

            TelephonyManager.NETWORK_TYPE_LTE -> generation = "4G"
        }
    }
    // Stays null for any network type that none of the branches match.
    return generation
}
}
