/*
 * Builds a Retrofit from the shared RetrofitHolder instance, replacing its client with
 * DownloadClientHolder's and adding an RxJava call adapter, then creates service proxies from it.
 */
package com.dorveria.handshake.file

import com.dorveria.handshake.net.api.RetrofitHolder as RetrofitHelper
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory

/**
 * Retrofit提供者
 */
object RetrofitProvider {
    private val retrofit: Retrofit =
        with(RetrofitHelper.getInstance()) {
            retrofit.newBuilder().apply {
                client(DownloadClientHolder.client)
                addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            }.build()
        }

    fun <T> create(service: Class<T>): T = retrofit.create(service)
}
