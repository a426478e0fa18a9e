/*
 * Maps a location request to the API call that creates a join application and returns its
 * RoomMatch observable; the request is passed through unchanged, with null as the first argument.
 */
package com.dorveria.handshake.feature.maskedball.view.fragment

import com.dorveria.handshake.network5.RetrofitClient
import com.dorveria.handshake.network.api2.ApplicationApi
import com.dorveria.handshake.model5.LocationRequest
import com.dorveria.handshake.model5.RoomMatch
import rx.Observable
import rx.functions.Func1

internal object JoinChatFunc : Func1<LocationRequest, Observable<RoomMatch>> {
    override fun call(request: LocationRequest?): Observable<RoomMatch> {
        val client = RetrofitClient.getInstance()
        val service = client.createService(ApplicationApi::class.java)
        return service.createApplication(null, request)
    }

}
