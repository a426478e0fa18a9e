package com.dorveria.handshake.net.interceptor;

import java.io.IOException;

import l.b0;
import l.d0;
import l.w;

public final class LoggingInterceptor implements w {
    @Override
    public d0 intercept(a chain) throws IOException {
        b0 request = chain.request();
        long t1 = System.nanoTime();
        return chain.a(request);
    }
}
