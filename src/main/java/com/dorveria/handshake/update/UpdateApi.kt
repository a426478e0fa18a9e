/*
 * Retrofit service whose absolute GET URL overrides any base URL; appName and channel fill the
 * path segments, and timestamp is appended as a query parameter.
 */
package com.dorveria.handshake.update

import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import rx.Observable

interface UpdateApi {

    @GET("https://application-release.example/android/{app_name}/{channel}.json")
    fun fetchVersionInfo(
            @Path("app_name") appName: String,
            @Path("channel") channel: String,
            @Query("timestamp") timestamp: String): Observable<AppVersionInfo>

}
