/*
 * Retrofit declarations that fetch an arbitrary absolute URL as a streamed response body.
 */
package com.dorveria.handshake.download.api

import okhttp3.ResponseBody
import rx.Observable
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Streaming
import retrofit2.http.Url

interface DownloadApi {

    @Streaming
    @GET
    fun downloadResponse(@Url fileUrl: String): Observable<Response<ResponseBody>>

    @Streaming
    @GET
    fun downloadCall(@Url fileUrl: String): Call<ResponseBody>

}
