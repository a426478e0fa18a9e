package com.dorveria.handshake.api2;

import com.dorveria.handshake.model4.UploadToken;

import p.e_2;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

/**
 * Returns an upload token for the named bucket; a null bucket is left out of the query.
 */
public interface QiniuApi {
    @GET("qiniu/config")
    e_2<UploadToken> getQiniuConfig(@Header("Authorization") String authorization,
                                    @Query("bucket") String bucket);
}
