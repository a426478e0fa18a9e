/*
 * Builds a single Observable that asks the account service, through the shared Retrofit client,
 * for the AB test group named "syNoviceTopic", keyed by the analytics anonymousId2, and subscribes
 * it on the IO scheduler. fetchNoviceTopic only delegates to the private builder.
 */
package com.dorveria.handshake.feature.outlook.view.fragment

import com.dorveria.handshake.apiv2.RetrofitClient
import com.dorveria.handshake.model4.AbTestGroup
import com.dorveria.handshake.api2.AccountApi
import com.dorveria.third.sensorsanalytics.SensorsAnalytics as SensorsAnalyticsHelper
import rx.Observable
import rx.schedulers.Schedulers

object NoviceTopicApi {
fun fetchNoviceTopic(): Observable<AbTestGroup> = createNoviceTopicObservable()

private fun createNoviceTopicObservable(): Observable<AbTestGroup> {
    return RetrofitClient.getInstance().create(AccountApi::class.java)
            .getAbTestGroup(null, "syNoviceTopic", SensorsAnalyticsHelper.getInstance().anonymousId2)
            .subscribeOn(Schedulers.io())
}
}
