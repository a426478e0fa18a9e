/*
 * Finds the device's local IPv4 address as a dotted-quad string. When the active network is Wi-Fi
 * it reads the address from WifiManager; otherwise it scans the network interfaces for the first
 * non-loopback IPv4 address. A missing system service or a SocketException yields null.
 */
package com.dorveria.handshake.feature.tucao

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.os.Build
import java.net.Inet4Address
import java.net.NetworkInterface
import java.net.SocketException

object IpAddressUtils {

    @JvmStatic
    fun getLocalIpAddress(context: Context): String? {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return null
        if (isWifiConnected(cm)) return getWifiIpAddress(context)
        return getInetIpv4Address()
    }

    private fun getWifiIpAddress(context: Context): String? {
        val wifiMgr = context.applicationContext
            .getSystemService(Context.WIFI_SERVICE) as? WifiManager ?: return null
        return wifiMgr.connectionInfo?.let { formatIpv4(it.ipAddress) }
    }

    private fun isWifiConnected(cm: ConnectivityManager): Boolean {
        // API 23 and later check the active network's transport, while older releases fall back to
        // the NetworkInfo type and connected state.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val capabilities = cm.getNetworkCapabilities(cm.activeNetwork)
            capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ?: false
        } else {
            val networkInfo = cm.activeNetworkInfo
            networkInfo != null && networkInfo.isConnected &&
                networkInfo.type == ConnectivityManager.TYPE_WIFI
        }
    }

    // Formats a little-endian int as an IPv4 dotted-quad.
    private fun formatIpv4(ip: Int): String {
        return "${ip and 0xFF}.${(ip shr 8) and 0xFF}.${(ip shr 16) and 0xFF}.${(ip shr 24) and 0xFF}"
    }

    private fun getInetIpv4Address(): String? {
        return try {
            // Interfaces and their addresses are taken in the order the platform enumerates them,
            // and IPv6 addresses are dropped, so the result is the first IPv4 address found.
            NetworkInterface.getNetworkInterfaces().asSequence()
                .filterNot { it.isLoopback }
                .flatMap { it.inetAddresses.asSequence() }
                .filterIsInstance<Inet4Address>()
                .map { it.hostAddress }
                .firstOrNull()
        } catch (ignored: SocketException) {
            null
        }
    }

}
