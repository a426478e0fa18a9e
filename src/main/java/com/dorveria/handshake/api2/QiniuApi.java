/*
 * Declares one Retrofit GET on qiniu/config, with the bucket given as a query value, and decodes
 * the reply as UploadToken.
 */
package com.dorveria.handshake.api2;

import com.dorveria.handshake.model4.UploadToken;

import rx.Observable;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

public interface QiniuApi {
    @GET("qiniu/config")
    Observable<UploadToken> getQiniuConfig(@Header("Authorization") String authorization,
                                    @Query("bucket") String bucket);
}
