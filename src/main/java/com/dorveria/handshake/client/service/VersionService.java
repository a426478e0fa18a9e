/*
 * Retrofit interface whose single GET on word/version emits the parsed VersionInfo through an
 * RxJava Observable.
 */
package com.dorveria.handshake.client.service;

import rx.Observable;

import retrofit2.http.GET;

import com.dorveria.handshake.client.response.VersionInfo;

public interface VersionService {

    @GET("word/version")
    Observable<VersionInfo> getVersion();
}
