package com.dorveria.handshake.common.json

import android.content.pm.PackageManager

/**
 * The distribution channel this build was published through, read once from the manifest's
 * "CHANNEL" meta-data.
 */
object ChannelHolder {

    @JvmStatic
    val instance: ChannelHolder
        get() = this

    @get:JvmName("channelProperty")
    val channel: String? by lazy {
        val context = ContextHolder.getApplicationContext()
        context.packageManager
            .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData?.get("CHANNEL")?.toString()
    }

    @JvmStatic
    fun getChannel(): String? = channel
}
