package com.dorveria.handshake

import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody
import okio.Buffer
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Test fixture: a Retrofit whose requests are answered in process (no socket is opened). Each
 * request is recorded as "METHOD /path?query body"; answers are looked up by "METHOD /path" (404
 * when absent, or the status given in codes) and carry the given headers.
 */
class FakeServer(private val answers: Map<String, String>, private val headers: Map<String, String> = emptyMap(),
                 private val codes: Map<String, Int> = emptyMap()) {
    // Requests are recorded on OkHttp's threads while tests read them on the main thread.
    val requests: MutableList<String> = java.util.concurrent.CopyOnWriteArrayList()

    val retrofit: Retrofit = Retrofit.Builder().baseUrl("https://api.test.example/")
        .client(OkHttpClient.Builder().addInterceptor { chain ->
            val request = chain.request()
            val body = request.body()?.let { Buffer().also { b -> it.writeTo(b) }.readUtf8() }?.takeIf { it.isNotEmpty() }
            val url = request.url()
            requests += listOfNotNull(request.method(), url.encodedPath() + (url.encodedQuery()?.let { "?$it" } ?: ""), body)
                .joinToString(" ")
            val answer = answers["${request.method()} ${url.encodedPath()}"]
            Response.Builder().request(request).protocol(Protocol.HTTP_1_1)
                .code(codes["${request.method()} ${url.encodedPath()}"] ?: if (answer != null) 200 else 404).message("m")
                .apply { headers.forEach { (name, value) -> header(name, value) } }
                .body(ResponseBody.create(MediaType.parse("application/json"), answer ?: "{}")).build()
        }.build())
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
        .build()
}
