package com.dorveria.handshake.feature.weibo

import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Streaming
import retrofit2.http.Url
import rx.Observable

/** Fetches an image by its full URL as a raw body. */
interface ImageDownloadService {
    @Streaming
    @GET
    fun downloadImage(@Url url: String): Observable<ResponseBody>
}
