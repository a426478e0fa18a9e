/*
 * Declares two Retrofit POSTs that file reports. news/reports takes a ReportRequest body, reports
 * takes a ReportForm body, and both decode an OkFlag.
 */
package com.dorveria.handshake.api2;

import com.dorveria.handshake.model4.OkFlag;
import com.dorveria.handshake.model4.ReportForm;
import com.dorveria.handshake.model4.ReportRequest;

import rx.Observable;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface ReportApi {
    @POST("news/reports")
    Observable<OkFlag> reportNews(@Header("Authorization") String authorization, @Body ReportRequest data);

    @POST("reports")
    Observable<OkFlag> reportContent(@Header("Authorization") String authorization, @Body ReportForm data);
}
