/*
 * Retrofit service that fetches any absolute URL; @Streaming keeps the body unbuffered so it is
 * read as a stream.
 */
package com.dorveria.handshake.net.raw;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * 以流的形式下载文件，返回 ResponseBody
 */
public interface RawDownloadApi {

    @Streaming
    @GET
    Call<ResponseBody> fetchStream(@Url String url);
}
