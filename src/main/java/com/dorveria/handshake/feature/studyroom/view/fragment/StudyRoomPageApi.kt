/*
 * Builds the Retrofit study room service on each call and requests one page of rooms, leaving the
 * other filter arguments null.
 */
package com.dorveria.handshake.feature.studyroom.view.fragment

import com.dorveria.handshake.network.RetrofitManager
import com.dorveria.handshake.model2.RoomListItem
import com.dorveria.handshake.api.studyroom.StudyRoomApi
import rx.Observable
import rx.schedulers.Schedulers

object StudyRoomPageApi {

    // 通过页号和页容量，来获取数据 （所谓的分页）
    fun fetchMembers(index: Int, pageSize: Int): Observable<List<RoomListItem>> {
        // subscribeOn runs the request on the IO scheduler.
        return RetrofitManager.getInstance()
                .createService(StudyRoomApi::class.java)
                .listStudyRooms(null, index, pageSize, null, null)
                .subscribeOn(Schedulers.io())
    }
}
