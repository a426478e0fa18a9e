/*
 * Holds one process-wide Retrofit instance behind a lazily created singleton and lets callers
 * replace it, change its base URL, derive a copy that adds fixed headers to each request, or
 * create service interfaces from it. create and withHeaders use the stored instance directly, so
 * setRetrofit has to be called before them, while setBaseUrl does nothing until then. withHeaders
 * returns a new Retrofit and leaves the stored one unchanged, so services created from the stored
 * instance never send those headers.
 */
package com.dorveria.handshake.auth3;

import android.text.TextUtils;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/** More actions on {@link Retrofit} */

public final class ApiClient {
  /**
   * Initialization-on-demand holder: the JVM builds the instance only when getInstance first
   * touches this class, and class initialization makes that creation thread-safe.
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
    // A null argument is ignored and the previous instance stays in place.
    if (retrofit == null) {
      return;
    }
    this.retrofit = retrofit.newBuilder().build();
  }

  /** Update base url */
  public void setBaseUrl(String baseUrl) {
    if (retrofit == null) {
      return;
    }
    // Rebuilds from the current instance, so converters, call adapters and client carry over and
    // only the base URL changes.
    this.retrofit = retrofit.newBuilder().baseUrl(baseUrl).build();
  }

  /** Generate another retrofit with custom headers */
  public Retrofit withHeaders(final Map<String, String> headers) {
    Call.Factory callFactory = retrofit.callFactory();
    // Headers can only be injected through an OkHttp interceptor, so any other call factory gets
    // the stored Retrofit back unmodified and without the headers.
    if (!(callFactory instanceof OkHttpClient)) {
      return retrofit;
    }
    // newBuilder shares the original client's connection pool and dispatcher, and the header
    // interceptor is appended after any interceptors already configured.
    OkHttpClient.Builder builder = ((OkHttpClient) callFactory).newBuilder();
    builder.addInterceptor(new HeaderInterceptor(headers));
    OkHttpClient client = builder.build();
    return retrofit.newBuilder().client(client).build();
  }

  public <T> T create(Class<T> service) {
    return retrofit.create(service);
  }

  private ApiClient() {}

  private static final class HeaderInterceptor implements Interceptor {
    /**
     * The map is kept by reference, so changes the caller makes to it later show up in subsequent
     * requests.
     */
    private final Map<String, String> headers;

    public HeaderInterceptor(Map<String, String> headers) {
      this.headers = headers;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
      Request.Builder requestBuilder = chain.request().newBuilder();
      // A null map, empty keys and null values are skipped; header() replaces any existing value
      // with the same name, so an Authorization entry here overrides one already set on the
      // request.
      if (headers != null) {
        Iterator<String> keys = headers.keySet().iterator();
        while (keys.hasNext()) {
          String key = keys.next();
          if (!TextUtils.isEmpty(key)) {
            String value = headers.get(key);
            if (value != null) {
              requestBuilder.header(key, value);
            }
          }
        }
      }
      return chain.proceed(requestBuilder.build());
    }
  }
}
