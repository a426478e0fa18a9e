/*
 * Classifies the active connection as "WIFI", as a mobile generation from NetworkTypeHelper
 * ("MOBILE" when that returns null), or as "UNKNOWN". It uses the capability-based path on API 23
 * and later and the NetworkInfo path below that.
 */
package com.dorveria.handshake.feature.tucao

import android.annotation.TargetApi
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.os.Build

object NetworkUtils {

    @JvmStatic
    fun getNetworkType(context: Context): String {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return "UNKNOWN"
        val type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            resolveNetworkType(context, cm)
        } else {
            val networkInfo = cm.activeNetworkInfo
            resolveLegacyNetworkType(context, networkInfo)
        }
        // Any null result, such as no active network or an unhandled transport, becomes "UNKNOWN",
        // so callers always get a non-null string.
        return type ?: "UNKNOWN"
    }

    @TargetApi(Build.VERSION_CODES.M)
    private fun resolveNetworkType(context: Context, cm: ConnectivityManager): String? {
        val nc = cm.getNetworkCapabilities(cm.activeNetwork) ?: return null
        // Wi-Fi is tested before cellular, so a network reporting both transports is reported as
        // "WIFI".
        if (nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) return "WIFI"
        if (nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return NetworkTypeHelper.getNetworkGeneration(context) ?: "MOBILE"
        }
        return null
    }

    private fun resolveLegacyNetworkType(context: Context, networkInfo: NetworkInfo?): String? {
        if (networkInfo == null || !networkInfo.isConnected) return null
        if (networkInfo.type == ConnectivityManager.TYPE_WIFI) return "WIFI"
        if (networkInfo.type == ConnectivityManager.TYPE_MOBILE) {
            return NetworkTypeHelper.getNetworkGeneration(context) ?: "MOBILE"
        }
        return null
    }
}
