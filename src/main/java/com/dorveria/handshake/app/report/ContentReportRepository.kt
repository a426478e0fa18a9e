/*
 * Sends a content report. When the request has no user id, it first looks up the reported account
 * by its chat id. Both network calls are subscribed on the io scheduler. The report call is
 * chained through flatMap, so it runs only after the lookup emits an account.
 */
package com.dorveria.handshake.app.report

import com.dorveria.handshake.report.request.CreateContentReport
import com.dorveria.handshake.network4.RetrofitClient
import com.dorveria.handshake.api2.AccountApi
import com.dorveria.handshake.api2.ReportApi
import com.dorveria.handshake.model4.OkFlag
import com.dorveria.handshake.model4.ReportForm
import com.dorveria.handshake.model4.UserCard2
import rx.Observable
import rx.schedulers.Schedulers

object ContentReportRepository {
fun submitReport(createContentReport: CreateContentReport): Observable<OkFlag> {
    // A userId that is null or empty triggers the lookup. Any other value is sent as is.
    if (createContentReport.userId.isNullOrEmpty()) {
        return submitContentReport(createContentReport)
    }
    return requestUserReport(createContentReport.toRequest())
}

private fun submitContentReport(request: CreateContentReport): Observable<OkFlag> {
    return requestReportByTarget(request.hxId)
            .flatMap {
                // This sets userId on the caller's request object, so afterwards it holds the uid
                // that was looked up.
                request.userId = it.uid
                requestUserReport(request.toRequest())
            }
}

private fun requestReportByTarget(emchatId: String?): Observable<UserCard2> {
    return RetrofitClient.getInstance()
            .create(AccountApi::class.java)
            .getAccountByEmchatId(null, emchatId)
            .subscribeOn(Schedulers.io())
}

private fun requestUserReport(request: ReportForm): Observable<OkFlag> {
    return RetrofitClient.getInstance()
            .create(ReportApi::class.java)
            .reportContent(null, request)
            .subscribeOn(Schedulers.io())
}
}
