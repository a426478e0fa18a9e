/*
 * Application interceptor that copies every entry of a given map onto each outgoing request before
 * passing it down the chain.
 */
package com.dorveria.handshake.net.interceptor;

import android.text.TextUtils;

import java.io.IOException;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Interceptor;

/**
 * 为每个请求添加公共请求头
 */

public final class HeaderInterceptor implements Interceptor {

    /**
     * Held by reference, not copied, so later changes to the map apply from the next request on.
     */
    private final Map<String, String> headers;

    public HeaderInterceptor(final Map<String, String> headers) {
        this.headers = headers;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        final Request request = chain.request();
        final Request.Builder builder = request.newBuilder();
        if (headers != null) {
            for (String key : headers.keySet()) {
                if (!TextUtils.isEmpty(key)) {
                    final String value = headers.get(key);
                    if (value != null) {
                        // header() replaces any value the request already has under that name;
                        // empty keys and null values were skipped above.
                        builder.header(key, value);
                    }
                }
            }
        }

        return chain.proceed(builder.build());
    }
}
