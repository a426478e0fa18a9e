/*
 * Network interceptor that reads the request and a start time, then passes the request on
 * unchanged and returns the response as received.
 */
package com.dorveria.handshake.net.interceptor;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Interceptor;

public final class LoggingInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        long t1 = System.nanoTime();
        return chain.proceed(request);
    }
}
