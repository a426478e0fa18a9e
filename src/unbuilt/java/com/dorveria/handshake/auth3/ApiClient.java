package com.dorveria.handshake.auth3;

import android.text.TextUtils;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import l.b0;
import l.d0;
import l.e_2;
import l.w;
import l.z;

import retrofit2.Retrofit;

/** More actions on {@link Retrofit} */

public final class ApiClient {
  /**
   * Holder class defers creating the instance until the first getInstance call.
   */
  private static final class SingletonHolder {
    private static final ApiClient instance = new ApiClient();
  }

  public static ApiClient getInstance() {
    return SingletonHolder.instance;
  }

  private Retrofit retrofit;

  /** Reset retrofit */
  public void setRetrofit(Retrofit retrofit) {
    if (retrofit == null) {
      return;
    }
    // Null is ignored and the previous instance is kept; otherwise a rebuilt copy is stored.
    this.retrofit = retrofit.newBuilder().build();
  }

  /** Update base url */
  public void setBaseUrl(String baseUrl) {
    // Does nothing until setRetrofit has stored an instance.
    if (retrofit == null) {
      return;
    }
    this.retrofit = retrofit.newBuilder().baseUrl(baseUrl).build();
  }

  /** Generate another retrofit with custom headers */
  public Retrofit withHeaders(final Map<String, String> headers) {
    // Throws NullPointerException if setRetrofit was never called. The stored instance is not
    // changed.
    e_2.a callFactory = retrofit.callFactory();
    // Other call factories get no headers, and the stored instance is returned as is.
    if (!(callFactory instanceof z)) {
      return retrofit;
    }
    z.a builder = ((z) callFactory).t();
    builder.a(new HeaderInterceptor(headers));
    z client = builder.a();
    return retrofit.newBuilder().client(client).build();
  }

  public <T> T create(Class<T> service) {
    return retrofit.create(service);
  }

  private ApiClient() {}

  private static final class HeaderInterceptor implements w {
    /**
     * Held by reference and read on every request, so later changes to the map take effect.
     */
    private final Map<String, String> headers;

    public HeaderInterceptor(Map<String, String> headers) {
      this.headers = headers;
    }

    @Override
    public d0 intercept(w.a chain) throws IOException {
      b0.a requestBuilder = chain.request().g();
      if (headers != null) {
        Iterator<String> keys = headers.keySet().iterator();
        while (keys.hasNext()) {
          String key = keys.next();
          // Null or empty keys and null values are skipped.
          if (!TextUtils.isEmpty(key)) {
            String value = headers.get(key);
            if (value != null) {
              requestBuilder.header(key, value);
            }
          }
        }
      }
      return chain.a(requestBuilder.build());
    }
  }
}
