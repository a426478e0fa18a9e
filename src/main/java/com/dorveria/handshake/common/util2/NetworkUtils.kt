/*
 * Reports whether the device is online, and whether over Wi-Fi or mobile data, by reading the one
 * active network from the connectivity service.
 */
package com.dorveria.handshake.common.util2

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo

/** Connectivity state of the active network; a null context reads as not connected. */
object NetworkUtils {

    private fun activeNetwork(context: Context?): NetworkInfo? {
        // as? turns an unexpected service object into null.
        val cm = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        return cm?.activeNetworkInfo
    }

    @JvmStatic
    fun isConnected(context: Context?): Boolean = activeNetwork(context)?.isConnected == true

    /**
     * A connected network of any other type, such as Ethernet, makes both this and
     * isMobileConnected false.
     */
    @JvmStatic
    fun isWifiConnected(context: Context?): Boolean =
        activeNetwork(context)?.let { it.isConnected && it.type == ConnectivityManager.TYPE_WIFI } == true

    @JvmStatic
    fun isMobileConnected(context: Context?): Boolean =
        activeNetwork(context)?.let { it.isConnected && it.type == ConnectivityManager.TYPE_MOBILE } == true
}
