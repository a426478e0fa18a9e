/*
 * Derives a download OkHttpClient from the shared client's builder, setting a 10-second connect
 * timeout and a 60-second read timeout.
 */
package com.dorveria.handshake.file

import com.dorveria.handshake.net.api.OkHttpClientHolder as OkHttpClientHelper
import java.util.concurrent.TimeUnit

/**
 * 下载连接持有者
 */
object DownloadClientHolder {
    val client = OkHttpClientHelper.getInstance().client.newBuilder().apply {
        connectTimeout(10, TimeUnit.SECONDS)
        readTimeout(60, TimeUnit.SECONDS)
    }.build()
}
