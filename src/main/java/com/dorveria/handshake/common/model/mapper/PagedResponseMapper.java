/*
 * Turns a Retrofit response carrying a list into an Observable of ListResult. A successful
 * response emits one ListResult holding the body, a count parsed from a header and optional
 * URL-decoded tips. An unsuccessful one becomes an error Observable wrapping an HttpException.
 * Header names default to Total-Count and X-Tips, and the constructors can replace them.
 */
package com.dorveria.handshake.common.model.mapper;

import android.text.TextUtils;

import java.net.URLDecoder;
import java.util.List;

import kotlin.text.Charsets;

import rx.Observable;
import rx.functions.Func1;

import com.dorveria.handshake.common.model.ListResult;

import retrofit2.HttpException;
import retrofit2.Response;

public final class PagedResponseMapper<T> implements Func1<Response<List<T>>, Observable<ListResult<T>>> {

    private String totalCountHeader = DEFAULT_TOTAL_COUNT_HEADER;

    private String tipsHeader = DEFAULT_TIPS_HEADER;

    private static final String DEFAULT_TOTAL_COUNT_HEADER = "Total-Count";

    private static final String DEFAULT_TIPS_HEADER = "X-Tips";

    public PagedResponseMapper() {
    }

    public PagedResponseMapper(String totalCountHeader) {
        this(totalCountHeader, null);
    }

    public PagedResponseMapper(String totalCountHeader, String tipsHeader) {
        this();
        // Both defaults are overwritten, so a null tipsHeader, as passed by the one-argument
        // constructor, turns tips reading off.
        this.totalCountHeader = totalCountHeader;
        this.tipsHeader = tipsHeader;
    }

    @Override
    public Observable<ListResult<T>> call(Response<List<T>> response) {
        if (response.isSuccessful()) {
            int total = 0;
            String tips = null;
            try {
                // A missing or non-numeric count header throws here. The catch leaves total at 0,
                // and because the jump skips the tips step, tips stays null too.
                total = Integer.parseInt(response.headers().get(totalCountHeader));
                if (!TextUtils.isEmpty(tipsHeader)) {
                    // The header value is decoded as UTF-8, e.g. a%20b becomes "a b".
                    tips = URLDecoder.decode(response.headers().get(tipsHeader), Charsets.UTF_8.name());
                }
            } catch (Exception e) {
            }
            return Observable.just(new ListResult<>(total, tips, response.body()));
        } else {
            // The non-2xx response is wrapped so subscribers receive it through onError rather
            // than as data.
            return Observable.error(new HttpException(response));
        }
    }
}
