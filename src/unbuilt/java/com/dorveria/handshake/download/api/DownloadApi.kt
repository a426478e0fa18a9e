package com.dorveria.handshake.download.api

import l.e0
import p.e_2
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Streaming
import retrofit2.http.Url

interface DownloadApi {

    /**
     * Streaming keeps Retrofit from reading the whole body into memory.
     */
    @Streaming
    @GET
    fun downloadResponse(@Url fileUrl: String): e_2<Response<e0>>

    @Streaming
    @GET
    fun downloadCall(@Url fileUrl: String): Call<e0>

}
