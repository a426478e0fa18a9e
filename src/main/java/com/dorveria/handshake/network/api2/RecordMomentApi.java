/*
 * Retrofit service for record moments: create one from a RoomRequest, delete with a RecordRequest
 * body, and read them for a room, all on the record_moments path with different verbs.
 */
package com.dorveria.handshake.network.api2;

import com.dorveria.handshake.model5.OkResponse;
import com.dorveria.handshake.model5.RecordRequest;
import com.dorveria.handshake.model5.RoomRequest;
import com.dorveria.handshake.model5.TokenInfo;

import rx.Observable;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface RecordMomentApi {

    // 录音时刻
    @POST("record_moments")
    Observable<OkResponse> createRecordMoment(@Header("Authorization") String authorization, @Body RoomRequest body);

    @HTTP(method = "DELETE", hasBody = true, path = "record_moments")
    Observable<OkResponse> deleteRecordMoment(@Header("Authorization") String authorization, @Body RecordRequest body);

    /**
     * A null roomId leaves room_id out of the query.
     */
    @GET("record_moments")
    Observable<TokenInfo> getRecordMoments(@Header("Authorization") String authorization, @Query("room_id") String roomId);

}
