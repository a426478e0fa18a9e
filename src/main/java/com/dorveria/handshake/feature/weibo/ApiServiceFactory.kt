package com.dorveria.handshake.feature.weibo

import com.dorveria.handshake.file.RetrofitProvider

/** Creates Retrofit services on the download client, whose calls return rx Observables. */
object ApiServiceFactory {
    fun getInstance(): ApiServiceFactory = this

    fun <T> create(service: Class<T>): T = RetrofitProvider.create(service)
}
