/*
 * Sends a ReportRequest body to POST bug_log with the caller's Authorization header and emits the
 * parsed OkResponse on subscription.
 */
package com.dorveria.handshake.network.api2;

import com.dorveria.handshake.model5.OkResponse;
import com.dorveria.handshake.model5.ReportRequest;

import rx.Observable;

import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface BugLogApi {

    @POST("bug_log")
    Observable<OkResponse> postBugLog(@Header("Authorization") String authorization, @Body ReportRequest body);

}
